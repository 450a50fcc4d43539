/*
 * Checked adapter failure that carries only a message; no constructor takes a cause.
 */
package com.ge.dspmicro.machinegateway.api.adapter;

public class MachineAdapterException extends Exception {
   private static final long serialVersionUID = 1L;

   public MachineAdapterException(String message) {
      super(message);
   }
}
