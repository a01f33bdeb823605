// Stand-in for the licence API binding data object class com.vmware.vim.binding.impl.cis.license.management.MyVMwareSyncInfoImpl (outside code).
package com.vmware.vim.binding.impl.cis.license.management;

import com.vmware.vim.binding.cis.license.management.MyVMwareSyncContext;
import com.vmware.vim.binding.cis.license.management.MyVMwareSyncInfo;

import java.util.Calendar;

public class MyVMwareSyncInfoImpl implements MyVMwareSyncInfo {
   private int _licensesAddedTotal;
   private int _licensesUpdatedTotal;
   private int _licensesRemovedTotal;
   private Calendar _inventorySyncTimestamp;
   private MyVMwareSyncContext _myVMwareSyncContext;

   public MyVMwareSyncInfoImpl() {
   }

   public MyVMwareSyncInfoImpl(int licensesAddedTotal, int licensesUpdatedTotal, int licensesRemovedTotal, Calendar inventorySyncTimestamp, MyVMwareSyncContext myVMwareSyncContext) {
      _licensesAddedTotal = licensesAddedTotal;
      _licensesUpdatedTotal = licensesUpdatedTotal;
      _licensesRemovedTotal = licensesRemovedTotal;
      _inventorySyncTimestamp = inventorySyncTimestamp;
      _myVMwareSyncContext = myVMwareSyncContext;
   }

   @Override
   public int getLicensesAddedTotal() {
      return _licensesAddedTotal;
   }

   @Override
   public void setLicensesAddedTotal(int licensesAddedTotal) {
      _licensesAddedTotal = licensesAddedTotal;
   }

   @Override
   public int getLicensesUpdatedTotal() {
      return _licensesUpdatedTotal;
   }

   @Override
   public void setLicensesUpdatedTotal(int licensesUpdatedTotal) {
      _licensesUpdatedTotal = licensesUpdatedTotal;
   }

   @Override
   public int getLicensesRemovedTotal() {
      return _licensesRemovedTotal;
   }

   @Override
   public void setLicensesRemovedTotal(int licensesRemovedTotal) {
      _licensesRemovedTotal = licensesRemovedTotal;
   }

   @Override
   public Calendar getInventorySyncTimestamp() {
      return _inventorySyncTimestamp;
   }

   @Override
   public void setInventorySyncTimestamp(Calendar inventorySyncTimestamp) {
      _inventorySyncTimestamp = inventorySyncTimestamp;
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
