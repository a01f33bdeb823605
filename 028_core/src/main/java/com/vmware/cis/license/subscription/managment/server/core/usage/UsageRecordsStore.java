/*
 * Interface for the store of usage records: it creates a record from serialized data, an instance
 * ID and extra data, reads all records as objects or as an ID-to-serialized map, and deletes all
 * of them or those with given IDs. The two deletes declare no StoreException.
 */
package com.vmware.cis.license.subscription.managment.server.core.usage;

import java.util.List;
import java.util.Map;

/**
 * Store of the collected usage records.
 */
public interface UsageRecordsStore {

   UsageRecord create(String data, String instanceId, Map<String, Object> additionalData) throws StoreException;

   List<UsageRecord> getAll() throws StoreException;

   Map<String, String> getAllRecordIdToSerializedRecord() throws StoreException;

   void deleteAll();

   void deleteAll(List<String> usageRecordIds);

   class StoreException extends Exception {
      private static final long serialVersionUID = 1L;

      public StoreException(String message) {
         super(message);
      }

      public StoreException(String message, Throwable cause) {
         super(message, cause);
      }
   }
}
