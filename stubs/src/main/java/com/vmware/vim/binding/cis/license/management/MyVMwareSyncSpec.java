// Stand-in for the licence API binding data object com.vmware.vim.binding.cis.license.management.MyVMwareSyncSpec (outside code).
package com.vmware.vim.binding.cis.license.management;

import com.vmware.vim.binding.vmodl.DynamicData;

import java.net.URI;

public interface MyVMwareSyncSpec extends DynamicData {
   LicenseAddSpec[] getLicensesToAdd();

   void setLicensesToAdd(LicenseAddSpec[] licensesToAdd);

   LicenseUpdateSpec[] getLicensesToUpdate();

   void setLicensesToUpdate(LicenseUpdateSpec[] licensesToUpdate);

   URI[] getLicensesToRemove();

   void setLicensesToRemove(URI[] licensesToRemove);

   MyVMwareSyncContext getMyVMwareSyncContext();

   void setMyVMwareSyncContext(MyVMwareSyncContext myVMwareSyncContext);
}
