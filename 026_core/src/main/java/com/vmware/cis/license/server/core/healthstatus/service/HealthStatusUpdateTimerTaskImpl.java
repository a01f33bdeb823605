/*
 * Timer task that refreshes the health status through HealthStatusUpdater on each run;
 * HealthStatusUpdateServiceImpl schedules it repeatedly.
 */
package com.vmware.cis.license.server.core.healthstatus.service;

import com.vmware.cis.license.embedded.server.common.service.impl.TimerTaskImpl;
import com.vmware.cis.license.server.core.healthstatus.HealthStatusUpdater;

import java.util.Date;

public class HealthStatusUpdateTimerTaskImpl extends TimerTaskImpl {

   private static final String TASK_ID = "Health Status Update";

   private HealthStatusUpdater _healthStatusUpdater;

   public HealthStatusUpdateTimerTaskImpl(HealthStatusUpdater healthStatusUpdater) {
      super(TASK_ID);
      _healthStatusUpdater = healthStatusUpdater;
   }

   @Override
   protected boolean execute(Date timestamp) {
      // Reports true after every refresh; an exception from the updater propagates out of execute.
      _healthStatusUpdater.updateHealthStatus();
      return true;
   }

}
