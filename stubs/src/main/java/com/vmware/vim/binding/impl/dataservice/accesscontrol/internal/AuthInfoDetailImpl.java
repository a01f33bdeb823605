// Stand-in for the inventory service binding data object class com.vmware.vim.binding.impl.dataservice.accesscontrol.internal.AuthInfoDetailImpl (outside code).
package com.vmware.vim.binding.impl.dataservice.accesscontrol.internal;

import com.vmware.vim.binding.dataservice.accesscontrol.internal.AuthInfoData;
import com.vmware.vim.binding.dataservice.accesscontrol.internal.AuthInfoDetail;

public class AuthInfoDetailImpl implements AuthInfoDetail {
   private static final long serialVersionUID = 1L;

   private String _version;
   private boolean _isDelta;
   private AuthInfoData[] _authInfoData;

   public AuthInfoDetailImpl() {
   }

   @Override
   public String getVersion() {
      return _version;
   }

   @Override
   public void setVersion(String version) {
      _version = version;
   }

   @Override
   public boolean isIsDelta() {
      return _isDelta;
   }

   @Override
   public void setIsDelta(boolean isDelta) {
      _isDelta = isDelta;
   }

   @Override
   public AuthInfoData[] getAuthInfoData() {
      return _authInfoData;
   }

   @Override
   public void setAuthInfoData(AuthInfoData[] authInfoData) {
      _authInfoData = authInfoData;
   }
}
