package com.ge.dspmicro.validateroute.api;

import java.util.Map;
import java.util.UUID;

public interface IPingMessage {
   UUID getPingId();

   Map<String, Object> getParams();

   /**
    * Receives every pong of this ping.
    */
   IPongNotification getPongNotification();

   /** Reports how the ping fared at one hop of the route. */
   void pong(String hop, PongMessage.PongStatus status, String message);
}
