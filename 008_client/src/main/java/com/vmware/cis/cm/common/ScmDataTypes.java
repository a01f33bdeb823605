package com.vmware.cis.cm.common;

/**
 * Value types of service configuration parameters.
 */
public enum ScmDataTypes {
   STRING, BOOLEAN, DECIMAL, LONG, INTEGER, SHORT, BYTE, DOUBLE, FLOAT;

   /**
    * The type of this name, any case (e.g. "String", "long"); null if there is none.
    */
   public static ScmDataTypes getMember(String name) {
      for (ScmDataTypes t : values()) {
         if (t.name().equalsIgnoreCase(name)) {
            return t;
         }
      }
      return null;
   }
}
