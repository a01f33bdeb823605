// Stand-in for the inventory service binding data object com.vmware.vim.binding.dataservice.accesscontrol.AccessControl (outside code).
package com.vmware.vim.binding.dataservice.accesscontrol;

import com.vmware.vim.binding.vmodl.DynamicData;

/** One access control entry: the roles a principal holds on a document, and whether they propagate to its children. */
public interface AccessControl extends DynamicData {
   Principal getPrincipal();

   void setPrincipal(Principal principal);

   long[] getRoles();

   void setRoles(long[] roles);

   boolean isPropagate();

   void setPropagate(boolean propagate);

   long getVersion();

   void setVersion(long version);
}
