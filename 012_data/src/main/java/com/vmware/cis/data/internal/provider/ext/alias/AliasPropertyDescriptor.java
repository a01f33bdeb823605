package com.vmware.cis.data.internal.provider.ext.alias;

import org.apache.commons.lang.Validate;

/**
 * A property ("Model/field") that is another name of a target property.
 */
public final class AliasPropertyDescriptor {

   private final String _name;
   private final String _targetName;

   public AliasPropertyDescriptor(String name, String targetName) {
      Validate.notEmpty(name);
      Validate.notEmpty(targetName);
      _name = name;
      _targetName = targetName;
   }

   /**
    * @return the qualified alias name
    */
   public String getName() {
      return _name;
   }

   /**
    * @return the qualified name of the property the alias stands for
    */
   public String getTargetName() {
      return _targetName;
   }

   @Override
   public String toString() {
      return _name + " -> " + _targetName;
   }
}
