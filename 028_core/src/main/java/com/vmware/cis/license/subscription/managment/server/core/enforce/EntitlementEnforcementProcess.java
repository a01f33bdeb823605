package com.vmware.cis.license.subscription.managment.server.core.enforce;

import com.vmware.cis.license.subscription.managment.server.core.process.ProcessProgressReporter;
import com.vmware.cis.license.subscription.managment.server.core.process.ProcessStep;
import com.vmware.cis.license.subscription.managment.server.core.process.configuration.ProcessConfiguration;
import com.vmware.cis.license.subscription.managment.server.core.process.impl.GenericProcessBuilder;
import com.vmware.cis.license.subscription.managment.server.core.process.impl.ProcessRunner;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;

/**
 * This is the entry point for the entitlement enforcement process that
 * consists of a set of steps for detecting changes in subscription
 * configuration and applying it.
 */
public class EntitlementEnforcementProcess {

   private final ProcessConfiguration _processConfiguration;
   private final ScheduledExecutorService _processScheduledExecutorService;
   private final ExecutorService _timeoutProcessWrapperExecutorService;

   /**
    * Both apply methods pass this value to the builder as is, so it has to be set before either of
    * them is called.
    */
   private ProcessStep<EntitlementEnforcementContext> _processStart;

   EntitlementEnforcementProcess(ProcessConfiguration processConfiguration,
         ScheduledExecutorService processScheduledExecutorService,
         ExecutorService timeoutProcessWrapperExecutorService) {
      _processConfiguration = processConfiguration;
      _processScheduledExecutorService = processScheduledExecutorService;
      _timeoutProcessWrapperExecutorService = timeoutProcessWrapperExecutorService;
   }

   /**
    * Sets the first {@link ProcessStep step} of the process.
    *
    * @param processStart
    *           the new first step
    */
   public void setProcessStart(ProcessStep<EntitlementEnforcementContext> processStart) {
      _processStart = processStart;
   }

   /**
    * Asynchronously queues the entitlement enforcement process to be run.
    *
    * @param subscriptionConfiguration
    *           the applied subscription configuration
    * @param progressReporter
    *           progress reporter used to track the progress of the enforcement
    * @return execution status, i.e. a future
    *         {@link com.vmware.cis.license.subscription.managment.server.core.process.Process.Result
    *         Result}
    */
   public Future<com.vmware.cis.license.subscription.managment.server.core.process.Process.Result> applyConfigurationAsync(
         String subscriptionConfiguration, ProcessProgressReporter<Void> progressReporter) {
      // Listener notification is enabled only on this asynchronous path.
      EntitlementEnforcementContext context = new EntitlementEnforcementContext(
            _processConfiguration, subscriptionConfiguration, true);

      // Each call builds its own context and runner, so concurrent runs never share step data.
      ProcessRunner<ProcessConfiguration> process = GenericProcessBuilder
            .withId("apply-configuration-async").withStart(_processStart).withContext(context)
            .withProcessScheduledExecutorService(_processScheduledExecutorService)
            .withTimeoutProcessWrapperExecutorService(_timeoutProcessWrapperExecutorService)
            .withProcessProgressReporter(progressReporter).build();

      return process.runProcess();
   }

   /**
    * Synchronously queues the entitlement enforcement process to be run.
    *
    * @param subscriptionConfiguration
    *           the applied subscription configuration
    */
   public void applyConfiguration(String subscriptionConfiguration) {
      EntitlementEnforcementContext context = new EntitlementEnforcementContext(
            _processConfiguration, subscriptionConfiguration, false);

      // No executors or progress reporter are given here, unlike the asynchronous path. The
      // context disables listener notification.
      ProcessRunner<ProcessConfiguration> process = GenericProcessBuilder
            .withId("apply-configuration").withStart(_processStart).withContext(context).build();

      // The value returned by runProcess is ignored, so the caller gets no result or error from
      // this run.
      process.runProcess();
   }

}
