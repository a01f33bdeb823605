/*
 * Persists ComplianceWatcherState as a JSON string under one fixed key in the state category of
 * the server storage. A read returns null when nothing has been stored, a write replaces the whole
 * state, and a delete removes the entire category. setResetTimestamp combines these as a read,
 * change and write, creating and saving the default state first when none exists. IOExceptions
 * from the storage and from Jackson are wrapped in StoreException.
 */
package com.vmware.cis.license.subscription.managment.server.core.watcher;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.vmware.cis.license.subscription.managment.server.core.storage.Storage;

import java.io.IOException;

/**
 * A persistent implementation of the {@link ComplianceWatcherStateStore} which is using the
 * server <code>Storage</code> for data storing.
 */
public class ComplianceWatcherStatePersistentStore implements ComplianceWatcherStateStore {

   private static final String CATEGORY = "state";
   private static final String KEY = "compliance-watcher";
   private final static ObjectMapper _objectMapper = new ObjectMapper();

   private final Storage _storage;

   public ComplianceWatcherStatePersistentStore(Storage storage) {
      _storage = storage;
   }

   @Override
   public ComplianceWatcherState readComplianceWatcherState() throws
         StoreException {
      try {
         String value = _storage.getValue(CATEGORY, KEY);
         if (value == null) {
            // The state hasn't been stored yet.
            return null;
         }
         return _objectMapper.readValue(value, ComplianceWatcherState.class);
      } catch (IOException ioe) {
         throw new StoreException("Cannot read compliance watcher state", ioe);
      }
   }

   @Override
   public void updateComplianceWatcherState(ComplianceWatcherState state)
         throws ComplianceWatcherStateStore.StoreException {
      try {
         String stateJsonString = _objectMapper.writeValueAsString(state);
         _storage.put(CATEGORY, new Storage.KeyValue(KEY, stateJsonString));
      } catch (IOException ioe) {
         throw new StoreException("Cannot write compliance watcher state", ioe);
      }
   }

   @Override
   public void deleteComplianceWatcherState() throws StoreException {
      try {
         // Removes the whole state category, not only the compliance watcher key, so any other key
         // in that category is removed as well.
         _storage.removeCategory(CATEGORY);
      } catch (IOException e) {
         throw new StoreException("Failed to delete state", e);
      }
   }

   @Override
   public void setResetTimestamp(ComplianceWatcherType complianceWatcherType, long resetTimestamp)
         throws StoreException {
      ComplianceWatcherState currentState = readComplianceWatcherState();
      if (currentState == null) {
         // With no stored state, the default (deactivation skipped, the other timers started now)
         // is written first. The requested timestamp then replaces one entry, and the state is
         // written again.
         currentState = ComplianceWatcherState.createDefaultState();
         updateComplianceWatcherState(currentState);
      }
      currentState.setResetTimestamp(complianceWatcherType, resetTimestamp);
      updateComplianceWatcherState(currentState);
   }
}
