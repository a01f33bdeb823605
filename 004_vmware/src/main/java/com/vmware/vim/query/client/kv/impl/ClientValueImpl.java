/*
 * Read-only view of a stored value, its generation and its last writer; code in this package sets
 * the package-private fields directly.
 */
package com.vmware.vim.query.client.kv.impl;

import com.vmware.cis.kv.client.ClientValue;

class ClientValueImpl implements ClientValue {
   Object _object;
   long _generation;
   String _lastWriter;

   public Object getValue() {
      return _object;
   }

   public long getGeneration() {
      return _generation;
   }

   public String getLastWriter() {
      return _lastWriter;
   }
}
