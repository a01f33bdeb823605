package com.vmware.cis.license.embedded.server.core.management.dao.licstorage;

import java.util.Date;

/**
 * Holds information about the last performed My VMware entitlement sync
 * operation.
 */
public class MyVMwareSyncInfoEntity {
   // Total amount of licenses added counter
   private final int _licensesAddedTotal;

   // Total amount of licenses updated counter
   private final int _licensesUpdatedTotal;

   // Total amount of licenses removed counter
   private final int _licensesRemovedTotal;

   // Inventory sync timestamp
   private final Date _inventorySyncTimestamp;

   // Sync context to make fresh sync/resume last failed one
   private final MyVMwareSyncContextEntity _myVMwareSyncContextEntity;

   /**
    * There are no setters, so recording a newer sync means building a new instance and storing it
    * again.
    */
   public MyVMwareSyncInfoEntity(int licensesAddedTotal, int licensesUpdatedTotal,
         int licensesRemovedTotal, Date inventorySyncTimestamp,
         MyVMwareSyncContextEntity myVMwareSyncContextEntity) {
      // Counters are plain ints with no range check; negative values are stored as given.
      _licensesAddedTotal = licensesAddedTotal;
      _licensesUpdatedTotal = licensesUpdatedTotal;
      _licensesRemovedTotal = licensesRemovedTotal;
      _inventorySyncTimestamp = inventorySyncTimestamp;
      // May be null; nothing here requires a context to be present.
      _myVMwareSyncContextEntity = myVMwareSyncContextEntity;
   }

   public int getLicensesAddedTotal() {
      return _licensesAddedTotal;
   }

   public int getLicensesUpdatedTotal() {
      return _licensesUpdatedTotal;
   }

   public int getLicensesRemovedTotal() {
      return _licensesRemovedTotal;
   }

   public Date getInventorySyncTimestamp() {
      return _inventorySyncTimestamp;
   }

   public MyVMwareSyncContextEntity getMyVMwareSyncContextEntity() {
      return _myVMwareSyncContextEntity;
   }
}
