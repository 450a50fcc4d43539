/*
 * Same shape as IDataSubscription, but its listeners receive an EdgeDataList with string
 * properties instead of value batches.
 */
package com.ge.dspmicro.machinegateway.api.adapter;

import java.util.List;

public interface IEdgeDataSubscription {
   String getName();

   void addDataSubscriptionListener(IEdgeDataSubscriptionListener listener);

   void removeDataSubscriptionListener(IEdgeDataSubscriptionListener listener);

   List<IEdgeDataSubscriptionListener> getDataSubscriptionListeners();
}
