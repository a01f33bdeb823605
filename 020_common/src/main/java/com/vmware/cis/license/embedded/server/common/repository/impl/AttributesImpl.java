/*
 * Holds attributes in one hash map keyed by attribute id, so putting an id already present
 * replaces the earlier attribute and get returns null for an unknown id.
 */
package com.vmware.cis.license.embedded.server.common.repository.impl;

import com.vmware.cis.license.embedded.server.common.repository.Attribute;
import com.vmware.cis.license.embedded.server.common.repository.Attributes;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/*
 * Class that holds attributes keyed by attribute id
 */
public class AttributesImpl implements Attributes {

   private Map<String, Attribute> _attributeIdToAttribute;

   public AttributesImpl() {
      _attributeIdToAttribute = new HashMap<String, Attribute>();
   }

   public Attribute get(String id) {
      return _attributeIdToAttribute.get(id);
   }

   public Collection<Attribute> getAll() {
      // Returns the map's live values view, so later puts and removes show through it, and its
      // order is not insertion order.
      return _attributeIdToAttribute.values();
   }

   public void put(Attribute attribute) {
      _attributeIdToAttribute.put(attribute.getId(), attribute);
   }

   public void put(String attrId, String value) {
      AttributeImpl attribute = new AttributeImpl(attrId, value);
      _attributeIdToAttribute.put(attrId, attribute);
   }

   public void remove(String id) {
      _attributeIdToAttribute.remove(id);
   }

   @Override
   public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("[");

      // The counter adds a separator before every attribute but the first, so two attributes give
      // "[a, b]" and none give "[]".
      int i = 0;
      for (Attribute attribute : _attributeIdToAttribute.values()) {
         if (i > 0) {
            builder.append(", ");
         }
         i++;
         builder.append(attribute.toString());
     }
     builder.append("]");

     return builder.toString();
   }
}
