package com.vmware.cis.license.subscription.managment.server.core.enforce;

import com.vmware.cis.license.subscription.managment.server.core.enforce.configuration.ConfigurationRepository;
import com.vmware.cis.license.subscription.managment.server.core.enforce.configuration.SubscriptionConfiguration;
import com.vmware.cis.license.subscription.managment.server.core.process.ProcessStep;

/**
 * {@link ProcessStep Process step} that replaces the current configuration
 * with the one that is applied.
 */
class ReplaceConfigurationStep extends ProcessStep<EntitlementEnforcementContext> {

   private final ConfigurationRepository _configurationRepository;

   ReplaceConfigurationStep(ConfigurationRepository configurationRepository) {
      _configurationRepository = configurationRepository;
   }

   /**
    * Persists the applied configuration.
    *
    * @throws ExecutionException
    *            throws if the configuration cannot be read or persisted
    */
   @Override
   public void execute(EntitlementEnforcementContext context) throws ExecutionException,
         TerminalException {
      try {
         // The current configuration must be read before the write replaces it. It is kept for
         // NotifyListenersStep to report the old and new versions.
         SubscriptionConfiguration oldSubscriptionConfiguration = _configurationRepository.read();

         context.setOldSubscriptionConfiguration(oldSubscriptionConfiguration);
         // The raw string is stored, not the parsed SubscriptionConfiguration.
         _configurationRepository.write(context.getNewSubscriptionConfigurationString());
      } catch (ConfigurationRepository.ConfigurationRepositoryException e) {
         // A failed read and a failed write give the same error. If the read fails, nothing is
         // written.
         throw new ExecutionException("Cannot store subscription configuration",
               "com.vmware.cis.license.subscription.assignment.error.store.configuration", e);
      }
   }
}
