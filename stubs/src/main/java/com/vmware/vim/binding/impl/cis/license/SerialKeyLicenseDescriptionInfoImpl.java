// Stand-in for the licence API binding data object class com.vmware.vim.binding.impl.cis.license.SerialKeyLicenseDescriptionInfoImpl (outside code).
package com.vmware.vim.binding.impl.cis.license;

import com.vmware.vim.binding.cis.license.SerialKeyLicenseDescriptionInfo;

public class SerialKeyLicenseDescriptionInfoImpl extends LicenseDescriptionInfoImpl implements SerialKeyLicenseDescriptionInfo {
   private static final long serialVersionUID = 1L;

   private String _content;

   public SerialKeyLicenseDescriptionInfoImpl() {
   }

   @Override
   public String getContent() {
      return _content;
   }

   @Override
   public void setContent(String content) {
      _content = content;
   }
}
