// Stand-in for the licence API binding data object com.vmware.vim.binding.cis.license.management.MyVMwareSerialKeyLicenseAddSpec (outside code).
package com.vmware.vim.binding.cis.license.management;

import com.vmware.vim.binding.cis.license.MyVMwareLicenseDetails;

public interface MyVMwareSerialKeyLicenseAddSpec extends SerialKeyLicenseAddSpec {
   MyVMwareLicenseDetails[] getLicenseDetails();

   void setLicenseDetails(MyVMwareLicenseDetails[] licenseDetails);
}
