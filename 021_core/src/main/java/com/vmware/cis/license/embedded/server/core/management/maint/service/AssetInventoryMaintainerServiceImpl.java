package com.vmware.cis.license.embedded.server.core.management.maint.service;

import com.vmware.cis.license.common.misc.InvalidationCallback;
import com.vmware.cis.license.embedded.server.common.service.Service;
import com.vmware.cis.license.embedded.server.common.service.impl.ServiceImpl;
import com.vmware.cis.license.embedded.server.core.management.maint.AssetsInventoryMaintainer;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class manages {@link AssetsInventoryMaintainer} and is responsible for
 * performing maintenance cycles at constant periods of time.
 */
public class AssetInventoryMaintainerServiceImpl extends ServiceImpl implements Service {

   private static Log _log = LogFactory.getLog(
      AssetInventoryMaintainerServiceImpl.class.getName());

   public static final String NAME = "Asset Inventory Maintainer Service";

   /** default period of time between maintenance cycles */
   private static final long DEFAULT_MAINTAIN_CYCLES_PERIOD_MS = 20 * 60 * 1000; // 20 minutes

   /** timer responsible for scheduling maintenance cycles */
   private Timer _maintainTaskScheduler;

   /** period of time between maintenance cycles */
   private long _maintainCyclesPeriodInMs = DEFAULT_MAINTAIN_CYCLES_PERIOD_MS;

   /**
    * Level of abstraction that knows which functions to be invoked based on
    * the calls from the maintenance task
    */
   private AssetsInventoryMaintainer _assetInventoryMaintainer;

   /**
    * Callbacks to be invoked on license data invalidation.
    */
   private List<InvalidationCallback> _invalidationCallbacks;

   public AssetInventoryMaintainerServiceImpl() {
      super(NAME);
   }

   /**
    * Sets amount of time between two consequent maintenance cycles
    * @param maintainCyclesPeriodInSeconds
    */
   public void setMaintainCyclesPeriod (long maintainCyclesPeriodInSeconds) {
      // The input is in seconds and is stored in milliseconds; for example, 600 becomes 600000. It
      // only applies the next time beforeStart runs. Zero or a negative value makes Timer.schedule
      // throw IllegalArgumentException at start.
      this._maintainCyclesPeriodInMs = maintainCyclesPeriodInSeconds * 1000;
      if (_log.isInfoEnabled()) {
         _log.info("Property 'maintainCyclesPeriod' is set to "
               + this._maintainCyclesPeriodInMs);
      }
   }

   /**
    * Sets the object responsible for removing unused licensing information.
    * @param assetInventoryMaintainer
    */
   public void setAssetsInventoryMaintainer(
                        AssetsInventoryMaintainer assetInventoryMaintainer) {
      this._assetInventoryMaintainer = assetInventoryMaintainer;
   }

   /**
    * Sets callbacks which will be invoked after each maintenance cycle.
    * @param invalidationCallbacks - given invalidation callbacks.
    */
   public void setInvalidationCallbacks(List<InvalidationCallback> invalidationCallbacks) {
      this._invalidationCallbacks = invalidationCallbacks;
   }

   /**
    * Schedules the periodic maintenance task, if an asset inventory maintainer is set.
    */
   @Override
   protected void beforeStart() {
      TimerTask maintainTask;
      // Without a maintainer no timer is created, and beforeStop then has nothing to cancel.
      if (this._assetInventoryMaintainer == null) {
         return;
      }
      // The callbacks list may be null; the task skips invalidation in that case.
      maintainTask = new AssetInventoryMaintainerTimerTaskImpl(
                             _assetInventoryMaintainer, _invalidationCallbacks);
      // A fresh Timer is created on every start, because a cancelled Timer cannot schedule again.
      _maintainTaskScheduler = new Timer();
      // A delay of 0 runs the first cycle at once. Later cycles use fixed delay, so a slow run
      // pushes the following ones back.
      _maintainTaskScheduler.schedule(
                             maintainTask, 0, _maintainCyclesPeriodInMs);
   }

   /**
    * Cancels the scheduled maintenance task.
    */
   @Override
   protected void beforeStop() {
      if (_maintainTaskScheduler != null) {
         // Cancel stops future runs, but a run already in progress finishes. Clearing the field
         // keeps a repeated stop harmless.
         _maintainTaskScheduler.cancel();
         _maintainTaskScheduler = null;
      }
   }
}
