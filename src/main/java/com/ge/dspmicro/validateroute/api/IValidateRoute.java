package com.ge.dspmicro.validateroute.api;

import java.util.List;
import java.util.Map;
import java.util.UUID;

/** A data route that can be checked end to end with a ping. */
public interface IValidateRoute {
   UUID getRouteId();

   String getRouteName();

   /**
    * Pongs each hop through the message's notification; a null message or notification throws.
    */
   void ping(IPingMessage pingMessage);

   List<ParameterDescription> getParameterDescriptions();

   IPingMessage createPingMessage(Map<String, Object> params, IPongNotification pongNotification);
}
