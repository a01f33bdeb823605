package com.vmware.vim.query.client;

import java.util.List;

import javax.xml.namespace.QName;

/**
 * Limits a provider feed to documents of the given types.
 */
public class ObjectFilterSpec {
   private final List<QName> _objectFilter;

   public ObjectFilterSpec(List<QName> objectFilter) {
      _objectFilter = objectFilter;
   }

   public List<QName> getObjectFilter() {
      return _objectFilter;
   }
}
