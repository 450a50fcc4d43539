/*
 * Each node draws a random UUID at construction, so two nodes with equal adapter id and name still
 * differ; with no equals override, list lookups compare instances.
 */
package com.ge.dspmicro.machinegateway.types;

import java.util.UUID;

/** A node of a machine adapter. */
public class PDataNode {
   private final UUID nodeId = UUID.randomUUID();
   private final UUID machineAdapterId;
   private final String name;

   public PDataNode(UUID machineAdapterId, String name) {
      this.machineAdapterId = machineAdapterId;
      this.name = name;
   }

   public UUID getNodeId() {
      return this.nodeId;
   }

   public UUID getMachineAdapterId() {
      return this.machineAdapterId;
   }

   public String getName() {
      return this.name;
   }
}
