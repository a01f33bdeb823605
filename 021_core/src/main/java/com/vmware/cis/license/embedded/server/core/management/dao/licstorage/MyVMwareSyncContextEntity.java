/*
 * Immutable holder of a My VMware sync task's context: user name, per-entitlement-account folder
 * entities and the sync date window. Every field is final and set once in the constructor. The
 * array and Date objects are stored and returned by reference, not copied.
 */
package com.vmware.cis.license.embedded.server.core.management.dao.licstorage;

import java.util.Date;

/**
 * Contains current task sync context.
 */
public class MyVMwareSyncContextEntity {
   private final String _username;

   private final MyVMwareEntitlementAccountFoldersEntity[] _entitlementAccountFoldersEntities;

   private final Date _syncFromDate;

   private final Date _syncToDate;

   /**
    * Arguments are taken as given, with no null checks or check that syncFromDate precedes
    * syncToDate.
    */
   public MyVMwareSyncContextEntity(String username,
         MyVMwareEntitlementAccountFoldersEntity[] entitlementAccountFoldersEntities,
         Date syncFromDate, Date syncToDate) {
      _username = username;
      _entitlementAccountFoldersEntities = entitlementAccountFoldersEntities;
      _syncFromDate = syncFromDate;
      _syncToDate = syncToDate;
   }

   public String getUsername() {
      return _username;
   }

   public MyVMwareEntitlementAccountFoldersEntity[] getEntitlementAccountFoldersEntities() {
      return _entitlementAccountFoldersEntities;
   }

   public Date getSyncFromDate() {
      return _syncFromDate;
   }

   public Date getSyncToDate() {
      return _syncToDate;
   }
}
