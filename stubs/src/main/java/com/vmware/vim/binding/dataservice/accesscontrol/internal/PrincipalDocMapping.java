// Stand-in for the inventory service binding data object com.vmware.vim.binding.dataservice.accesscontrol.internal.PrincipalDocMapping (outside code).
package com.vmware.vim.binding.dataservice.accesscontrol.internal;

import com.vmware.vim.binding.vmodl.DynamicData;

/** How many documents below a document a principal holds permissions on. */
public interface PrincipalDocMapping extends DynamicData {
   com.vmware.vim.binding.dataservice.accesscontrol.Principal getPrincipal();

   void setPrincipal(com.vmware.vim.binding.dataservice.accesscontrol.Principal principal);

   Integer getDocCount();

   void setDocCount(Integer docCount);
}
