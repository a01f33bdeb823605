// Stand-in for the licence API binding data object com.vmware.vim.binding.cis.license.management.MyVMwareSyncInfo (outside code).
package com.vmware.vim.binding.cis.license.management;

import com.vmware.vim.binding.vmodl.DynamicData;

import java.util.Calendar;

public interface MyVMwareSyncInfo extends DynamicData {
   int getLicensesAddedTotal();

   void setLicensesAddedTotal(int licensesAddedTotal);

   int getLicensesUpdatedTotal();

   void setLicensesUpdatedTotal(int licensesUpdatedTotal);

   int getLicensesRemovedTotal();

   void setLicensesRemovedTotal(int licensesRemovedTotal);

   Calendar getInventorySyncTimestamp();

   void setInventorySyncTimestamp(Calendar inventorySyncTimestamp);

   MyVMwareSyncContext getMyVMwareSyncContext();

   void setMyVMwareSyncContext(MyVMwareSyncContext myVMwareSyncContext);
}
