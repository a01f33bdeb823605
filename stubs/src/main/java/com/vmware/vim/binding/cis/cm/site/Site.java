// Stand-in for the component manager binding data object com.vmware.vim.binding.cis.cm.site.Site (outside code).
package com.vmware.vim.binding.cis.cm.site;

import com.vmware.vim.binding.vmodl.wsdlName;

/** A site (a folder with no parent) and its groups. */
@wsdlName("CisCmSiteSite")
public interface Site extends Folder {
   Group[] getGroups();

   void setGroups(Group[] groups);
}
