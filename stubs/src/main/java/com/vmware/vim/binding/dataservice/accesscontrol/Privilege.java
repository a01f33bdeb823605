// Stand-in for the inventory service binding data object com.vmware.vim.binding.dataservice.accesscontrol.Privilege (outside code).
package com.vmware.vim.binding.dataservice.accesscontrol;

import com.vmware.vim.binding.vmodl.DynamicData;

/** A privilege: its id, description, group, version and whether it is checked on the parent. */
public interface Privilege extends DynamicData {
   String getId();

   void setId(String id);

   String getDescription();

   void setDescription(String description);

   String getGroup();

   void setGroup(String group);

   long getVersion();

   void setVersion(long version);

   boolean getIsOnParent();

   void setIsOnParent(boolean isOnParent);
}
