// Stand-in for the management server data-provider binding data object com.vmware.vim.binding.vim.dp.ResultSet (outside code).
package com.vmware.vim.binding.vim.dp;

import com.vmware.vim.binding.vmodl.DynamicData;

/** The result of one query: property names, items (key and values in property order), total count if asked. */
public class ResultSet implements DynamicData {
   private static final long serialVersionUID = 1L;
   public String[] properties;
   public ResourceItem[] items;
   public Integer totalCount;

   public String[] getProperties() {
      return properties;
   }

   public void setProperties(String[] properties) {
      this.properties = properties;
   }

   public ResourceItem[] getItems() {
      return items;
   }

   public void setItems(ResourceItem[] items) {
      this.items = items;
   }

   public Integer getTotalCount() {
      return totalCount;
   }

   public void setTotalCount(Integer totalCount) {
      this.totalCount = totalCount;
   }

   /** One resource: its key and its values, in the order of the result's properties. */
   public static class ResourceItem implements DynamicData {
      private static final long serialVersionUID = 1L;
      public Object key;
      public Object[] propertyValues;

      public Object getKey() {
         return key;
      }

      public void setKey(Object key) {
         this.key = key;
      }

      public Object[] getPropertyValues() {
         return propertyValues;
      }

      public void setPropertyValues(Object[] propertyValues) {
         this.propertyValues = propertyValues;
      }
   }
}
