package com.vmware.cis.license.server.core.reachability;

import java.util.Date;

/**
 * Run on each tick of the checking timer task, which passes its timestamp.
 */
public interface CommonServicesReachabilityChecker {
   /**
    * Check common services reachability.
    * 
    * @param timestamp current timestamp
    * @return true when the check has run
    */
   boolean checkServicesReachability(Date timestamp);
}
