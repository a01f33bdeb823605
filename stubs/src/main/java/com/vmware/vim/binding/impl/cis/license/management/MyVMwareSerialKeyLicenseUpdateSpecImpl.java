// Stand-in for the licence API binding data object class com.vmware.vim.binding.impl.cis.license.management.MyVMwareSerialKeyLicenseUpdateSpecImpl (outside code).
package com.vmware.vim.binding.impl.cis.license.management;

import com.vmware.vim.binding.cis.license.MyVMwareLicenseDetails;
import com.vmware.vim.binding.cis.license.management.MyVMwareSerialKeyLicenseUpdateSpec;

public class MyVMwareSerialKeyLicenseUpdateSpecImpl extends SerialKeyLicenseUpdateSpecImpl implements MyVMwareSerialKeyLicenseUpdateSpec {
   private MyVMwareLicenseDetails[] _licenseDetails;

   @Override
   public MyVMwareLicenseDetails[] getLicenseDetails() {
      return _licenseDetails;
   }

   @Override
   public void setLicenseDetails(MyVMwareLicenseDetails[] licenseDetails) {
      _licenseDetails = licenseDetails;
   }
}
