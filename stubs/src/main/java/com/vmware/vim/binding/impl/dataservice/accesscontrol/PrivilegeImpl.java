// Stand-in for the inventory service binding data object class com.vmware.vim.binding.impl.dataservice.accesscontrol.PrivilegeImpl (outside code).
package com.vmware.vim.binding.impl.dataservice.accesscontrol;

import com.vmware.vim.binding.dataservice.accesscontrol.Privilege;

public class PrivilegeImpl implements Privilege {
   private static final long serialVersionUID = 1L;

   private String _id;
   private String _description;
   private String _group;
   private long _version;
   private boolean _isOnParent;

   public PrivilegeImpl() {
   }

   public PrivilegeImpl(String id, String description, String group, long version, boolean isOnParent) {
      _id = id;
      _description = description;
      _group = group;
      _version = version;
      _isOnParent = isOnParent;
   }

   @Override
   public String getId() {
      return _id;
   }

   @Override
   public void setId(String id) {
      _id = id;
   }

   @Override
   public String getDescription() {
      return _description;
   }

   @Override
   public void setDescription(String description) {
      _description = description;
   }

   @Override
   public String getGroup() {
      return _group;
   }

   @Override
   public void setGroup(String group) {
      _group = group;
   }

   @Override
   public long getVersion() {
      return _version;
   }

   @Override
   public void setVersion(long version) {
      _version = version;
   }

   @Override
   public boolean getIsOnParent() {
      return _isOnParent;
   }

   @Override
   public void setIsOnParent(boolean isOnParent) {
      _isOnParent = isOnParent;
   }
}
