// Stand-in for the key value service binding data object com.vmware.vim.binding.cis.kv.MultiPutSpec (outside code).
package com.vmware.vim.binding.cis.kv;

import com.vmware.vim.binding.vmodl.DynamicData;

/** Writes of keys of several providers. */
public class MultiPutSpec implements DynamicData {
   private static final long serialVersionUID = 1L;
   private BatchPutSpec[] batchPutSpec;

   public BatchPutSpec[] getBatchPutSpec() {
      return batchPutSpec;
   }

   public void setBatchPutSpec(BatchPutSpec[] batchPutSpec) {
      this.batchPutSpec = batchPutSpec;
   }

   /** The writes of one provider. */
   public static class BatchPutSpec implements DynamicData {
      private static final long serialVersionUID = 1L;
      private String provider;
      private PutSpec[] puts;

      public String getProvider() {
         return provider;
      }

      public void setProvider(String provider) {
         this.provider = provider;
      }

      public PutSpec[] getPuts() {
         return puts;
      }

      public void setPuts(PutSpec[] puts) {
         this.puts = puts;
      }
   }
}
