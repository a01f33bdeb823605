package com.vmware.cis.data.legacysvc.util;

/**
 * A property path split into the resource type it belongs to (null if the path names none) and
 * the property name.
 */
public final class PropertyInfo {

   private final String _type;
   private final String _propertyName;

   public PropertyInfo(String propertyName) {
      this(null, propertyName);
   }

   public PropertyInfo(String type, String propertyName) {
      _type = type;
      _propertyName = propertyName;
   }

   public String getType() {
      return _type;
   }

   public String getPropertyName() {
      return _propertyName;
   }

   @Override
   public String toString() {
      return _type == null ? _propertyName : _type + PropertyUtil.PROPERTY_DELIMITER + _propertyName;
   }
}
