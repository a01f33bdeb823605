/*
 * Key and ClientValue pair. The setters are package-private, so only code in this package fills an
 * entry.
 */
package com.vmware.vim.query.client.kv.impl;

import com.vmware.cis.kv.client.ClientEntry;
import com.vmware.cis.kv.client.ClientValue;

class ClientEntryImpl implements ClientEntry {
   private String _key;
   private ClientValue _value;

   public String getKey() {
      return _key;
   }

   void setKey(String key) {
      _key = key;
   }

   public ClientValue getValue() {
      return _value;
   }

   void setValue(ClientValue value) {
      _value = value;
   }
}
