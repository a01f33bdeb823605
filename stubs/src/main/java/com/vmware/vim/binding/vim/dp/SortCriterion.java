// Stand-in for the management server data-provider binding data object com.vmware.vim.binding.vim.dp.SortCriterion (outside code).
package com.vmware.vim.binding.vim.dp;

import com.vmware.vim.binding.vmodl.DynamicData;

/** Sort by a property (a SortDirection name; ascending when unset). */
public class SortCriterion implements DynamicData {
   private static final long serialVersionUID = 1L;
   public String property;
   public String sortDirection;
   public Boolean ignoreCase;

   public String getProperty() {
      return property;
   }

   public void setProperty(String property) {
      this.property = property;
   }

   public String getSortDirection() {
      return sortDirection;
   }

   public void setSortDirection(String sortDirection) {
      this.sortDirection = sortDirection;
   }

   public Boolean getIgnoreCase() {
      return ignoreCase;
   }

   public void setIgnoreCase(Boolean ignoreCase) {
      this.ignoreCase = ignoreCase;
   }

   public enum SortDirection { Ascending, Descending }
}
