// Stand-in for the key value service binding data object com.vmware.vim.binding.cis.kv.Value (outside code).
package com.vmware.vim.binding.cis.kv;

import com.vmware.vim.binding.vmodl.DynamicData;

/** A stored value: its content, generation and the node that last wrote it. */
public class Value implements DynamicData {
   private static final long serialVersionUID = 1L;
   private String content;
   private long generation;
   private String lastWriterNodeID;

   public String getContent() {
      return content;
   }

   public void setContent(String content) {
      this.content = content;
   }

   public long getGeneration() {
      return generation;
   }

   public void setGeneration(long generation) {
      this.generation = generation;
   }

   public String getLastWriterNodeID() {
      return lastWriterNodeID;
   }

   public void setLastWriterNodeID(String lastWriterNodeID) {
      this.lastWriterNodeID = lastWriterNodeID;
   }
}
