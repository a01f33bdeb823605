// Stand-in for the inventory service binding data object com.vmware.vim.binding.dataservice.accesscontrol.AclMapping (outside code).
package com.vmware.vim.binding.dataservice.accesscontrol;

import com.vmware.vim.binding.vmodl.DynamicData;

/** The access control list of one document. */
public interface AclMapping extends DynamicData {
   java.net.URI getDocument();

   void setDocument(java.net.URI document);

   AccessControl[] getAccessControlList();

   void setAccessControlList(AccessControl[] accessControlList);
}
