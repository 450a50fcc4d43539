package com.ge.dspmicro.machinegateway.api.adapter;

/** What a machine adapter tells of itself. */
public class MachineAdapterInfo {
   private final String name;

   public MachineAdapterInfo(String name) {
      this.name = name;
   }

   /**
    * A ping's adapter parameter is matched against this name, ignoring case.
    */
   public String getName() {
      return this.name;
   }
}
