/*
 * Timer task that starts the AFD heartbeat each time it runs; HealthStatusUpdateServiceImpl
 * schedules it once, after the heartbeat delay.
 */
package com.vmware.cis.license.server.core.healthstatus.service;

import com.vmware.cis.license.embedded.server.common.service.impl.TimerTaskImpl;
import com.vmware.cis.license.server.core.healthstatus.AfdHeartbeatManager;

import java.util.Date;

public class AfdHeartbeatTimerTaskimpl extends TimerTaskImpl {

   private static final String TASK_ID = "Afd Heartbeat";

   private final AfdHeartbeatManager _afdHeartbeatManager;

   public AfdHeartbeatTimerTaskimpl(AfdHeartbeatManager afdHeartbeatManager) {
      super(TASK_ID);
      _afdHeartbeatManager = afdHeartbeatManager;
   }

   @Override
   protected boolean execute(Date timestamp) {
      // Reports true after starting; an exception from the manager propagates out of execute
      // instead.
      _afdHeartbeatManager.startHeartbeat();
      return true;
   }
}
