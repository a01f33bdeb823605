/*
 * Supplies the compliance watcher process configuration by reading the subscription configuration
 * from the repository and taking its compliance watcher part. When the read throws, or returns the
 * EMPTY subscription configuration, the shared default configuration instance is returned instead,
 * so the watcher can still start.
 */
package com.vmware.cis.license.subscription.managment.server.core.watcher;

import com.vmware.cis.license.subscription.managment.server.core.enforce.configuration.ComplianceWatcherProcessConfiguration;
import com.vmware.cis.license.subscription.managment.server.core.enforce.configuration.ConfigurationRepository;
import com.vmware.cis.license.subscription.managment.server.core.enforce.configuration.DefaultComplianceWatcherProcessConfiguration;
import com.vmware.cis.license.subscription.managment.server.core.enforce.configuration.SubscriptionConfiguration;
import com.vmware.cis.license.subscription.managment.server.core.process.ProcessConfigurationProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provider of the compliance watcher process configuration.
 */
public class ComplianceWatcherConfigurationProvider implements
      ProcessConfigurationProvider<ComplianceWatcherProcessConfiguration> {

   private static final Logger _log =
         LoggerFactory.getLogger(ComplianceWatcherConfigurationProvider.class);

   private final ConfigurationRepository _repository;

   public ComplianceWatcherConfigurationProvider(ConfigurationRepository repository) {
      _repository = repository;
   }

   @Override
   public ComplianceWatcherProcessConfiguration get() {
      ComplianceWatcherProcessConfiguration configuration = null;
      // Starts as EMPTY so that a failed read leaves it equal to EMPTY and the default branch
      // below is taken.
      SubscriptionConfiguration subscriptionConfiguration = SubscriptionConfiguration.EMPTY;
      try {
         subscriptionConfiguration = _repository.read();
         configuration = subscriptionConfiguration.getComplianceWatcherProcessConfiguration();
      } catch (ConfigurationRepository.ConfigurationRepositoryException e) {
         // The exception is logged, not rethrown, and the caller still gets the default
         // configuration.
         _log.error("Error reading Compliance Watcher process configuration", e);
      }
      // The repository can return an empty subscription configuration without throwing an
      // exception.
      boolean isSubscriptionConfigurationPresent =
            !SubscriptionConfiguration.EMPTY.equals(subscriptionConfiguration);
      // This one check covers both outcomes, a thrown read and a read that returned EMPTY; a
      // non-empty configuration keeps whatever its compliance watcher part held.
      if (!isSubscriptionConfigurationPresent) {
         _log.debug("Starting Compliance Watcher with default configuration.");
         configuration = DefaultComplianceWatcherProcessConfiguration.getInstance();
      }
      return configuration;
   }

}
