/*
 * Describes one ping parameter by name, caption, description, required flag and metatype type, all
 * fixed at construction; only the list of allowed values can be set afterwards.
 */
package com.ge.dspmicro.validateroute.api;

import aQute.bnd.annotation.metatype.Meta;

import java.util.List;

/** Describes one parameter that a ping of a route takes. */
public class ParameterDescription {
   private final String name;
   private final String caption;
   private final String description;
   private final boolean required;
   private final Meta.Type type;
   /**
    * Neither final nor set by the constructor, so it stays null until setPossibleValues is called.
    */
   private List<Object> possibleValues;

   public ParameterDescription(String name, String caption, String description, boolean required, Meta.Type type) {
      this.name = name;
      this.caption = caption;
      this.description = description;
      this.required = required;
      this.type = type;
   }

   public String getName() {
      return this.name;
   }

   public String getCaption() {
      return this.caption;
   }

   /**
    * Returns the stored list itself, not a copy, so a caller's changes to it reach this
    * description.
    */
   public List<Object> getPossibleValues() {
      return this.possibleValues;
   }

   public void setPossibleValues(List<Object> possibleValues) {
      this.possibleValues = possibleValues;
   }
}
