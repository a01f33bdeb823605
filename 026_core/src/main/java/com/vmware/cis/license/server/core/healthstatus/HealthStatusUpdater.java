/*
 * Contract for refreshing the stored health status from its source.
 */
package com.vmware.cis.license.server.core.healthstatus;

public interface HealthStatusUpdater {

   void updateHealthStatus();

}
