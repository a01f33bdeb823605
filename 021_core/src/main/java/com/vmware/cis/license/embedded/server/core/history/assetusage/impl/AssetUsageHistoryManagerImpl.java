/*
 * Stores and reads asset usage history. On write, the timestamp and usage list become one
 * AssetUsageHistorySnapshot, the injected serializer turns it into bytes, and the HistoryDao
 * stores them as a HistorySnapshotEntity under the same timestamp. On read, both public query
 * methods share one helper that fetches the entities for a date range, deserializes each entity's
 * content and returns the snapshots as an array. Depending on a flag, a bad entry either stops the
 * read or is left out. DAO, serialization and deserialization failures are rewrapped as
 * AssetUsageHistoryManagementException, with tampered and corrupted data kept as distinct
 * subclasses.
 */
package com.vmware.cis.license.embedded.server.core.history.assetusage.impl;

import com.vmware.cis.license.common.serialization.DeserializeException;
import com.vmware.cis.license.common.serialization.Deserializer;
import com.vmware.cis.license.common.serialization.SerializeException;
import com.vmware.cis.license.common.serialization.Serializer;
import com.vmware.cis.license.embedded.server.core.history.assetusage.AssetUsage;
import com.vmware.cis.license.embedded.server.core.history.assetusage.AssetUsageHistoryManagementException;
import com.vmware.cis.license.embedded.server.core.history.assetusage.AssetUsageHistoryManager;
import com.vmware.cis.license.embedded.server.core.history.assetusage.AssetUsageHistorySnapshot;
import com.vmware.cis.license.embedded.server.core.history.dao.HistoryDao;
import com.vmware.cis.license.embedded.server.core.history.dao.HistoryDaoException;
import com.vmware.cis.license.embedded.server.core.history.dao.HistorySnapshotEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Default implementation of {@code AssetUsageHistoryManager}.
 */
public class AssetUsageHistoryManagerImpl implements AssetUsageHistoryManager {

   /**
    * Holds the serialized snapshots; insertAssetUsageHistory writes them and the range queries
    * read them back.
    */
   private final HistoryDao _historyDao;
   /**
    * Must write bytes that _usageSnapshotDeserializer can read, since the same stored content
    * passes through both.
    */
   private final Serializer<AssetUsageHistorySnapshot> _usageSnapshotSerializer;
   private final Deserializer<AssetUsageHistorySnapshot> _usageSnapshotDeserializer;

   public AssetUsageHistoryManagerImpl(
         HistoryDao historyDao, 
         Serializer<AssetUsageHistorySnapshot> usageSnapshotSerializer,
         Deserializer<AssetUsageHistorySnapshot> usageSnapshotDeserializer) {
      _historyDao = historyDao;
      _usageSnapshotSerializer = usageSnapshotSerializer;
      _usageSnapshotDeserializer = usageSnapshotDeserializer;
   }

