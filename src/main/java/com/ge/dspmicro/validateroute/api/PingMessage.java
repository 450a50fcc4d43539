/*
 * Default ping: a random id, the caller's parameters and a pong callback. pong wraps each report
 * in a PongMessage stamped with this ping's id and hands it straight to the callback. A ping
 * enters the shared static registry only through registerPongNotification, after which
 * getRegisteredPingMessage finds it by id from anywhere in the process.
 */
package com.ge.dspmicro.validateroute.api;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class PingMessage implements IPingMessage {
   // Pings handed on to edge listeners, by ping id, so that a later hop holding only that id can
   // pong them.
   private static Map<UUID,PingMessage> registry = new ConcurrentHashMap<>();

   private final UUID pingId = UUID.randomUUID();
   private final Map<String, Object> params;
   private final IPongNotification pongNotification;

   public PingMessage(Map<String, Object> params, IPongNotification pongNotification) {
      this.params = params;
      this.pongNotification = pongNotification;
   }

   /**
    * Gives null for an id that was never registered, as ConcurrentHashMap.get does.
    */
   public static PingMessage getRegisteredPingMessage(UUID pingId) {
      return registry.get(pingId);
   }

   /**
    * Keyed by this ping's id, so registering the same ping twice just replaces its own entry.
    */
   public void registerPongNotification() {
      registry.put(this.pingId, this);
   }

   @Override
   public UUID getPingId() {
      return this.pingId;
   }

   @Override
   public Map<String, Object> getParams() {
      return this.params;
   }

   @Override
   public IPongNotification getPongNotification() {
      return this.pongNotification;
   }

   @Override
   public void pong(String hop, PongMessage.PongStatus status, String message) {
      // Runs the callback on the calling thread; with a null pongNotification this throws
      // NullPointerException.
      this.pongNotification.onPong(new PongMessage(this.pingId, hop, status, message));
   }
}
