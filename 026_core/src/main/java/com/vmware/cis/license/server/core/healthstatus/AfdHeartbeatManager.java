/*
 * Contract for starting and stopping the service's AFD heartbeat.
 */
package com.vmware.cis.license.server.core.healthstatus;

public interface AfdHeartbeatManager {

   void startHeartbeat();

   void stopHeartbeat();
}
