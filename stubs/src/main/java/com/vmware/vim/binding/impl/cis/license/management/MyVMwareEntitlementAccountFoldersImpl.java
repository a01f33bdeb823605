// Stand-in for the licence API binding data object class com.vmware.vim.binding.impl.cis.license.management.MyVMwareEntitlementAccountFoldersImpl (outside code).
package com.vmware.vim.binding.impl.cis.license.management;

import com.vmware.vim.binding.cis.license.management.MyVMwareEntitlementAccountFolders;

public class MyVMwareEntitlementAccountFoldersImpl implements MyVMwareEntitlementAccountFolders {
   private String _eaNumber;
   private String _eaName;
   private String[] _folderIds;

   public MyVMwareEntitlementAccountFoldersImpl() {
   }

   public MyVMwareEntitlementAccountFoldersImpl(String eaNumber, String eaName, String[] folderIds) {
      _eaNumber = eaNumber;
      _eaName = eaName;
      _folderIds = folderIds;
   }

   @Override
   public String getEaNumber() {
      return _eaNumber;
   }

   @Override
   public void setEaNumber(String eaNumber) {
      _eaNumber = eaNumber;
   }

   @Override
   public String getEaName() {
      return _eaName;
   }

   @Override
   public void setEaName(String eaName) {
      _eaName = eaName;
   }

   @Override
   public String[] getFolderIds() {
      return _folderIds;
   }

   @Override
   public void setFolderIds(String[] folderIds) {
      _folderIds = folderIds;
   }
}
