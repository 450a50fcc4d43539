/*
 * Immutable record of one hop's outcome for a ping: ping id, hop name, COMPLETED or FAILED status
 * and a text message.
 */
package com.ge.dspmicro.validateroute.api;

import java.util.UUID;

/** How a ping fared at one hop. */
public class PongMessage {
   public enum PongStatus {
      COMPLETED, FAILED
   }

   private final UUID pingId;
   private final String hop;
   private final PongStatus status;
   private final String message;

   public PongMessage(UUID pingId, String hop, PongStatus status, String message) {
      this.pingId = pingId;
      this.hop = hop;
      this.status = status;
      this.message = message;
   }

   /**
    * The hop is a free string; the pongs checked in the tests carry DATA_HOP names such as GATEWAY
    * or ADAPTER.
    */
   public String getHop() {
      return this.hop;
   }

   public PongStatus getStatus() {
      return this.status;
   }

   public String getMessage() {
      return this.message;
   }
}
