// Stand-in for the inventory service binding data object class com.vmware.vim.binding.impl.dataservice.accesscontrol.RoleImpl (outside code).
package com.vmware.vim.binding.impl.dataservice.accesscontrol;

import com.vmware.vim.binding.dataservice.accesscontrol.Role;

public class RoleImpl implements Role {
   private static final long serialVersionUID = 1L;

   private long _id;
   private String _name;
   private String _description;
   private String[] _privilegeId;
   private long _version;
   private java.net.URI _tenant;

   public RoleImpl() {
   }

   @Override
   public long getId() {
      return _id;
   }

   @Override
   public void setId(long id) {
      _id = id;
   }

   @Override
   public String getName() {
      return _name;
   }

   @Override
   public void setName(String name) {
      _name = name;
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
   public String[] getPrivilegeId() {
      return _privilegeId;
   }

   @Override
   public void setPrivilegeId(String[] privilegeId) {
      _privilegeId = privilegeId;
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
   public java.net.URI getTenant() {
      return _tenant;
   }

   @Override
   public void setTenant(java.net.URI tenant) {
      _tenant = tenant;
   }
}
