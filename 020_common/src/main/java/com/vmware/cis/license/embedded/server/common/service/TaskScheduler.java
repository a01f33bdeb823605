/*
 * Contract for running one task repeatedly, with a cycle period and a retry period in
 * milliseconds, and for stopping it.
 */
package com.vmware.cis.license.embedded.server.common.service;

public interface TaskScheduler {
    void scheduleAtFixedRate(Task task, long cyclesPeriod, long retryPeriod);

    void cancel();
}
