// Stand-in for the management server binding data object com.vmware.vim.binding.vim.Description (outside code).
package com.vmware.vim.binding.vim;

import com.vmware.vim.binding.vmodl.DynamicData;

/** A label and a summary for display. */
public class Description implements DynamicData {
   private static final long serialVersionUID = 1L;
   public String label;
   public String summary;

   public String getLabel() {
      return label;
   }

   public void setLabel(String label) {
      this.label = label;
   }

   public String getSummary() {
      return summary;
   }

   public void setSummary(String summary) {
      this.summary = summary;
   }
}
