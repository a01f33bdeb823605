/*
 * Adds the value to write and a check-for-create flag to the delete spec's fields, so a put
 * carries the same key, operation id, expected generation and expected writer.
 */
package com.vmware.vim.query.client.kv.impl;

import com.vmware.cis.kv.client.ClientPutSpec;

public class ClientPutSpecImpl extends ClientDeleteSpecImpl implements ClientPutSpec {
   private Object _value;
   private boolean _checkForCreate;

   public Object getValue() {
      return _value;
   }

   public void setValue(Object value) {
      _value = value;
   }

   public boolean getCheckForCreate() {
      return _checkForCreate;
   }

   public void setCheckForCreate(boolean checkForCreate) {
      _checkForCreate = checkForCreate;
   }
}