   /**
    * Serializes first and stores only if that succeeds, so a SerializeException means storeHistory
    * was never called. The entity gets the same timestamp as the snapshot, so the DAO's date-range
    * queries match the time the snapshot carries.
    */
   @Override
   public void insertAssetUsageHistory(
         Date timestamp, List<AssetUsage> snapshots) throws AssetUsageHistoryManagementException {

      try {
         AssetUsageHistorySnapshot usageSnapshot = 
               new AssetUsageHistorySnapshot(timestamp, snapshots);

         byte[] usageData = _usageSnapshotSerializer.serializeData(usageSnapshot);
         HistorySnapshotEntity snapshotEntity = new HistorySnapshotEntity(
               timestamp, usageData);

         _historyDao.storeHistory(snapshotEntity);
      } catch (HistoryDaoException e) {
         throw new AssetUsageHistoryManagementException(e);
      } catch (SerializeException e) {
         throw new AssetUsageHistoryManagementException(e);
      }
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public AssetUsageHistorySnapshot[] getAssetUsageHistory(Date start, Date end) 
         throws AssetUsageHistoryManagementException {
      
      // Passing false means any entry that fails to deserialize aborts the whole query with an
      // exception instead of being dropped.
      return getAssetUsageHistorySnapshotsInt(start, end, false);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public AssetUsageHistorySnapshot[] getAssetUsageHistorySkipInvalidSnapshots(
         Date start, Date end) throws AssetUsageHistoryManagementException {
      
      // Skips at two levels: the DAO's skip-invalid query, and dropping any entry the deserializer
      // then rejects, so one bad record does not hide the others.
      return getAssetUsageHistorySnapshotsInt(start, end, /* skipInvalidSnapshots */ true);
   }

   @Override
   public void clearAssetUsageHistory() throws AssetUsageHistoryManagementException {
      try {
         // DAO failures here are wrapped in the plain exception; unlike the query path, this path
         // does not check for tampered data.
         _historyDao.clearHistory();
      } catch (HistoryDaoException e) {
         throw new AssetUsageHistoryManagementException(e);
      }
   }
   
   /**
    * The flag picks which DAO query runs and also decides whether a DeserializeException aborts
    * the call or the entry is dropped. Results keep the DAO's array order, minus any dropped
    * entries. Example: three entities where the second fails to deserialize give a two-element
    * array when skipping, and an exception otherwise.
    */
   private AssetUsageHistorySnapshot[] getAssetUsageHistorySnapshotsInt(
         Date start, Date end, boolean skipInvalidSnapshots) 
      throws AssetUsageHistoryManagementException {
      
      HistorySnapshotEntity[] snapshotEntities;
      
      try {
         if (skipInvalidSnapshots) {
            snapshotEntities = _historyDao.queryHistorySkipInvalidSnapshots(start, end);
         } else {
            snapshotEntities = _historyDao.queryHistory(start, end);
         }
      } catch (HistoryDaoException e) {
         // Tampering reported by the DAO becomes the TamperedDataException subclass with the DAO's
         // message; any other reason becomes a plain management exception.
         if (e.getReasonType() == HistoryDaoException.ReasonType.DATA_TAMPERED) {
            throw new AssetUsageHistoryManagementException.TamperedDataException(e.getMessage(), e);
         } else {
            throw new AssetUsageHistoryManagementException(e);
         }
      }
      
      List<AssetUsageHistorySnapshot> result =
            new ArrayList<AssetUsageHistorySnapshot>();
      
      // A null array from the DAO is treated as no matches and gives an empty array, not null.
      if (snapshotEntities != null) {
         for (HistorySnapshotEntity snapshotEntity : snapshotEntities) {
            try {
               AssetUsageHistorySnapshot usageSnapshot = _usageSnapshotDeserializer
                     .deserializeData(snapshotEntity.getContent());
               result.add(usageSnapshot);
            } catch (DeserializeException e) {
               // When skipping, the failed entry is simply left out and the loop goes on to the
               // next entity.
               if (!skipInvalidSnapshots) {
                  throw createAssetUsageDataException(e);
               }
            }
         }
      }
      
      // The zero-length array argument lets toArray size the result; callers get an empty array
      // rather than null.
      return result.toArray(new AssetUsageHistorySnapshot[0]);
   }

   /**
    * Maps the deserializer's failure kind onto the matching management exception subclass, keeping
    * the message and cause. Any other DeserializeException subtype falls back to the base
    * management exception.
    */
   private static AssetUsageHistoryManagementException createAssetUsageDataException(
         DeserializeException e) {

      AssetUsageHistoryManagementException exception;
      
      if (e instanceof DeserializeException.TamperedDataException) {
         exception = new AssetUsageHistoryManagementException.TamperedDataException(
               e.getMessage(), e);
      } else if (e instanceof DeserializeException.CorruptedDataException) {
         exception = new AssetUsageHistoryManagementException.CorruptedDataException(
               e.getMessage(), e);
      } else {
         exception = new AssetUsageHistoryManagementException(e.getMessage(), e);
      }
      
      return exception;
   }

}
