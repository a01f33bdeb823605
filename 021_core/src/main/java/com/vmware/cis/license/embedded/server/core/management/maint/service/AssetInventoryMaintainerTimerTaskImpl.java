package com.vmware.cis.license.embedded.server.core.management.maint.service;

import com.vmware.cis.license.common.misc.InvalidationCallback;
import com.vmware.cis.license.common.misc.Util;
import com.vmware.cis.license.embedded.server.common.service.impl.TimerTaskImpl;
import com.vmware.cis.license.embedded.server.core.management.maint.AssetsInventoryMaintainer;

import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Maintenance task responsible for 1. initiating removal of unused licensing
 * information and for 2. invalidating the caches.
 */
public class AssetInventoryMaintainerTimerTaskImpl extends TimerTaskImpl {

   private static Log _log = LogFactory.getLog(
      AssetInventoryMaintainerTimerTaskImpl.class.getName());

   private static final String TASK_ID = "Asset Inventory Maintainer task";

   /** limit of retries in case of failure of previous attempt */
   private static final int MAX_RETRIES = 3;

   /**
    * Utility that knows which functions to be called for every performed
    * maintenance operation.
    */
   private final AssetsInventoryMaintainer _assetInventoryMaintainer;

   /**
    * Callbacks to be invoked on license data invalidation.
    */
   private final List<InvalidationCallback> _invalidationCallbacks;

   /**
    * Constructs AssetInventoryMaintainerTimerTaskImpl object.
    * @param assetInventoryMaintainer
    * @param invalidationCallbacks
    */
   public AssetInventoryMaintainerTimerTaskImpl(
                         AssetsInventoryMaintainer assetInventoryMaintainer,
                         List<InvalidationCallback> invalidationCallbacks) {
      super(TASK_ID);
      this._assetInventoryMaintainer = assetInventoryMaintainer;
      this._invalidationCallbacks = invalidationCallbacks;
   }

   /**
    * Initiates the maintenance operation
    * @return boolean value for success.
    */
   @Override
   protected boolean execute(Date timestamp) {
      // Invalidation runs even when every cleanup attempt failed, because cleanupAssetInventory
      // never throws. This method therefore always reports success.
      cleanupAssetInventory();
      invalidate();
      return true;
   }

   /** Cleanups the asset inventory */
   private void cleanupAssetInventory() {
      if (_log.isInfoEnabled()) {
         _log.info("About to perform maintenance of the asset inventory");
      }
      Exception error = null;
      // Up to MAX_RETRIES (3) attempts in total, with no pause between them; the first success
      // ends the loop.
      for (int i = 0; i < MAX_RETRIES; i++) {
         try {
            _assetInventoryMaintainer.cleanupAssetsInventory();
            // Clears an earlier attempt's error, so a success after a failure is logged as
            // completed.
            error = null;
            break;
         } catch (Exception e) {
            error = e;
         }
      }
      // Only the last failure is logged; earlier ones are dropped.
      if (error != null) {
         if (_log.isWarnEnabled()) {
            _log.warn("Maintanance of the asset inventory failed.", error);
         }
      } else {
         if (_log.isInfoEnabled()) {
            _log.info("Maintenance of the asset inventory completed successfully");
         }
      }

   }

   /** Invalidates the caches */
   private void invalidate() {
      if (Util.isNullOrEmpty(this._invalidationCallbacks)) {
         return;
      }
      for (InvalidationCallback callback : this._invalidationCallbacks) {
         // Exceptions from a callback are not caught here. One throwing callback skips the
         // remaining ones and ends this run.
         callback.invalidate();
      }
   }

}
