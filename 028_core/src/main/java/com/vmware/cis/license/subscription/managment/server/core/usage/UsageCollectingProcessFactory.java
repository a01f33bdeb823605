/*
 * Builds usage collection processes. Each create call wraps one configuration in a context factory
 * and hands it to ProcessImpl together with the process id and the first step. Every process from
 * one factory starts at the same step instance, so step objects are shared between processes,
 * while each createProcessContext call makes a fresh context.
 */
package com.vmware.cis.license.subscription.managment.server.core.usage;

import com.vmware.cis.license.subscription.managment.server.core.enforce.configuration.UsageProcessConfiguration;
import com.vmware.cis.license.subscription.managment.server.core.process.Process;
import com.vmware.cis.license.subscription.managment.server.core.process.ProcessContextFactory;
import com.vmware.cis.license.subscription.managment.server.core.process.ProcessFactory;
import com.vmware.cis.license.subscription.managment.server.core.process.ProcessStep;
import com.vmware.cis.license.subscription.managment.server.core.process.impl.ProcessImpl;

public class UsageCollectingProcessFactory
   implements ProcessFactory<UsageProcessConfiguration> {

   private final ProcessStep<UsageProcessContext> _usageProcessFirstStep;

   public UsageCollectingProcessFactory(ProcessStep<UsageProcessContext> usageProcessFirstStep) {
      _usageProcessFirstStep = usageProcessFirstStep;
   }

   @Override
   public Process create(String usageProcessId,
      UsageProcessConfiguration usageProcessConfiguration) {

      ProcessContextFactory<UsageProcessContext> processContextFactory =
         new UsageProcessContextFactory(usageProcessConfiguration);

      return new ProcessImpl<>(usageProcessId, processContextFactory, _usageProcessFirstStep);
   }

   /**
    * Captures the configuration passed to create and puts that same object into each new
    * UsageProcessContext it builds.
    */
   private static class UsageProcessContextFactory
      implements ProcessContextFactory<UsageProcessContext> {

      private final UsageProcessConfiguration _usageProcessConfiguration;

      public UsageProcessContextFactory(UsageProcessConfiguration usageProcessConfiguration) {
         _usageProcessConfiguration = usageProcessConfiguration;
      }

      @Override
      public UsageProcessContext createProcessContext() {
         return new UsageProcessContext(_usageProcessConfiguration);
      }
   }
}
