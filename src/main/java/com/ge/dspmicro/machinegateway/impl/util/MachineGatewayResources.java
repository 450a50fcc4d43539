/*
 * Eager singleton holding the gateway's message bundle, loaded once at class initialization.
 */
package com.ge.dspmicro.machinegateway.impl.util;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/** The machine gateway's messages, from messages.properties beside this class. */
public class MachineGatewayResources {
   private static final MachineGatewayResources _instance = new MachineGatewayResources();

   private final ResourceBundle bundle = ResourceBundle.getBundle(MachineGatewayResources.class.getPackage().getName() + ".messages");

   public static MachineGatewayResources getInstance() {
      return _instance;
   }

   public String getString(String key, Object... args) {
      // A key absent from the bundle throws MissingResourceException; the arguments fill {0}, {1}
      // and so on by position.
      return MessageFormat.format(this.bundle.getString(key), args);
   }
}
