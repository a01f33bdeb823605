/*
 * Builds compliance watcher processes. Each call to create wraps the given configuration in a new
 * context factory and passes it to ProcessImpl, together with the process id and the first step
 * supplied at construction. The context factory returns a new ComplianceWatcherContext on every
 * call, so values that steps set in one context are not carried into another. All contexts from
 * one factory share the same configuration object, and every process it creates starts from the
 * same first step instance.
 */
package com.vmware.cis.license.subscription.managment.server.core.watcher;

import com.vmware.cis.license.subscription.managment.server.core.enforce.configuration.ComplianceWatcherProcessConfiguration;
import com.vmware.cis.license.subscription.managment.server.core.process.ProcessContextFactory;
import com.vmware.cis.license.subscription.managment.server.core.process.ProcessFactory;
import com.vmware.cis.license.subscription.managment.server.core.process.ProcessStep;
import com.vmware.cis.license.subscription.managment.server.core.process.impl.ProcessImpl;

/**
 * Compliance watcher factory.
 */
public class ComplianceWatcherProcessFactory implements
      ProcessFactory<ComplianceWatcherProcessConfiguration> {

   /**
    * Entry point of the step chain; the same instance is shared by every process this factory
    * creates.
    */
   private final ProcessStep<ComplianceWatcherContext> _complianceWatcherFirstStep;

   public ComplianceWatcherProcessFactory(
         ProcessStep<ComplianceWatcherContext> complianceWatcherFirstStep) {
      _complianceWatcherFirstStep = complianceWatcherFirstStep;
   }

   @Override
   public com.vmware.cis.license.subscription.managment.server.core.process.Process create(
         String processId,
         ComplianceWatcherProcessConfiguration complianceWatcherConfiguration) {
      ProcessContextFactory<ComplianceWatcherContext> processContextFactory =
            new ComplianceWatcherProcessContextFactory(complianceWatcherConfiguration);
      return new ProcessImpl<>(
            processId,
            processContextFactory,
            _complianceWatcherFirstStep);
   }

   private static class ComplianceWatcherProcessContextFactory implements
         ProcessContextFactory<ComplianceWatcherContext> {

      private final ComplianceWatcherProcessConfiguration _complianceWatcherProcessConfiguration;

      public ComplianceWatcherProcessContextFactory(
            ComplianceWatcherProcessConfiguration complianceWatcherProcessConfiguration) {
         _complianceWatcherProcessConfiguration =
               complianceWatcherProcessConfiguration;
      }

      @Override
      public ComplianceWatcherContext createProcessContext() {
         // A new context per call means the unsubscribe and subscription flags start each run at
         // their false defaults.
         return new ComplianceWatcherContext(_complianceWatcherProcessConfiguration);
      }

   }
}
