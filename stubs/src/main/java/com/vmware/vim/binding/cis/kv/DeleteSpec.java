// Stand-in for the key value service binding data object com.vmware.vim.binding.cis.kv.DeleteSpec (outside code).
package com.vmware.vim.binding.cis.kv;

import com.vmware.vim.binding.vmodl.DynamicData;

/** A delete of a key; a non-zero expected generation or a last writer makes it conditional. */
public class DeleteSpec implements DynamicData {
   private static final long serialVersionUID = 1L;
   private String key;
   private long expectedGeneration;
   private String expectedLastWriter;
   private String operationID;

   public String getKey() {
      return key;
   }

   public void setKey(String key) {
      this.key = key;
   }

   public long getExpectedGeneration() {
      return expectedGeneration;
   }

   public void setExpectedGeneration(long expectedGeneration) {
      this.expectedGeneration = expectedGeneration;
   }

   public String getExpectedLastWriter() {
      return expectedLastWriter;
   }

   public void setExpectedLastWriter(String expectedLastWriter) {
      this.expectedLastWriter = expectedLastWriter;
   }

   public String getOperationID() {
      return operationID;
   }

   public void setOperationID(String operationID) {
      this.operationID = operationID;
   }
}
