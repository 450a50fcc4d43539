package com.ge.dspmicro.machinegateway.stubs;

import com.ge.dspmicro.machinegateway.api.adapter.IDataSubscription;
import com.ge.dspmicro.machinegateway.api.adapter.IEdgeDataSubscription;
import com.ge.dspmicro.machinegateway.api.adapter.ISubscriptionMachineAdapter;
import com.ge.dspmicro.machinegateway.api.adapter.MachineAdapterException;
import com.ge.dspmicro.machinegateway.api.adapter.MachineAdapterInfo;
import com.ge.dspmicro.machinegateway.types.PDataNode;
import com.ge.dspmicro.machinegateway.types.PDataValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for a machine adapter and the machine it talks to: each node's current value is kept in
 * memory. It holds the data and edge subscriptions that are added to its lists.
 */
public class StubMachineAdapter implements ISubscriptionMachineAdapter {
   private final UUID id;
   private final MachineAdapterInfo info;
   private final List<PDataNode> nodes = new ArrayList<>();
   private final List<PDataNode> edgeDataNodes = new ArrayList<>();
   private final Map<UUID,PDataValue> values = new HashMap<>();
   private final List<IDataSubscription> subscriptions = new ArrayList<>();
   private final List<IEdgeDataSubscription> edgeDataSubscriptions = new ArrayList<>();

   public StubMachineAdapter(UUID id, String name) {
      this.id = id;
      this.info = new MachineAdapterInfo(name);
   }

   public PDataNode addNode(String name, Object value) {
      return addNode(this.nodes, name, value);
   }

   public PDataNode addEdgeDataNode(String name, Object value) {
      return addNode(this.edgeDataNodes, name, value);
   }

   private PDataNode addNode(List<PDataNode> list, String name, Object value) {
      PDataNode node = new PDataNode(this.id, name);
      list.add(node);
      this.values.put(node.getNodeId(), new PDataValue(node.getNodeId(), value));
      return node;
   }

   @Override
   public UUID getId() {
      return this.id;
   }

   @Override
   public MachineAdapterInfo getInfo() {
      return this.info;
   }

   @Override
   public List<PDataNode> getNodes() {
      return this.nodes;
   }

   @Override
   public List<PDataNode> getEdgeDataNodes() {
      return this.edgeDataNodes;
   }

   @Override
   public PDataValue readData(UUID nodeId) throws MachineAdapterException {
      if (!this.values.containsKey(nodeId)) {
         throw new MachineAdapterException("The machine has no node " + nodeId);
      }
      return this.values.get(nodeId);
   }

   @Override
   public void writeData(UUID nodeId, PDataValue value) throws MachineAdapterException {
      readData(nodeId);
      this.values.put(nodeId, value);
   }

   @Override
   public List<IDataSubscription> getSubscriptions() {
      return this.subscriptions;
   }

   @Override
   public List<IEdgeDataSubscription> getEdgeDataSubscriptions() {
      return this.edgeDataSubscriptions;
   }
}
