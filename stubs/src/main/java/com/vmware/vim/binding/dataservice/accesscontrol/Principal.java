// Stand-in for the inventory service binding data object com.vmware.vim.binding.dataservice.accesscontrol.Principal (outside code).
package com.vmware.vim.binding.dataservice.accesscontrol;

import com.vmware.vim.binding.vmodl.DynamicData;

/** A user or a group named in an access control entry. */
public interface Principal extends DynamicData {
   String getName();

   void setName(String name);

   boolean isGroup();

   void setGroup(boolean group);
}
