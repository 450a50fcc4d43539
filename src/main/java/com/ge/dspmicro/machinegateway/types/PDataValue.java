package com.ge.dspmicro.machinegateway.types;

import java.util.UUID;

/** A value read from or written to a node. */
public class PDataValue {
   private final UUID nodeId;
   private final Object value;

   /**
    * The value may be any object; an E2EPingMessage carries a ping here.
    */
   public PDataValue(UUID nodeId, Object value) {
      this.nodeId = nodeId;
      this.value = value;
   }

   public UUID getNodeId() {
      return this.nodeId;
   }

   public Object getValue() {
      return this.value;
   }
}
