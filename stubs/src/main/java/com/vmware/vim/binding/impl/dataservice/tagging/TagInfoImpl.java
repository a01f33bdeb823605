// Stand-in for the inventory service binding data object class com.vmware.vim.binding.impl.dataservice.tagging.TagInfoImpl (outside code).
package com.vmware.vim.binding.impl.dataservice.tagging;

import com.vmware.vim.binding.dataservice.tagging.TagInfo;

public class TagInfoImpl implements TagInfo {
   private static final long serialVersionUID = 1L;

   private String _name;
   private String _description;
   private String[] _usedBy;

   @Override
   public String getName() {
      return _name;
   }

   @Override
   public void setName(String name) {
      _name = name;
   }

   @Override
   public String getDescription() {
      return _description;
   }

   @Override
   public void setDescription(String description) {
      _description = description;
   }

   @Override
   public String[] getUsedBy() {
      return _usedBy;
   }

   @Override
   public void setUsedBy(String[] usedBy) {
      _usedBy = usedBy;
   }
}
