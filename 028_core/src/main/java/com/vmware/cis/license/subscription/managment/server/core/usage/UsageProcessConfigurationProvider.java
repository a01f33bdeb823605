/*
 * Supplies the usage process configuration by reading the whole configuration from the repository
 * again on every get call.
 */
package com.vmware.cis.license.subscription.managment.server.core.usage;

import com.vmware.cis.license.subscription.managment.server.core.enforce.configuration.ConfigurationRepository;
import com.vmware.cis.license.subscription.managment.server.core.enforce.configuration.UsageProcessConfiguration;
import com.vmware.cis.license.subscription.managment.server.core.process.ProcessConfigurationProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UsageProcessConfigurationProvider
   implements ProcessConfigurationProvider<UsageProcessConfiguration> {

   private static final Logger _log = LoggerFactory.getLogger(UsageProcessConfiguration.class);

   private final ConfigurationRepository _repository;

   public UsageProcessConfigurationProvider(ConfigurationRepository repository) {
      _repository = repository;
   }

   @Override
   public UsageProcessConfiguration get() {
      try {
         return _repository.read().getUsageProcessConfiguration();
      } catch (ConfigurationRepository.ConfigurationRepositoryException e) {
         _log.error("Error reading usage process configuration", e);

         // A repository failure is logged and turned into null, so callers must treat null as no
         // configuration available rather than expect an exception.
         return null;
      }
   }
}
