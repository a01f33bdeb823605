// Stand-in for the component manager binding data object class com.vmware.vim.binding.impl.cis.cm.site.GroupImpl (outside code).
package com.vmware.vim.binding.impl.cis.cm.site;

import com.vmware.vim.binding.cis.cm.site.Group;

public class GroupImpl implements Group {
   private String _id;

   @Override
   public String getId() {
      return _id;
   }

   @Override
   public void setId(String id) {
      _id = id;
   }
}
