package com.vmware.vim.query.client;

import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

/**
 * Limits a provider feed to changes of the given properties, per document type.
 */
public class PropertyFilterSpec {
   private final Map<QName, List<QName>> _propertyFilter;

   public PropertyFilterSpec(Map<QName, List<QName>> propertyFilter) {
      _propertyFilter = propertyFilter;
   }

   public Map<QName, List<QName>> getPropertyFilter() {
      return _propertyFilter;
   }
}
