/*
 * Parses the context's new subscription configuration string with the injected serializer, runs
 * its validate check, and stores the parsed result back on the context. Any failure in these steps
 * ends the process with one terminal exception.
 */
package com.vmware.cis.license.subscription.managment.server.core.enforce;

import com.vmware.cis.license.subscription.managment.server.core.enforce.configuration.SubscriptionConfiguration;
import com.vmware.cis.license.subscription.managment.server.core.process.ProcessStep;

import java.io.IOException;

class ValidateConfigurationStep extends ProcessStep<EntitlementEnforcementContext> {

   private final SubscriptionConfiguration.Serializer _serializer;

   ValidateConfigurationStep(SubscriptionConfiguration.Serializer serializer) {
      _serializer = serializer;
   }

   @Override
   public void execute(EntitlementEnforcementContext context)
      throws ProcessStep.ExecutionException,
             ProcessStep.TerminalException
   {
      try {
         final String newConfigurationString =
            context.getNewSubscriptionConfigurationString();
         SubscriptionConfiguration parsedConfiguration =
            parse(newConfigurationString);
         parsedConfiguration.validate();
         // This runs only after validate returns, so the context never receives a configuration
         // that failed parsing or validation.
         context.setNewSubscriptionConfiguration(parsedConfiguration);
      } catch (Exception e) {
         throw new ProcessStep.TerminalException(
            "The entitlement configuration is invalid",
            "com.vmware.cis.license.subscription.assignment.error.invalid_entitlement_configuration", e);
      }
   }

   private SubscriptionConfiguration parse(final String configurationString)
      throws IOException
   {
      return _serializer.fromString(configurationString);
   }
}
