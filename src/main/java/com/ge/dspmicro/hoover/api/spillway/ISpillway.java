/*
 * Each spillway is known by a name and keeps two separate lists: plain data subscriptions and edge
 * data subscriptions.
 */
package com.ge.dspmicro.hoover.api.spillway;

import com.ge.dspmicro.machinegateway.api.adapter.IDataSubscription;
import com.ge.dspmicro.machinegateway.api.adapter.IEdgeDataSubscription;

import java.util.List;

/** Carries the data of its subscriptions onward. */
public interface ISpillway {
   String getName();

   List<IDataSubscription> getDataSubscriptions();

   List<IEdgeDataSubscription> getEdgeDataSubscriptions();
}
