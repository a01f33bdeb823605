/*
 * Service that, on start, runs periodic health status refreshes and a one-time heartbeat start on
 * a single Timer. On stop it cancels both tasks and stops the heartbeat. The setters take seconds
 * and store milliseconds, and the values are read only in beforeStart, so setters must be called
 * before start to affect scheduling.
 */
package com.vmware.cis.license.server.core.healthstatus.service;

import com.vmware.cis.license.embedded.server.common.service.impl.ServiceImpl;
import com.vmware.cis.license.server.core.healthstatus.AfdHeartbeatManager;
import com.vmware.cis.license.server.core.healthstatus.HealthStatusUpdater;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HealthStatusUpdateServiceImpl extends ServiceImpl {

   private static Log _log = LogFactory.getLog(HealthStatusUpdateServiceImpl.class.getName());

   public static final String SERVICE_ID = "Health Status Update Service";

   /**
    * Two minutes: 2 * 60 * 1000 = 120000 ms, the same as setUpdateCyclesPeriod(120).
    */
   private static final long DEFAULT_UPDATE_CYCLES_PERIOD_MS = 2 * 60 * 1000L;
   private static final long DEFAULT_TASK_DELAY_MS = 0;

   private final HealthStatusUpdater _healthStatusUpdater;
   private final AfdHeartbeatManager _afdHeartbeatManager;

   private Timer _taskScheduler;
   private long _updateCyclesPeriodInMs = DEFAULT_UPDATE_CYCLES_PERIOD_MS;
   private long _taskDelayInMs = DEFAULT_TASK_DELAY_MS;
   private long _heartbeatTaskDelayInMs = 10 * 1000L;

   public HealthStatusUpdateServiceImpl(HealthStatusUpdater healthStatusUpdater,
         AfdHeartbeatManager afdHeartbeatManager) {
      super(SERVICE_ID);
      _healthStatusUpdater = healthStatusUpdater;
      _afdHeartbeatManager = afdHeartbeatManager;
   }

   public void setUpdateCyclesPeriod(long updateCyclesPeriodInSeconds) {
      // Zero or negative seconds give a period that Timer.schedule rejects with
      // IllegalArgumentException when the service starts.
      _updateCyclesPeriodInMs = updateCyclesPeriodInSeconds * 1000L;
      if (_log.isInfoEnabled()) {
         _log.info("Property 'updateCyclesPeriod' is set to " + updateCyclesPeriodInSeconds);
      }
   }

   public void setTaskDelay(long taskDelayInSeconds) {
      _taskDelayInMs = taskDelayInSeconds * 1000L;
      if (_log.isInfoEnabled()) {
         _log.info("Property 'taskDelay' is set to " + taskDelayInSeconds);
      }
   }

   public void setHeartbeatTaskDelay(long heartbeatTaskDelayInSeconds) {
      _heartbeatTaskDelayInMs = heartbeatTaskDelayInSeconds * 1000L;
   }

   @Override
   protected void beforeStart() {
      // A new Timer on each start, because a cancelled Timer cannot schedule again.
      _taskScheduler = new Timer();
      TimerTask updatingTask = new HealthStatusUpdateTimerTaskImpl(_healthStatusUpdater);
      // Repeats with fixed delay; the first run comes after _taskDelayInMs, which is 0 by default,
      // so it runs immediately.
      _taskScheduler.schedule(updatingTask, _taskDelayInMs, _updateCyclesPeriodInMs);
      TimerTask afdHeartbeatTask = new AfdHeartbeatTimerTaskimpl(_afdHeartbeatManager);
      // No period: the heartbeat task runs once, 10 s after start by default.
      _taskScheduler.schedule(afdHeartbeatTask, _heartbeatTaskDelayInMs);
   }

   @Override
   protected void beforeStop() {
      if (_taskScheduler != null) {
         // cancel drops pending runs but lets a task that is already running finish.
         _taskScheduler.cancel();
         _taskScheduler = null;
      }
      _afdHeartbeatManager.stopHeartbeat();
   }
}
