// Stand-in for the licence API binding data object com.vmware.vim.binding.cis.license.management.MyVMwareSerialKeyLicenseUpdateSpec (outside code).
package com.vmware.vim.binding.cis.license.management;

import com.vmware.vim.binding.cis.license.MyVMwareLicenseDetails;

public interface MyVMwareSerialKeyLicenseUpdateSpec extends SerialKeyLicenseUpdateSpec {
   MyVMwareLicenseDetails[] getLicenseDetails();

   void setLicenseDetails(MyVMwareLicenseDetails[] licenseDetails);
}
