/*
 * Runs the license compliance check on a background java.util.Timer while the service is up. The
 * setters turn configured seconds into milliseconds and store the enforcer. beforeStart then
 * builds a timer that runs a LicenseComplianceTimerTaskImpl after the delay and again after each
 * period, and beforeStop cancels it. Setters called after start do not change a timer that is
 * already scheduled.
 */
package com.vmware.cis.license.embedded.server.core.management.enforcement.service;

import com.vmware.cis.license.embedded.server.common.service.Service;
import com.vmware.cis.license.embedded.server.common.service.impl.ServiceImpl;
import com.vmware.cis.license.embedded.server.core.management.enforcement.LicenseComplianceEnforcer;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Handles the periodic checking for exceeded license limits.
 */
public class LicenseComplianceServiceImpl extends ServiceImpl implements Service {

   /**
    * The name of the service.
    */
   public static final String NAME = "License Compliance Service";

   private static Log _log = LogFactory.getLog(LicenseComplianceServiceImpl.class.getName());

   /**
    * 20 minutes, that is 20 * 60 * 1000 = 1,200,000 ms between checks, unless
    * setCheckingCyclesPeriod overrides it.
    */
   private static final long DEFAULT_CHECKING_CYCLES_PERIOD_MS = 20L * 60L * 1000L;
   private static final long DEFAULT_TASK_DELAY_MS = 0L;

   private Timer _checkingTaskScheduler;
   private long _checkingCyclesPeriodInMs = DEFAULT_CHECKING_CYCLES_PERIOD_MS;
   private LicenseComplianceEnforcer _licenseComplianceEnforcer;
   private long _taskDelayInMs = DEFAULT_TASK_DELAY_MS;

   /**
    * Creates an instance of the service.
    */
   public LicenseComplianceServiceImpl() {
      super(NAME);
   }


   /**
    * Sets the period (in seconds) between two validation checks
    */
   public void setCheckingCyclesPeriod(long checkingCyclesPeriodInSeconds) {
      // Seconds become milliseconds, e.g. 600 becomes 600,000; zero or a negative value makes the
      // later Timer.schedule call throw IllegalArgumentException.
      _checkingCyclesPeriodInMs = checkingCyclesPeriodInSeconds * 1000L;
      if (_log.isInfoEnabled()) {
         _log.info("Property 'checkingCyclesPeriod' is set to "
                  + checkingCyclesPeriodInSeconds);
      }
   }


   /**
    * Sets the delay (in seconds) of the first validation task (after the service is started).
    */
   public void setTaskDelay(long taskDelayInSeconds) {
      // Seconds become milliseconds; a negative delay makes Timer.schedule throw
      // IllegalArgumentException at start.
      _taskDelayInMs = taskDelayInSeconds * 1000L;
      if (_log.isInfoEnabled()) {
         _log.info("Property 'taskDelay' is set to "
               + taskDelayInSeconds);
      }
   }


   public void setLicenseComplianceEnforcer(LicenseComplianceEnforcer licenseComplianceEnforcer) {
      _licenseComplianceEnforcer = licenseComplianceEnforcer;
   }


   @Override
   protected void beforeStart() {
      // Without an enforcer no timer is created, and beforeStop then finds a null scheduler and
      // does nothing.
      if (_licenseComplianceEnforcer == null) {
         return;
      }

      _checkingTaskScheduler = new Timer();
      TimerTask checkerTask = new LicenseComplianceTimerTaskImpl(_licenseComplianceEnforcer);
      // Fixed-delay scheduling: each run is timed from the actual start of the run before it, so a
      // late run pushes later ones back and does not trigger catch-up runs.
      _checkingTaskScheduler.schedule(checkerTask, _taskDelayInMs, _checkingCyclesPeriodInMs);
   }


   @Override
   protected void beforeStop() {
      if (_checkingTaskScheduler != null) {
         // A cancelled Timer cannot schedule again, so the field is cleared and the next
         // beforeStart creates a fresh one.
         _checkingTaskScheduler.cancel();
         _checkingTaskScheduler = null;
      }
   }

}
