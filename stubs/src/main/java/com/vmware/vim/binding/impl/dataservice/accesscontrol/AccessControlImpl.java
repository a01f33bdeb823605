// Stand-in for the inventory service binding data object class com.vmware.vim.binding.impl.dataservice.accesscontrol.AccessControlImpl (outside code).
package com.vmware.vim.binding.impl.dataservice.accesscontrol;

import com.vmware.vim.binding.dataservice.accesscontrol.AccessControl;
import com.vmware.vim.binding.dataservice.accesscontrol.Principal;

public class AccessControlImpl implements AccessControl {
   private static final long serialVersionUID = 1L;

   private Principal _principal;
   private long[] _roles;
   private boolean _propagate;
   private long _version;

   public AccessControlImpl() {
   }

   public AccessControlImpl(Principal principal, long[] roles, boolean propagate, long version) {
      _principal = principal;
      _roles = roles;
      _propagate = propagate;
      _version = version;
   }

   @Override
   public Principal getPrincipal() {
      return _principal;
   }

   @Override
   public void setPrincipal(Principal principal) {
      _principal = principal;
   }

   @Override
   public long[] getRoles() {
      return _roles;
   }

   @Override
   public void setRoles(long[] roles) {
      _roles = roles;
   }

   @Override
   public boolean isPropagate() {
      return _propagate;
   }

   @Override
   public void setPropagate(boolean propagate) {
      _propagate = propagate;
   }

   @Override
   public long getVersion() {
      return _version;
   }

   @Override
   public void setVersion(long version) {
      _version = version;
   }
}
