/*
 * Timer task that asks the shared enforcer to check for exceeded license limits on each run;
 * LicenseComplianceServiceImpl builds and schedules it.
 */
package com.vmware.cis.license.embedded.server.core.management.enforcement.service;

import com.vmware.cis.license.embedded.server.common.service.impl.TimerTaskImpl;
import com.vmware.cis.license.embedded.server.core.management.enforcement.LicenseComplianceEnforcer;

import java.util.Date;

/**
 * Lets the license compliance enforcer check for exceeded license limits.
 */
public class LicenseComplianceTimerTaskImpl extends TimerTaskImpl {

   private static final String TASK_ID = "License Compliance task";

   private LicenseComplianceEnforcer _licenseComplianceEnforcer;

   public LicenseComplianceTimerTaskImpl(LicenseComplianceEnforcer licenseComplianceEnforcer) {
      super(TASK_ID);
      _licenseComplianceEnforcer = licenseComplianceEnforcer;
   }

   @Override
   protected boolean execute(Date timestamp) {
      // The timestamp is ignored; any exception from the check propagates to TimerTaskImpl, and
      // otherwise the run returns true.
      _licenseComplianceEnforcer.checkForExceededLicenseLimits();
      return true;
   }

}
