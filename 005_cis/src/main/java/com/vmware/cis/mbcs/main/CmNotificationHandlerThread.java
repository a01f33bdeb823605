/*
 * Daemon thread that, for the life of the process, fetches the RabbitMQ broker URI list from the
 * Main singleton and passes it to HostManager, which reconfigures hosts only when the list has
 * changed. Each round makes up to two attempts and logs in to LS again after a failed one. It then
 * sleeps for the polling interval.
 */
package com.vmware.cis.mbcs.main;

import java.net.URI;
import java.util.ArrayList;

import org.apache.log4j.Logger;

public class CmNotificationHandlerThread extends Thread {
    boolean notificationRcvd = false;

    private static final Logger _logger = Logger.getLogger(CmNotificationHandlerThread.class);
    private long _pollingIntervalInMs;

    CmNotificationHandlerThread(long pollingIntervalMs) {
        _pollingIntervalInMs = pollingIntervalMs;

        // As a daemon, the endless loop does not keep the JVM alive at shutdown.
        this.setDaemon(true);
    }

    @Override
    public void run() {
        do {
            int maxTries = 2;
            // With maxTries 2, failing twice skips this round; the next lookup comes after the
            // sleep.
            for (int i = 0; i < maxTries; i++) {
                try {
                    ArrayList<URI> uriList = Main.getInstance().lookupRabbitMqUri();
                    HostManager.getInstance().updateServiceList(uriList);
                    break;
                } catch (Exception ex) {
                    _logger.error("Got exception in looking up RabbitMQ services", ex);
                    _logger.info("Re-logon to LS and try again ...");
                    Main.getInstance().loginLs();
                }
            }

            _logger.info("Sleeping for " + _pollingIntervalInMs + "ms ");
            try {
                Thread.sleep(_pollingIntervalInMs);

            } catch (InterruptedException ie) {
                _logger.error("The URI Poller thread is Interrupted", ie);
            }
            _logger.info("Waking Up will check the AMQP endpoints are updated now....");
        } while (true);

    }

}
