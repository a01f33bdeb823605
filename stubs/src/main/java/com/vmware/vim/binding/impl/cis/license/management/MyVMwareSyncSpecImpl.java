// Stand-in for the licence API binding data object class com.vmware.vim.binding.impl.cis.license.management.MyVMwareSyncSpecImpl (outside code).
package com.vmware.vim.binding.impl.cis.license.management;

import com.vmware.vim.binding.cis.license.management.LicenseAddSpec;
import com.vmware.vim.binding.cis.license.management.LicenseUpdateSpec;
import com.vmware.vim.binding.cis.license.management.MyVMwareSyncContext;
import com.vmware.vim.binding.cis.license.management.MyVMwareSyncSpec;

import java.net.URI;

public class MyVMwareSyncSpecImpl implements MyVMwareSyncSpec {
   private LicenseAddSpec[] _licensesToAdd;
   private LicenseUpdateSpec[] _licensesToUpdate;
   private URI[] _licensesToRemove;
   private MyVMwareSyncContext _myVMwareSyncContext;

   @Override
   public LicenseAddSpec[] getLicensesToAdd() {
      return _licensesToAdd;
   }

   @Override
   public void setLicensesToAdd(LicenseAddSpec[] licensesToAdd) {
      _licensesToAdd = licensesToAdd;
   }

   @Override
   public LicenseUpdateSpec[] getLicensesToUpdate() {
      return _licensesToUpdate;
   }

   @Override
   public void setLicensesToUpdate(LicenseUpdateSpec[] licensesToUpdate) {
      _licensesToUpdate = licensesToUpdate;
   }

   @Override
   public URI[] getLicensesToRemove() {
      return _licensesToRemove;
   }

   @Override
   public void setLicensesToRemove(URI[] licensesToRemove) {
      _licensesToRemove = licensesToRemove;
   }

   @Override
   public MyVMwareSyncContext getMyVMwareSyncContext() {
      return _myVMwareSyncContext;
   }

   @Override
   public void setMyVMwareSyncContext(MyVMwareSyncContext myVMwareSyncContext) {
      _myVMwareSyncContext = myVMwareSyncContext;
   }
}
