// Stand-in for the key value service binding data object com.vmware.vim.binding.cis.kv.MultiDeleteSpec (outside code).
package com.vmware.vim.binding.cis.kv;

import com.vmware.vim.binding.vmodl.DynamicData;

/** Deletes of keys of several providers. */
public class MultiDeleteSpec implements DynamicData {
   private static final long serialVersionUID = 1L;
   private BatchDeleteSpec[] batchDeleteSpec;

   public BatchDeleteSpec[] getBatchDeleteSpec() {
      return batchDeleteSpec;
   }

   public void setBatchDeleteSpec(BatchDeleteSpec[] batchDeleteSpec) {
      this.batchDeleteSpec = batchDeleteSpec;
   }

   /** The deletes of one provider. */
   public static class BatchDeleteSpec implements DynamicData {
      private static final long serialVersionUID = 1L;
      private String provider;
      private DeleteSpec[] deletes;

      public String getProvider() {
         return provider;
      }

      public void setProvider(String provider) {
         this.provider = provider;
      }

      public DeleteSpec[] getDeletes() {
         return deletes;
      }

      public void setDeletes(DeleteSpec[] deletes) {
         this.deletes = deletes;
      }
   }
}
