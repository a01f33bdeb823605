// Stand-in for the inventory service binding data object class com.vmware.vim.binding.impl.dataservice.accesscontrol.PrincipalImpl (outside code).
package com.vmware.vim.binding.impl.dataservice.accesscontrol;

import com.vmware.vim.binding.dataservice.accesscontrol.Principal;

public class PrincipalImpl implements Principal {
   private static final long serialVersionUID = 1L;

   private String _name;
   private boolean _group;

   public PrincipalImpl() {
   }

   public PrincipalImpl(String name, boolean group) {
      _name = name;
      _group = group;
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
   public boolean isGroup() {
      return _group;
   }

   @Override
   public void setGroup(boolean group) {
      _group = group;
   }
}
