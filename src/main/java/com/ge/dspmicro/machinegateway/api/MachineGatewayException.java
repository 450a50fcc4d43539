/*
 * Unchecked gateway failure; the two-argument form keeps an underlying cause, such as an adapter's
 * checked exception, reachable through getCause.
 */
package com.ge.dspmicro.machinegateway.api;

public class MachineGatewayException extends RuntimeException {
   private static final long serialVersionUID = 1L;

   public MachineGatewayException(String message) {
      super(message);
   }

   public MachineGatewayException(String message, Throwable cause) {
      super(message, cause);
   }
}
