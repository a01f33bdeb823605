// Stand-in for the licence API binding data object class com.vmware.vim.binding.impl.cis.license.LicenseImpl (outside code).
package com.vmware.vim.binding.impl.cis.license;

import com.vmware.vim.binding.cis.license.License;
import com.vmware.vim.binding.cis.license.LicenseInfo;
import java.net.URI;

public class LicenseImpl implements License {
   private static final long serialVersionUID = 1L;

   private URI _id;
   private LicenseInfo _info;

   public LicenseImpl() {
   }

   public LicenseImpl(URI id, LicenseInfo info) {
      _id = id;
      _info = info;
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
   public LicenseInfo getInfo() {
      return _info;
   }

   @Override
   public void setInfo(LicenseInfo info) {
      _info = info;
   }
}
