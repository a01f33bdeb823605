/*
 * A snapshot of a binding Role, taken when it is constructed; the getters return the copied values
 * and every setter throws UnsupportedOperationException. The privilege id array is cloned both
 * when it is read in and when it is handed out. As a result, neither the source role nor a caller
 * holding a returned array can change what this object holds.
 */
package com.vmware.cis.core.util;

import com.vmware.vim.binding.dataservice.accesscontrol.Role;

import java.net.URI;

/**
 * An unmodifiable copy of a role.
 */
public final class ImmutableRole implements Role {
   private static final long serialVersionUID = 1L;

   private final long _id;
   private final String _name;
   private final String _description;
   private final String[] _privilegeId;
   private final long _version;
   private final URI _tenant;

   public ImmutableRole(Role role) {
      _id = role.getId();
      _name = role.getName();
      _description = role.getDescription();
      // Cloning guards against later writes to the source array; a null array stays null and does
      // not become an empty one.
      _privilegeId = role.getPrivilegeId() == null ? null : role.getPrivilegeId().clone();
      _version = role.getVersion();
      _tenant = role.getTenant();
   }

   @Override
   public long getId() {
      return _id;
   }

   @Override
   public String getName() {
      return _name;
   }

   @Override
   public String getDescription() {
      return _description;
   }

   @Override
   public String[] getPrivilegeId() {
      // Each call returns a fresh clone, so a caller may modify the result; a shallow clone is
      // enough because the elements are immutable strings.
      return _privilegeId == null ? null : _privilegeId.clone();
   }

   @Override
   public long getVersion() {
      return _version;
   }

   @Override
   public URI getTenant() {
      return _tenant;
   }

   @Override
   public void setId(long id) {
      throw new UnsupportedOperationException();
   }

   @Override
   public void setName(String name) {
      throw new UnsupportedOperationException();
   }

   @Override
   public void setDescription(String description) {
      throw new UnsupportedOperationException();
   }

   @Override
   public void setPrivilegeId(String[] privilegeId) {
      throw new UnsupportedOperationException();
   }

   @Override
   public void setVersion(long version) {
      throw new UnsupportedOperationException();
   }

   @Override
   public void setTenant(URI tenant) {
      throw new UnsupportedOperationException();
   }
}
