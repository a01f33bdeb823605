// Stand-in for the inventory service binding data object class com.vmware.vim.binding.impl.dataservice.accesscontrol.internal.PrincipalDocMappingImpl (outside code).
package com.vmware.vim.binding.impl.dataservice.accesscontrol.internal;

import com.vmware.vim.binding.dataservice.accesscontrol.internal.PrincipalDocMapping;

public class PrincipalDocMappingImpl implements PrincipalDocMapping {
   private static final long serialVersionUID = 1L;

   private com.vmware.vim.binding.dataservice.accesscontrol.Principal _principal;
   private Integer _docCount;

   public PrincipalDocMappingImpl() {
   }

   public PrincipalDocMappingImpl(com.vmware.vim.binding.dataservice.accesscontrol.Principal principal, Integer docCount) {
      _principal = principal;
      _docCount = docCount;
   }

   @Override
   public com.vmware.vim.binding.dataservice.accesscontrol.Principal getPrincipal() {
      return _principal;
   }

   @Override
   public void setPrincipal(com.vmware.vim.binding.dataservice.accesscontrol.Principal principal) {
      _principal = principal;
   }

   @Override
   public Integer getDocCount() {
      return _docCount;
   }

   @Override
   public void setDocCount(Integer docCount) {
      _docCount = docCount;
   }
}
