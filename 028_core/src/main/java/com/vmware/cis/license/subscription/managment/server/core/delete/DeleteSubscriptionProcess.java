/*
 * Starts the subscription-deletion process, a chain that begins at the injected first ProcessStep
 * and is run through GenericProcessBuilder and ProcessRunner. Each call creates a new
 * SubscriptionProcessContext from the shared configuration, so runs share the configuration and
 * the first step but no context. The async variant also gives the builder both executor services
 * and a progress reporter, and returns the runner's Future. deleteSubscription sets none of these
 * and drops whatever runProcess returns.
 */
package com.vmware.cis.license.subscription.managment.server.core.delete;

import com.vmware.cis.license.subscription.managment.server.core.common.SubscriptionProcessContext;
import com.vmware.cis.license.subscription.managment.server.core.process.Process;
import com.vmware.cis.license.subscription.managment.server.core.process.ProcessContext;
import com.vmware.cis.license.subscription.managment.server.core.process.ProcessProgressReporter;
import com.vmware.cis.license.subscription.managment.server.core.process.ProcessStep;
import com.vmware.cis.license.subscription.managment.server.core.process.configuration.ProcessConfiguration;
import com.vmware.cis.license.subscription.managment.server.core.process.impl.GenericProcessBuilder;
import com.vmware.cis.license.subscription.managment.server.core.process.impl.ProcessRunner;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;

public class DeleteSubscriptionProcess {

    private final ProcessConfiguration _processConfiguration;
    private final ScheduledExecutorService _processScheduledExecutorService;
    private final ExecutorService _timeoutProcessWrapperExecutorService;
    /**
     * The same step instance starts every run, so any state it holds is shared between runs.
     */
    private final ProcessStep<ProcessContext<? extends ProcessConfiguration>> _firstDeleteSubscriptionProcessStep;

    /**
     * Package-private, so instances come from code in this package.
     */
    DeleteSubscriptionProcess(
        ProcessConfiguration processConfiguration,
        ScheduledExecutorService processScheduledExecutorService,
        ExecutorService timeoutProcessWrapperExecutorService,
        ProcessStep<ProcessContext<? extends ProcessConfiguration>> firstDeleteSubscriptionProcessStep
    ) {
        _processConfiguration = processConfiguration;
        _processScheduledExecutorService = processScheduledExecutorService;
        _timeoutProcessWrapperExecutorService = timeoutProcessWrapperExecutorService;
        _firstDeleteSubscriptionProcessStep = firstDeleteSubscriptionProcessStep;
    }

    public Future<Process.Result> deleteSubscriptionAsync(
            ProcessProgressReporter<Void> processProgressReporter
    ) {
        // A fresh context per call, so no context state carries over from an earlier deletion run.
        ProcessContext<ProcessConfiguration> deleteSubscriptionProcessContext = new SubscriptionProcessContext(_processConfiguration);
        // The id "delete-subscription-async" tells this run apart from the synchronous
        // "delete-subscription" run.
        ProcessRunner<ProcessConfiguration> deleteSubscriptionProcess = GenericProcessBuilder
                .withId("delete-subscription-async")
                .withStart(_firstDeleteSubscriptionProcessStep)
                .withContext(deleteSubscriptionProcessContext)
                .withProcessScheduledExecutorService(_processScheduledExecutorService)
                .withTimeoutProcessWrapperExecutorService(_timeoutProcessWrapperExecutorService)
                .withProcessProgressReporter(processProgressReporter)
                .build();

        // The Future from runProcess is the only way the caller receives the Process.Result.
        return deleteSubscriptionProcess.runProcess();
    }

    public void deleteSubscription() {
        ProcessContext<ProcessConfiguration> deleteSubscriptionProcessContext =
                new SubscriptionProcessContext(_processConfiguration);
        // No executors or progress reporter are given, so the builder falls back to whatever it
        // uses when they are unset.
        ProcessRunner<ProcessConfiguration> deleteSubscriptionProcess = GenericProcessBuilder
                .withId("delete-subscription")
                .withStart(_firstDeleteSubscriptionProcessStep)
                .withContext(deleteSubscriptionProcessContext)
                .build();

        // The value of runProcess is discarded, so the caller gets no Process.Result from this
        // method.
        deleteSubscriptionProcess.runProcess();
    }
}
