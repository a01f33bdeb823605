/*
 * Stores each process's history as a JSON string in a Storage, under one fixed category and keyed
 * by process id. The store, get and remove methods are synchronized on the repository instance, so
 * calls through the same object never interleave. An IOException from Jackson or from the storage
 * is wrapped in a ProcessHistoryRepositoryException that names the process id. A removal also
 * drops the whole category once it holds no entries.
 */
package com.vmware.cis.license.subscription.managment.server.core.process.impl;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.vmware.cis.license.subscription.managment.server.core.process.ProcessHistory;
import com.vmware.cis.license.subscription.managment.server.core.process.ProcessHistoryRepository;
import com.vmware.cis.license.subscription.managment.server.core.process.ProcessHistoryRepositoryException;
import com.vmware.cis.license.subscription.managment.server.core.storage.Storage;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The class provides functionality for persisting process history in a repository
 */
public class PersistentProcessHistoryRepository implements ProcessHistoryRepository {

   private static Logger _log = LoggerFactory.getLogger(PersistentProcessHistoryRepository.class);
   private static final String CATEGORY = "process-history";
   private static final ObjectMapper _objectMapper;

   static {
      _objectMapper = new ObjectMapper();
      // Null fields of a ProcessHistory are left out of the written JSON instead of being written
      // as explicit nulls.
      _objectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
   }

   private final Storage _storage;

   public PersistentProcessHistoryRepository(final Storage storage) {
      _storage = storage;
   }

   @Override
   public synchronized void store(final String processId, final ProcessHistory processHistory) throws ProcessHistoryRepositoryException {
      try {
         // Jackson's JsonProcessingException is a subclass of IOException, so serialization
         // failures land in the same catch as storage failures.
         final String value = _objectMapper.writeValueAsString(processHistory);
         _storage.put(CATEGORY, new Storage.KeyValue(processId, value));
      } catch (final IOException e) {
         throw new ProcessHistoryRepositoryException("Failed to write process history for " + processId, e);
      }
   }

   @Override
   public synchronized void remove(String processId) throws ProcessHistoryRepositoryException {
      try {
         // Removing an id that has no entry is not an error: it only logs a warning and carries on
         // to the category check.
         boolean removed = _storage.removeValue(CATEGORY, processId);
         if (!removed) {
            _log.warn("The history for process {} is already removed so the current removal operation "
                    + "will do nothing.", processId);
         }
         // Runs after every removal, even one that removed nothing, so the category is deleted as
         // soon as its last history is gone.
         if (_storage.getCategory(CATEGORY).isEmpty()) {
            _storage.removeCategory(CATEGORY);
         }
      } catch (final IOException e) {
         throw new ProcessHistoryRepositoryException("Failed to delete process history for " + processId, e);
      }
   }

   @Override
   public synchronized ProcessHistory get(final String processId) throws ProcessHistoryRepositoryException {
      try {
         final String value = _storage.getValue(CATEGORY, processId);
         // A missing entry is reported as null rather than as an exception, and callers such as
         // PersistentProcessWrapper read null as "no history to update".
         if (value == null) {
            _log.debug("Unable to find history for process {}", processId);
            return null;
         }
         return _objectMapper.readValue(value, ProcessHistory.class);
      } catch (final IOException e) {
         throw new ProcessHistoryRepositoryException("Failed to read process history for " + processId, e);
      }
   }
}
