/*
 * Callback that gets the adapter, a map of string properties and an EdgeDataList.
 */
package com.ge.dspmicro.machinegateway.api.adapter;

import com.ge.predixmachine.datamodel.datacomm.EdgeDataList;

import java.util.Map;

public interface IEdgeDataSubscriptionListener {
   void onDataUpdate(IMachineAdapter adapter, Map<String, String> properties, EdgeDataList edgeData);
}
