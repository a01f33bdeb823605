// Stand-in for the component manager binding data object com.vmware.vim.binding.cis.cm.site.Site (outside code).
package com.vmware.vim.binding.cis.cm.site;

public interface Site {
   String getId();

   void setId(String id);

   Group[] getGroups();

   void setGroups(Group[] groups);
}
