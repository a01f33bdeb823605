// Stand-in for the component manager binding data object class com.vmware.vim.binding.impl.cis.cm.site.SiteImpl (outside code).
package com.vmware.vim.binding.impl.cis.cm.site;

import com.vmware.vim.binding.cis.cm.site.Group;
import com.vmware.vim.binding.cis.cm.site.Site;

public class SiteImpl implements Site {
   private String _id;
   private Group[] _groups;

   @Override
   public String getId() {
      return _id;
   }

   @Override
   public void setId(String id) {
      _id = id;
   }

   @Override
   public Group[] getGroups() {
      return _groups;
   }

   @Override
   public void setGroups(Group[] groups) {
      _groups = groups;
   }
}
