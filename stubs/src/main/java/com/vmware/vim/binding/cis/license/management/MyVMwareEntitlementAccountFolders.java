// Stand-in for the licence API binding data object com.vmware.vim.binding.cis.license.management.MyVMwareEntitlementAccountFolders (outside code).
package com.vmware.vim.binding.cis.license.management;

import com.vmware.vim.binding.vmodl.DynamicData;

public interface MyVMwareEntitlementAccountFolders extends DynamicData {
   String getEaNumber();

   void setEaNumber(String eaNumber);

   String getEaName();

   void setEaName(String eaName);

   String[] getFolderIds();

   void setFolderIds(String[] folderIds);
}
