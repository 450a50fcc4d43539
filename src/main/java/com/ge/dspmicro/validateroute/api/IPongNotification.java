package com.ge.dspmicro.validateroute.api;

/** The caller's callback for the pongs of its ping. */
public interface IPongNotification {
   /**
    * Called once per hop reached, in hop order; a failure ends the calls.
    */
   void onPong(PongMessage pongMessage);
}
