package com.vmware.cis.license.embedded.server.core.management.dao.licstorage;

/**
 * Class represents folder ids associated with entitlement account
 */
public class MyVMwareEntitlementAccountFoldersEntity {
   // entitlement account number
   private final String _eaNumber;

   private final String _eaName;

   // entitlement account folder ids
   private final String[] _folderIds;

   public MyVMwareEntitlementAccountFoldersEntity(String eaNumber, String eaName,
         String[] folderIds) {
      _eaNumber = eaNumber;
      _eaName = eaName;
      // Fields are final, but the array is shared with the caller, so its contents can still
      // change.
      _folderIds = folderIds;
   }

   public String getEaNumber() {
      return this._eaNumber;
   }

   public String getEaName() {
      return this._eaName;
   }

   public String[] getFolderIds() {
      return _folderIds;
   }
}
