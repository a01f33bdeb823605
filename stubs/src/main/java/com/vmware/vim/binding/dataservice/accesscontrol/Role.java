// Stand-in for the inventory service binding data object com.vmware.vim.binding.dataservice.accesscontrol.Role (outside code).
package com.vmware.vim.binding.dataservice.accesscontrol;

import com.vmware.vim.binding.vmodl.DynamicData;

/** A role: a named set of privilege ids, optionally of a tenant. */
public interface Role extends DynamicData {
   long getId();

   void setId(long id);

   String getName();

   void setName(String name);

   String getDescription();

   void setDescription(String description);

   String[] getPrivilegeId();

   void setPrivilegeId(String[] privilegeId);

   long getVersion();

   void setVersion(long version);

   java.net.URI getTenant();

   void setTenant(java.net.URI tenant);
}
