package com.vmware.cis.license.embedded.server.common.repository.impl;

import com.vmware.cis.license.embedded.server.common.repository.Attribute;

/**
 * A repository attribute: an id and its string value.
 */
public class AttributeImpl implements Attribute {

   private static final long serialVersionUID = 1L;

   /** As in the LDAP repository's filters, a matching value of "*" only asks for presence. */
   private static final String ANY_VALUE = "*";

   private final String _id;
   private final String _value;

   public AttributeImpl(String id, String value) {
      _id = id;
      _value = value;
   }

   @Override
   public String getId() {
      return _id;
   }

   @Override
   public String getValue() {
      return _value;
   }

   /**
    * This attribute, taken as a search filter, matches the given attribute of an entry when that
    * attribute is present (not null) with the same id and the same value.
    */
   @Override
   public boolean matches(Attribute attr) {
      if (attr == null || !_id.equals(attr.getId())) {
         return false;
      }
      return ANY_VALUE.equals(_value) ? attr.getValue() != null : _value.equals(attr.getValue());
   }

   @Override
   public String toString() {
      return _id + "=" + _value;
   }
}
