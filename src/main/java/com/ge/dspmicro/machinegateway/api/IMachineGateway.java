/*
 * Gives callers one entry point to all bound machine adapters. Data nodes and edge data nodes are
 * listed apart, readData and writeData address a node by its UUID, and the listener methods take a
 * list of subscription names. MachineGatewayException extends RuntimeException, so the throws
 * clauses only inform and callers are not forced to catch it.
 */
package com.ge.dspmicro.machinegateway.api;

import com.ge.dspmicro.machinegateway.api.adapter.IDataSubscriptionListener;
import com.ge.dspmicro.machinegateway.api.adapter.IEdgeDataSubscriptionListener;
import com.ge.dspmicro.machinegateway.api.adapter.IMachineAdapter;
import com.ge.dspmicro.machinegateway.types.PDataNode;
import com.ge.dspmicro.machinegateway.types.PDataValue;

import java.util.List;
import java.util.UUID;

/** The machine gateway: the nodes of the bound machine adapters and their subscriptions. */
public interface IMachineGateway {
   List<IMachineAdapter> getMachineAdapters();

   List<PDataNode> getDataNodes();

   List<PDataNode> getEdgeDataNodes();

   PDataValue readData(UUID nodeId) throws MachineGatewayException;

   void writeData(UUID nodeId, PDataValue value) throws MachineGatewayException;

   @Deprecated
   void addDataSubscriptionListener(List<String> subscriptions, IDataSubscriptionListener listener) throws MachineGatewayException;

   void removeDataSubscriptionListener(List<String> subscriptions, IDataSubscriptionListener listener) throws MachineGatewayException;

   void addEdgeDataSubscriptionListener(List<String> subscriptions, IEdgeDataSubscriptionListener edgeDataListener) throws MachineGatewayException;

   void removeEdgeDataSubscriptionListener(List<String> subscriptions, IEdgeDataSubscriptionListener listener) throws MachineGatewayException;
}
