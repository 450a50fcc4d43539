package com.ge.dspmicro.machinegateway.api;

import com.ge.dspmicro.machinegateway.types.PDataValue;
import com.ge.dspmicro.validateroute.api.IPingMessage;

/** A data value that carries a ping message, under the ping's id, to subscription listeners. */
public class E2EPingMessage extends PDataValue implements IE2EPingMessage {
   /**
    * The node id is the ping's id and the value is the ping itself, not a node reading.
    */
   public E2EPingMessage(IPingMessage pingMessage) {
      super(pingMessage.getPingId(), pingMessage);
   }
}
