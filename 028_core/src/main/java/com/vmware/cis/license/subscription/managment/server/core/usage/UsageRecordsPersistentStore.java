/*
 * Keeps usage records in the Storage category usage, one entry per record keyed by a random UUID.
 * A write serializes the record to JSON with Jackson through TamperProofSerializerWrapperImpl and
 * stores the bytes as Base64 text. getAll decodes the Base64 and hands the bytes to
 * DataDeserializer, while getAllRecordIdToSerializedRecord returns the stored text untouched.
 * Every public method is synchronized on the instance, so within one store the existence check and
 * write in create cannot interleave with another call. Delete methods log failures instead of
 * throwing.
 */
package com.vmware.cis.license.subscription.managment.server.core.usage;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.vmware.cis.license.common.misc.CodecUtil;
import com.vmware.cis.license.common.serialization.DeserializeException;
import com.vmware.cis.license.common.serialization.Deserializer;
import com.vmware.cis.license.common.serialization.SerializeException;
import com.vmware.cis.license.common.serialization.Serializer;
import com.vmware.cis.license.common.serialization.impl.BaseDeserializer;
import com.vmware.cis.license.common.serialization.impl.BaseSerializer;
import com.vmware.cis.license.embedded.server.common.serialization.impl.TamperProofSerializerWrapperImpl;
import com.vmware.cis.license.subscription.managment.server.core.storage.Storage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class UsageRecordsPersistentStore implements UsageRecordsStore {
   private static final Logger _log = LoggerFactory.getLogger(UsageRecordsPersistentStore.class);

   /**
    * Shared by both nested codec classes; Jackson's ObjectMapper may be used from several threads
    * once it is configured.
    */
   private static final ObjectMapper _objectMapper = new ObjectMapper();

   /**
    * Storage category, and so the folder name under FileSystemStorage, that holds every record.
    */
   private static final String CATEGORY = "usage";

   private final Storage _storage;
   private final Serializer<UsageRecord> _serializer;
   private final Deserializer<UsageRecord> _deserializer;

   UsageRecordsPersistentStore(Storage storage) {
      _storage = storage;

      DataSerializer jsonSerializer = new DataSerializer();
      _serializer = (Serializer) new TamperProofSerializerWrapperImpl(jsonSerializer);
      _deserializer = new DataDeserializer();
   }

   @Override
   public synchronized UsageRecord create(String data, String instanceId, Map<String, Object> additionalData)
      throws StoreException {
      // A fresh random UUID as key makes collisions practically impossible; the timestamp is
      // wall-clock milliseconds when the record is created.
      String id = UUID.randomUUID().toString();
      long timestamp = System.currentTimeMillis();

      UsageRecord usageRecord = new UsageRecord(id, timestamp, data, instanceId, additionalData);

      try {
         byte[] serializedData = _serializer.serializeData(usageRecord);
         String base64Encoded = CodecUtil.encodeBase64(serializedData);

         // If putIfAbsent refuses, an entry with this id already exists; that is reported as
         // StoreException rather than overwritten.
         boolean absent = _storage.putIfAbsent(CATEGORY, new Storage.KeyValue(id, base64Encoded));
         if (!absent) {
            throw new StoreException("Value exists: " + id);
         }

         return usageRecord;
      } catch (IOException e) {
         throw new StoreException("Failed storing record", e);
      } catch (SerializeException e) {
         throw new StoreException("Failed storing record", e);
      }
   }

   @Override
   public synchronized List<UsageRecord> getAll() throws StoreException {
      try {
         Set<Storage.KeyValue> encoded = _storage.getCategory(CATEGORY);

         return mapToUsageRecord(encoded);
      } catch (IOException e) {
         throw new StoreException("Error reading usage records", e);
      } catch (DeserializeException e) {
         throw new StoreException("Error reading usage records", e);
      }
   }

   private List<UsageRecord> mapToUsageRecord(Set<Storage.KeyValue> encoded) throws DeserializeException {
      // Records come in the set's iteration order, not by timestamp; callers needing chronological
      // order must sort on getTimestamp.
      List<UsageRecord> result = new ArrayList<>(encoded.size());
      for (Storage.KeyValue dataEncoded : encoded) {
         byte[] data = CodecUtil.decodeBase64(dataEncoded.value);
         UsageRecord usageRecord = _deserializer.deserializeData(data);

         result.add(usageRecord);
      }

      return result;
   }

   @Override
   public synchronized Map<String, String> getAllRecordIdToSerializedRecord() throws StoreException {
      try {
         Set<Storage.KeyValue> set = _storage.getCategory(CATEGORY);

         // Values stay in their stored Base64 form, so callers get exactly what create wrote,
         // keyed by record id.
         Map<String, String> result = new HashMap<>(set.size());
         for (Storage.KeyValue keyValue : set) {
            result.put(keyValue.key, keyValue.value);
         }

         return result;
      } catch (IOException e) {
         throw new StoreException("Error reading", e);
      }
   }

   @Override
   public synchronized void deleteAll() {
      try {
         // The boolean result is ignored, so a missing category counts as success; I/O errors are
         // only logged.
         _storage.removeCategory(CATEGORY);
      } catch (IOException e) {
         _log.warn("Failed deleting records", e);
      }
   }

   @Override
   public synchronized void deleteAll(List<String> usageRecordIds) {
      // Each id is tried separately, so one failed or missing id does not stop the rest, and
      // neither case throws.
      for (String id : usageRecordIds) {
         try {
            boolean deleted = _storage.removeValue(CATEGORY, id);
            if (!deleted) {
               _log.warn("Already deleted {}", id);
            }
         } catch (IOException e) {
            _log.warn("Failed deleting " + id, e);
         }
      }
   }

   private static class DataSerializer extends BaseSerializer<UsageRecord> {
      @Override
      public void serializeData(UsageRecord data, OutputStream outputStream)
         throws IOException {

         _objectMapper.writeValue(outputStream, data);
      }
   }

   private static class DataDeserializer extends BaseDeserializer<UsageRecord> {
      @Override
      public UsageRecord deserializeData(InputStream inputStream) throws IOException {
         return _objectMapper.readValue(inputStream, UsageRecord.class);
      }
   }

}
