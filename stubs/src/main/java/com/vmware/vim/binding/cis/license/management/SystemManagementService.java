// Stand-in for the licence API binding managed object com.vmware.vim.binding.cis.license.management.SystemManagementService (outside code).
package com.vmware.vim.binding.cis.license.management;

import com.vmware.vim.binding.cis.license.version.version1;
import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.managed;
import com.vmware.vim.binding.vmodl.versionClass;
import com.vmware.vim.binding.vmodl.wsdlName;
import com.vmware.vim.vmomi.core.Future;

import java.util.Calendar;

/** The licence service's system management. */
@versionClass(version1.class)
@managed
@wsdlName("CisLicenseManagementSystemManagementService")
public interface SystemManagementService extends ManagedObject {
   Calendar querySystemTime();

   void querySystemTime(Future<Calendar> result);
}
