// Stand-in for the inventory service binding data object com.vmware.vim.binding.dataservice.accesscontrol.internal.AuthInfoDetail (outside code).
package com.vmware.vim.binding.dataservice.accesscontrol.internal;

import com.vmware.vim.binding.vmodl.DynamicData;

/** Auth info of the documents changed since a version (or all of them). */
public interface AuthInfoDetail extends DynamicData {
   String getVersion();

   void setVersion(String version);

   boolean isIsDelta();

   void setIsDelta(boolean isDelta);

   AuthInfoData[] getAuthInfoData();

   void setAuthInfoData(AuthInfoData[] authInfoData);
}
