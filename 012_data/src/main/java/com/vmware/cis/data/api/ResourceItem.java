package com.vmware.cis.data.api;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.Validate;

/**
 * One resource in a {@link ResultSet}: its key and the values of the selected
 * properties, in the order of the result set's properties.
 */
public final class ResourceItem {

   private final List<String> _properties;
   private final Object _key;
   private final List<Object> _values;

   ResourceItem(List<String> properties, Object key, List<Object> values) {
      Validate.isTrue(properties.size() == values.size(), "Item has " + values.size()
            + " values for " + properties.size() + " properties: " + properties);
      _properties = properties;
      _key = key;
      _values = Collections.unmodifiableList(values);
   }

   public Object getKey() {
      return _key;
   }

   public List<Object> getPropertyValues() {
      return _values;
   }

   public Object get(int propertyIndex) {
      return _values.get(propertyIndex);
   }

   /**
    * @return the value of the property, null when it has none.
    * @throws IllegalArgumentException when the property is not selected.
    */
   public Object get(String property) {
      int index = _properties.indexOf(property);
      Validate.isTrue(index >= 0, "Property not in result: " + property);
      return _values.get(index);
   }

   @Override
   public boolean equals(Object obj) {
      if (!(obj instanceof ResourceItem)) {
         return false;
      }
      ResourceItem other = (ResourceItem) obj;
      return java.util.Objects.equals(_key, other._key) && _values.equals(other._values);
   }

   @Override
   public int hashCode() {
      return java.util.Objects.hash(_key, _values);
   }

   @Override
   public String toString() {
      return _key + "=" + _values;
   }
}
