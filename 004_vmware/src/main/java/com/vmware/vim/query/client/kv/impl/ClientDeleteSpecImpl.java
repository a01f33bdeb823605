/*
 * Mutable holder for the fields of a key value delete request: key, operation id, expected
 * generation and expected last writer. Setters fill the fields and the ClientDeleteSpec getters
 * read them. ClientPutSpecImpl extends it.
 */
package com.vmware.vim.query.client.kv.impl;

import com.vmware.cis.kv.client.ClientDeleteSpec;

public class ClientDeleteSpecImpl implements ClientDeleteSpec {
   private String _key;
   private String _opID;
   /**
    * A long field, so it reads 0 until set.
    */
   private long _expectedGeneration;
   private String _expectedLastWriter;

   public String getKey() {
      return _key;
   }

   public void setKey(String key) {
      _key = key;
   }

   public String getOperationID() {
      return _opID;
   }

   /**
    * The setter is named setOpID and the getter getOperationID; both use the same field.
    */
   public void setOpID(String opID) {
      _opID = opID;
   }

   public long getExpectedGeneration() {
      return _expectedGeneration;
   }

   public void setExpectedGeneration(long expectedGeneration) {
      _expectedGeneration = expectedGeneration;
   }

   public String getExpectedLastWriter() {
      return _expectedLastWriter;
   }

   public void setExpectedLastWriter(String expectedLastWriter) {
      _expectedLastWriter = expectedLastWriter;
   }
}
