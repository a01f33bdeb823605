// Stand-in for the licence API binding data object class com.vmware.vim.binding.impl.cis.license.LicenseDescriptionImpl (outside code).
package com.vmware.vim.binding.impl.cis.license;

import com.vmware.vim.binding.cis.license.LicenseDescription;
import com.vmware.vim.binding.cis.license.LicenseDescriptionInfo;
import java.net.URI;

public class LicenseDescriptionImpl implements LicenseDescription {
   private static final long serialVersionUID = 1L;

   private URI _id;
   private LicenseDescriptionInfo _info;

   public LicenseDescriptionImpl() {
   }

   @Override
   public URI getId() {
      return _id;
   }

   @Override
   public void setId(URI id) {
      _id = id;
   }

   @Override
   public LicenseDescriptionInfo getInfo() {
      return _info;
   }

   @Override
   public void setInfo(LicenseDescriptionInfo info) {
      _info = info;
   }
}
