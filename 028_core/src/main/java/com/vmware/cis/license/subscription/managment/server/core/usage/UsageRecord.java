/*
 * Holds one stored usage sample: its id, its creation time in milliseconds, the raw usage text,
 * the instance it came from and extra configuration data. Jackson builds it from JSON through the
 * annotated constructor and writes it back through the getters, whose bean names match the
 * property names, so a record survives a round trip.
 */
package com.vmware.cis.license.subscription.managment.server.core.usage;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

public class UsageRecord {
   private final String _id;
   private final long _timestamp;
   private final String _usageData;
   private final String _instanceId;
   private final Map<String, Object> _additionalData;

   @JsonCreator
   public UsageRecord(@JsonProperty("id") String id, @JsonProperty("timestamp") long timestamp,
      @JsonProperty("usageData") String usageData,
      @JsonProperty("instanceId") String instanceId,
      @JsonProperty("additionalData") Map<String, Object> additionalData) {
      _id = id;
      _timestamp = timestamp;
      _usageData = usageData;
      _instanceId = instanceId;
      _additionalData = additionalData;
   }

   public String getId() {
      return _id;
   }

   public long getTimestamp() {
      return _timestamp;
   }

   public String getUsageData() {
      return _usageData;
   }

   public String getInstanceId() {
      return _instanceId;
   }

   public Map<String, Object> getAdditionalData() {
      return _additionalData;
   }

   @Override
   public boolean equals(Object o) {
      if (this == o) {
         return true;
      }
      if (o == null || getClass() != o.getClass()) {
         return false;
      }

      UsageRecord that = (UsageRecord) o;

      // Identity rests on the id alone: two records with the same id but different data are equal,
      // and two records with null ids are equal too.
      return _id != null ? _id.equals(that._id) : that._id == null;
   }

   @Override
   public int hashCode() {
      // Matches equals by hashing only the id, with 0 for a null id.
      return _id != null ? _id.hashCode() : 0;
   }

   @Override
   public String toString() {
      return "UsageRecord{" +
         "_id='" + _id + '\'' +
         ", _timestamp=" + _timestamp +
         ", _usageData='" + _usageData + '\'' +
         ", _instanceId='" + _instanceId + '\'' +
         ", _additionalData=" + _additionalData +
         '}';
   }
}
