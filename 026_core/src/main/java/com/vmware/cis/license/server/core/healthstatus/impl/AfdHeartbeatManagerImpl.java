/*
 * Starts and stops the heartbeat through an AFD client under a fixed service name. Each call asks
 * the factory for its own client, so start and stop need not share a client instance.
 */
package com.vmware.cis.license.server.core.healthstatus.impl;

import com.vmware.af.VmAfClient;
import com.vmware.cis.license.server.common.afd.AfdClientFactory;
import com.vmware.cis.license.server.core.healthstatus.AfdHeartbeatManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AfdHeartbeatManagerImpl implements AfdHeartbeatManager {

   private static final String SERVICE_NAME = "License Service";
   private static final int PORT = 0;

   private static final Log _log = LogFactory.getLog(AfdHeartbeatManagerImpl.class);

   private final AfdClientFactory _afdClientFactory;

   public AfdHeartbeatManagerImpl(AfdClientFactory afdClientFactory) {
      _afdClientFactory = afdClientFactory;
   }

   @Override
   public void startHeartbeat() {
      VmAfClient afdClient = _afdClientFactory.createAfdClient();
      // The heartbeat is registered under SERVICE_NAME with PORT passed as given, and the same
      // name appears in the log lines.
      afdClient.startHeartbeat(SERVICE_NAME, PORT);
      _log.info("Started heartbeat for " + SERVICE_NAME);
   }

   @Override
   public void stopHeartbeat() {
      VmAfClient afdClient = _afdClientFactory.createAfdClient();
      afdClient.stopHeartbeat();
      _log.info("Stopped heartbeat for " + SERVICE_NAME);
   }
}
