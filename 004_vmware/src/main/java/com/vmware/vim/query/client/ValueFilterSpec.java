package com.vmware.vim.query.client;

import com.vmware.cis.notif.client.ValueSelector;

import java.util.List;

/**
 * Limits a provider feed to documents whose property has one of the selected values.
 */
public class ValueFilterSpec {
   private final List<ValueSelector> _valueFilter;

   public ValueFilterSpec(List<ValueSelector> valueFilter) {
      _valueFilter = valueFilter;
   }

   public List<ValueSelector> getValueFilter() {
      return _valueFilter;
   }
}
