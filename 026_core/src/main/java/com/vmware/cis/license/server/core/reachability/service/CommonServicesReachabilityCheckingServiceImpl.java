package com.vmware.cis.license.server.core.reachability.service;

import com.vmware.cis.license.embedded.server.common.service.impl.ServiceImpl;
import com.vmware.cis.license.server.core.reachability.CommonServicesReachabilityChecker;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Runs the checker on a background Timer between service start and stop.
 */
public class CommonServicesReachabilityCheckingServiceImpl extends ServiceImpl {

   /** Logger */
   private static Log _log = LogFactory.getLog(CommonServicesReachabilityCheckingServiceImpl.class.getName());

   /** Service Id */
   public static final String SERVICE_ID = "Common Services Reachability Checking Service";

   /** Default duration in milliseconds of interval between which checks run */
   private static final long DEFAULT_CHECKING_CYCLES_PERIOD_MS = 5L * 60L * 1000L; //5 minutes by default

   /** Default delay in milliseconds for a timer task to begin execution */
   private static final long DEFAULT_TASK_DELAY_MS = 0L;

   /** Common services reachability checker */
   private CommonServicesReachabilityChecker _reachabilityChecker;

   /** The timer that schedules the checking task */
   private Timer _checkingTaskScheduler;

   /** checking loop period */
   private long _checkingCyclesPeriodInMs = DEFAULT_CHECKING_CYCLES_PERIOD_MS;

   /** delay before the first checking loop execution */
   private long _taskDelayInMs = DEFAULT_TASK_DELAY_MS;

   public CommonServicesReachabilityCheckingServiceImpl(CommonServicesReachabilityChecker reachabilityChecker) {
      super(CommonServicesReachabilityCheckingServiceImpl.SERVICE_ID);
      _reachabilityChecker = reachabilityChecker;
   }

   /**
    * Set the loop execution period in seconds
    * 
    * @param checkingCyclesPeriodInSeconds checking loop period in seconds
    */
   public void setCheckingCyclesPeriod(long checkingCyclesPeriodInSeconds) {
      // Seconds become milliseconds: 300 gives 300000, the same as the 5 minute default.
      // Timer.schedule rejects a period of zero or less, so such a value fails at start.
      _checkingCyclesPeriodInMs = checkingCyclesPeriodInSeconds * 1000;
      if (_log.isInfoEnabled()) {
         _log.info("Property 'checkingCyclesPeriod' is set to " + checkingCyclesPeriodInSeconds);
      }
   }

   /**
    * Set the delay before the first loop execution in seconds
    * 
    * @param taskDelayInSeconds loop execution delay in seconds
    */
   public void setTaskDelay(long taskDelayInSeconds) {
      // Timer.schedule rejects a negative delay, so such a value fails at start.
      _taskDelayInMs = taskDelayInSeconds * 1000;
      if (_log.isInfoEnabled()) {
         _log.info("Property 'taskDelay' is set to " + taskDelayInSeconds);
      }
   }

   @Override
   protected void beforeStart() {
      // With no checker, no timer is created and beforeStop has nothing to cancel.
      if (_reachabilityChecker == null) {
         return;
      }

      TimerTask checkerTask = new CommonServicesReachabilityCheckingTimerTaskImpl(_reachabilityChecker);
      _checkingTaskScheduler = new Timer();
      // This is fixed-delay scheduling: a slow check pushes later runs back instead of bunching
      // them.
      _checkingTaskScheduler.schedule(checkerTask, _taskDelayInMs, _checkingCyclesPeriodInMs);
   }

   @Override
   protected void beforeStop() {
      if (_checkingTaskScheduler != null) {
         // Cancel stops future runs, but a check already running finishes. Clearing the field lets
         // a later start build a new Timer, since a cancelled Timer cannot schedule again.
         _checkingTaskScheduler.cancel();
         _checkingTaskScheduler = null;
      }
   }
}
