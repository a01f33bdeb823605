package com.vmware.cis.license.server.core.reachability.service;

import com.vmware.cis.license.embedded.server.common.service.impl.TimerTaskImpl;
import com.vmware.cis.license.server.core.reachability.CommonServicesReachabilityChecker;

import java.util.Date;

/**
 * Connects the checker to the TimerTaskImpl base, which gets the task id and calls execute on each
 * tick with a timestamp.
 */
public class CommonServicesReachabilityCheckingTimerTaskImpl extends TimerTaskImpl{

   /** Task id */
   private final static String TASK_ID = "Common Services Reachability Checking task";

   /** Common services reachability checker */
   private CommonServicesReachabilityChecker _checker;

   /**
    * Create a checking task for common services reachability
    * 
    * @param checker common services reachability checker
    */
   public CommonServicesReachabilityCheckingTimerTaskImpl(CommonServicesReachabilityChecker checker) {
      super(TASK_ID);
      _checker = checker;
   }

   @Override
   protected boolean execute(Date timestamp) {
      return _checker.checkServicesReachability(timestamp);
   }
}
