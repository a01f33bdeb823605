// Stand-in for the component manager binding data object com.vmware.vim.binding.cis.cm.site.Folder (outside code).
package com.vmware.vim.binding.cis.cm.site;

import com.vmware.vim.binding.vmodl.DynamicData;
import com.vmware.vim.binding.vmodl.wsdlName;

/** A site (no parent) or a group of a site (LDU). */
@wsdlName("CisCmSiteFolder")
public interface Folder extends DynamicData {
   String getId();

   void setId(String id);

   String getDisplayName();

   void setDisplayName(String displayName);

   String getParentId();

   void setParentId(String parentId);
}
