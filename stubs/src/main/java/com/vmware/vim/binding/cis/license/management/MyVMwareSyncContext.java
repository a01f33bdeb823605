// Stand-in for the licence API binding data object com.vmware.vim.binding.cis.license.management.MyVMwareSyncContext (outside code).
package com.vmware.vim.binding.cis.license.management;

import com.vmware.vim.binding.vmodl.DynamicData;

import java.util.Calendar;

public interface MyVMwareSyncContext extends DynamicData {
   String getUsername();

   void setUsername(String username);

   MyVMwareEntitlementAccountFolders[] getEntitlementAccountFolders();

   void setEntitlementAccountFolders(MyVMwareEntitlementAccountFolders[] entitlementAccountFolders);

   Calendar getSyncFromDate();

   void setSyncFromDate(Calendar syncFromDate);

   Calendar getSyncToDate();

   void setSyncToDate(Calendar syncToDate);
}
