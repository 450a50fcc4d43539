package com.ge.dspmicro.machinegateway.stubs;

import com.ge.dspmicro.machinegateway.api.adapter.IDataSubscription;
import com.ge.dspmicro.machinegateway.api.adapter.IDataSubscriptionListener;
import com.ge.dspmicro.machinegateway.api.adapter.IEdgeDataSubscription;
import com.ge.dspmicro.machinegateway.api.adapter.IEdgeDataSubscriptionListener;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for an adapter's subscription: a name and the listeners added to it. */
public class StubSubscription<L> {
   private final String name;
   private final List<L> listeners = new ArrayList<>();

   public StubSubscription(String name) {
      this.name = name;
   }

   public String getName() {
      return this.name;
   }

   public void addDataSubscriptionListener(L listener) {
      this.listeners.add(listener);
   }

   public void removeDataSubscriptionListener(L listener) {
      this.listeners.remove(listener);
   }

   public List<L> getDataSubscriptionListeners() {
      return this.listeners;
   }

   /** Stand-in for a data subscription. */
   public static class DataSubscription extends StubSubscription<IDataSubscriptionListener> implements IDataSubscription {
      public DataSubscription(String name) {
         super(name);
      }
   }

   /** Stand-in for an edge data subscription. */
   public static class EdgeDataSubscription extends StubSubscription<IEdgeDataSubscriptionListener> implements IEdgeDataSubscription {
      public EdgeDataSubscription(String name) {
         super(name);
      }
   }
}
