/*
 * A named subscription that keeps a list of data listeners, added or removed one at a time.
 */
package com.ge.dspmicro.machinegateway.api.adapter;

import java.util.List;

public interface IDataSubscription {
   String getName();

   void addDataSubscriptionListener(IDataSubscriptionListener listener);

   void removeDataSubscriptionListener(IDataSubscriptionListener listener);

   List<IDataSubscriptionListener> getDataSubscriptionListeners();
}
