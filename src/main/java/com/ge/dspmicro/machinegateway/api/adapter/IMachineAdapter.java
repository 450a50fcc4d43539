/*
 * An adapter has a UUID and descriptive info, lists its data nodes and edge data nodes separately,
 * and reads or writes a node by its UUID, reporting failure with the checked
 * MachineAdapterException.
 */
package com.ge.dspmicro.machinegateway.api.adapter;

import com.ge.dspmicro.machinegateway.types.PDataNode;
import com.ge.dspmicro.machinegateway.types.PDataValue;

import java.util.List;
import java.util.UUID;

/** Talks to one machine: its nodes and their values. */
public interface IMachineAdapter {
   UUID getId();

   MachineAdapterInfo getInfo();

   List<PDataNode> getNodes();

   List<PDataNode> getEdgeDataNodes();

   PDataValue readData(UUID nodeId) throws MachineAdapterException;

   void writeData(UUID nodeId, PDataValue value) throws MachineAdapterException;
}
