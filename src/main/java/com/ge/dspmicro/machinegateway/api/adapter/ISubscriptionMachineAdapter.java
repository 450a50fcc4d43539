package com.ge.dspmicro.machinegateway.api.adapter;

import java.util.List;

/** A machine adapter whose data is published through named subscriptions. */
public interface ISubscriptionMachineAdapter extends IMachineAdapter {
   /**
    * These names are the subscription parameter's possible values, with data before edge.
    */
   List<IDataSubscription> getSubscriptions();

   List<IEdgeDataSubscription> getEdgeDataSubscriptions();
}
