// Stand-in for the licence API binding data object class com.vmware.vim.binding.impl.cis.license.management.MyVMwareSyncContextImpl (outside code).
package com.vmware.vim.binding.impl.cis.license.management;

import com.vmware.vim.binding.cis.license.management.MyVMwareEntitlementAccountFolders;
import com.vmware.vim.binding.cis.license.management.MyVMwareSyncContext;

import java.util.Calendar;

public class MyVMwareSyncContextImpl implements MyVMwareSyncContext {
   private String _username;
   private MyVMwareEntitlementAccountFolders[] _entitlementAccountFolders;
   private Calendar _syncFromDate;
   private Calendar _syncToDate;

   public MyVMwareSyncContextImpl() {
   }

   public MyVMwareSyncContextImpl(String username, MyVMwareEntitlementAccountFolders[] entitlementAccountFolders, Calendar syncFromDate, Calendar syncToDate) {
      _username = username;
      _entitlementAccountFolders = entitlementAccountFolders;
      _syncFromDate = syncFromDate;
      _syncToDate = syncToDate;
   }

   @Override
   public String getUsername() {
      return _username;
   }

   @Override
   public void setUsername(String username) {
      _username = username;
   }

   @Override
   public MyVMwareEntitlementAccountFolders[] getEntitlementAccountFolders() {
      return _entitlementAccountFolders;
   }

   @Override
   public void setEntitlementAccountFolders(MyVMwareEntitlementAccountFolders[] entitlementAccountFolders) {
      _entitlementAccountFolders = entitlementAccountFolders;
   }

   @Override
   public Calendar getSyncFromDate() {
      return _syncFromDate;
   }

   @Override
   public void setSyncFromDate(Calendar syncFromDate) {
      _syncFromDate = syncFromDate;
   }

   @Override
   public Calendar getSyncToDate() {
      return _syncToDate;
   }

   @Override
   public void setSyncToDate(Calendar syncToDate) {
      _syncToDate = syncToDate;
   }
}
