package com.ge.dspmicro.machinegateway.api;

/** A ping travelling down a data route. */
public interface IE2EPingMessage {
   /** The hops of the route that report a pong. */
   enum DATA_HOP {
      /**
       * Pongs come in this order, one per hop reached.
       */
      GATEWAY, ADAPTER, SUBSCRIPTION, SPILLWAY_PRE_PROCESSOR
   }
}
