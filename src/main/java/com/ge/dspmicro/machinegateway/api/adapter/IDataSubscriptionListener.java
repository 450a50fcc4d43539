/*
 * Callback that gets a batch of values with the adapter they came from.
 */
package com.ge.dspmicro.machinegateway.api.adapter;

import com.ge.dspmicro.machinegateway.types.PDataValue;

import java.util.List;

public interface IDataSubscriptionListener {
   void onDataUpdate(IMachineAdapter adapter, List<PDataValue> values);
}
