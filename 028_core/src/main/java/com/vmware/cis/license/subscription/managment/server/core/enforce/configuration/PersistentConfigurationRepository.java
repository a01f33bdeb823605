/*
 * Keeps the subscription configuration as a raw string in key-value storage under one fixed
 * category and key, plus an in-memory copy of that string. The constructor preloads the copy. read
 * parses the copy when present and otherwise fetches from storage, write stores and then updates
 * the copy, and delete clears the copy and removes the category. read, write and delete are
 * synchronized on the instance, but the cache getter is not.
 */
package com.vmware.cis.license.subscription.managment.server.core.enforce.configuration;

import com.vmware.cis.license.subscription.managment.server.core.storage.Storage;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class PersistentConfigurationRepository
   implements ConfigurationRepository
{
   private static final String CATEGORY = "configuration";
   private static final String KEY = "entitlement";

   private static final Logger _logger =
      LoggerFactory.getLogger(PersistentConfigurationRepository.class);

   private final Storage _storage;
   private String _cachedConfigurationContents;
   private final SubscriptionConfiguration.Serializer _serializer;

   PersistentConfigurationRepository(
      Storage storage,
      SubscriptionConfiguration.Serializer serializer)
   {
      _storage = storage;
      try {
         _cachedConfigurationContents = _storage.getValue(CATEGORY, KEY);
      } catch (IOException e) {
         _logger.debug("Could not read configuration file.", e);
      }
      _serializer = serializer;
   }

   @Override
   public synchronized SubscriptionConfiguration read()
      throws ConfigurationRepositoryException
   {
      if (_cachedConfigurationContents != null) {
         try {
            return _serializer.fromString(_cachedConfigurationContents);
         } catch (IOException e) {
            throw new ConfigurationRepositoryException(e);
         }
      }
      try {
         final String value = _storage.getValue(CATEGORY, KEY);
         // When nothing is stored, EMPTY is returned and the cache stays null, so the next read
         // queries storage again.
         if (value == null) {
            return SubscriptionConfiguration.EMPTY;
         }
         // The string is cached before parsing, so one that fails to parse stays cached and later
         // reads fail on it without touching storage.
         _cachedConfigurationContents = value;
         return _serializer.fromString(_cachedConfigurationContents);
      }
      catch (IOException e) {
         throw new ConfigurationRepositoryException(e);
      }
   }

   @Override
   public synchronized void write(String subscriptionConfigurationString)
      throws ConfigurationRepositoryException
   {
      try {
         _storage.put(
            CATEGORY,
            new Storage.KeyValue(KEY, subscriptionConfigurationString));
         // The cache is updated only after put succeeds, so on failure the previous copy remains.
         _cachedConfigurationContents = subscriptionConfigurationString;
      } catch (IOException e) {
         throw new ConfigurationRepositoryException(e);
      }
   }

   @Override
   public synchronized void delete()
      throws ConfigurationRepositoryException
   {
      // The cache is cleared before removal, so even if removal throws, the next read goes to
      // storage.
      _cachedConfigurationContents = null;
      try {
         // This removes the whole "configuration" category, not just the entitlement key. A false
         // result is only logged.
         if (!_storage.removeCategory(CATEGORY)) {
            _logger.debug("No configuration to delete");
         }
      } catch (IOException e) {
         throw new ConfigurationRepositoryException(
            "Failed to delete configuration", e);
      }
   }

   public String getCachedConfigurationContents() {
      return _cachedConfigurationContents;
   }
}
