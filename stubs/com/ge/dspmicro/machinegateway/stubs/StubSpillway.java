package com.ge.dspmicro.machinegateway.stubs;

import com.ge.dspmicro.hoover.api.spillway.ISpillway;
import com.ge.dspmicro.machinegateway.api.adapter.IDataSubscription;
import com.ge.dspmicro.machinegateway.api.adapter.IEdgeDataSubscription;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for a spillway: a name and the data and edge subscriptions added to its lists. */
public class StubSpillway implements ISpillway {
   private final String name;
   private final List<IDataSubscription> dataSubscriptions = new ArrayList<>();
   private final List<IEdgeDataSubscription> edgeDataSubscriptions = new ArrayList<>();

   public StubSpillway(String name) {
      this.name = name;
   }

   @Override
   public String getName() {
      return this.name;
   }

   @Override
   public List<IDataSubscription> getDataSubscriptions() {
      return this.dataSubscriptions;
   }

   @Override
   public List<IEdgeDataSubscription> getEdgeDataSubscriptions() {
      return this.edgeDataSubscriptions;
   }
}
