// Stand-in for the licence API binding data object class com.vmware.vim.binding.impl.cis.license.LicenseUtilizationImpl (outside code).
package com.vmware.vim.binding.impl.cis.license;

import com.vmware.vim.binding.cis.license.License;
import com.vmware.vim.binding.cis.license.LicenseUtilization;
import com.vmware.vim.binding.cis.license.ProductUsage;

public class LicenseUtilizationImpl implements LicenseUtilization {
   private static final long serialVersionUID = 1L;

   private License _license;
   private boolean _assigned;
   private ProductUsage[] _usage;

   public LicenseUtilizationImpl() {
   }

   public LicenseUtilizationImpl(License license, boolean assigned, ProductUsage[] usage) {
      _license = license;
      _assigned = assigned;
      _usage = usage;
   }

   @Override
   public License getLicense() {
      return _license;
   }

   @Override
   public void setLicense(License license) {
      _license = license;
   }

   @Override
   public boolean isAssigned() {
      return _assigned;
   }

   @Override
   public void setAssigned(boolean assigned) {
      _assigned = assigned;
   }

   @Override
   public ProductUsage[] getUsage() {
      return _usage;
   }

   @Override
   public void setUsage(ProductUsage[] usage) {
      _usage = usage;
   }
}
