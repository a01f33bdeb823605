/*
 * Removes the stored entitlement configuration as one process step by delegating the delete to the
 * injected configuration repository, without reading the process context. A repository failure is
 * rethrown as an ExecutionException that carries a message key, so the process treats it as a
 * failed step.
 */
package com.vmware.cis.license.subscription.managment.server.core.common;

import com.vmware.cis.license.subscription.managment.server.core.enforce.configuration.ConfigurationRepository;
import com.vmware.cis.license.subscription.managment.server.core.process.ProcessContext;
import com.vmware.cis.license.subscription.managment.server.core.process.ProcessStep;
import com.vmware.cis.license.subscription.managment.server.core.process.configuration.ProcessConfiguration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeleteEntitlementConfigurationStep extends ProcessStep<ProcessContext<? extends ProcessConfiguration>> {

   private static final Logger _logger = LoggerFactory.getLogger(DeleteEntitlementConfigurationStep.class);

   private final ConfigurationRepository _configurationRepository;


   public DeleteEntitlementConfigurationStep(ConfigurationRepository configurationRepository) {
      _configurationRepository = configurationRepository;
   }

   @Override
   public void execute(ProcessContext<? extends ProcessConfiguration> context) throws ExecutionException {
      _logger.info("Deleting entitlement configuration.");

      try {
         // The step keeps no state of its own, so running it again just calls the repository's
         // delete again.
         _configurationRepository.delete();
      } catch (ConfigurationRepository.ConfigurationRepositoryException e) {
         throw new ExecutionException(
               "Cannot delete subscription configuration",
               "com.vmware.cis.license.subscription.assignment.error.delete.configuration", e);
      }
   }
}
