/*
 * Exports and imports stored license history snapshots as one opaque binary payload. Export
 * queries the DAO for the last five years of valid snapshots, turns the array into bytes with the
 * injected serializer and wraps them as HistoricalData. Import runs the reverse path: it turns the
 * spec's bytes back into snapshots with the injected deserializer and stores them one by one
 * through the same DAO. Failures of the query, serialization and deserialization surface as
 * ImportExportException, while a failure to store a single imported snapshot is only logged.
 */
package com.vmware.cis.license.embedded.server.core.history.importexport.impl;

import com.vmware.cis.license.common.misc.Util;
import com.vmware.cis.license.common.serialization.DeserializeException;
import com.vmware.cis.license.common.serialization.Deserializer;
import com.vmware.cis.license.common.serialization.SerializeException;
import com.vmware.cis.license.common.serialization.Serializer;
import com.vmware.cis.license.embedded.server.core.history.dao.HistoryDao;
import com.vmware.cis.license.embedded.server.core.history.dao.HistoryDaoException;
import com.vmware.cis.license.embedded.server.core.history.dao.HistorySnapshotEntity;
import com.vmware.cis.license.embedded.server.core.history.importexport.ImportExportException;
import com.vmware.cis.license.embedded.server.core.history.importexport.ImportExportManager;
import com.vmware.vim.binding.cis.license.report.HistoricalData;
import com.vmware.vim.binding.cis.license.report.HistoricalDataExportSpec;
import com.vmware.vim.binding.cis.license.report.HistoricalDataImportSpec;
import com.vmware.vim.binding.impl.cis.license.report.HistoricalDataImpl;
import com.vmware.vim.binding.impl.vmodl.BinaryImpl;
import com.vmware.vim.binding.vmodl.Binary;

import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
* Implementation for {@link ImportExportManager}.
*/
@SuppressWarnings("deprecation")
public class ImportExportManagerImpl implements ImportExportManager {
   private static final Log _log = LogFactory.getLog(ImportExportManagerImpl.class);

   /**
    * Five years of history will be read (value is in milliseconds).
    */
   private static final long EXPORT_INTERVAL = (long)5 * 365 * 24 * 60 * 60 * 1000;

   /**
    * Used both to read the export window and to store each imported snapshot.
    */
   private final HistoryDao _historyDao;

   private final Serializer<HistorySnapshotEntity[]> _snapshotsSerializer;

   /**
    * Reads import payloads back into snapshots; for a round trip it has to understand what the
    * serializer above writes.
    */
   private final Deserializer<HistorySnapshotEntity[]> _snapshotsDeserializer;


   /**
    * Create manager with provided {@link HistoryDao} instance for
    * historical data store access.
    *
    */
   public ImportExportManagerImpl(
         HistoryDao historyDao,
         Serializer<HistorySnapshotEntity[]> snapshotsSerializer,
         Deserializer<HistorySnapshotEntity[]> snapshotsDeserializer) {

      this._historyDao = historyDao;
      this._snapshotsSerializer = snapshotsSerializer;
      this._snapshotsDeserializer = snapshotsDeserializer;
   }


   @Override
   public HistoricalData exportHistoricalData(
      HistoricalDataExportSpec exportSpec)
         throws ImportExportException {

      // Read history snapshots entities from store.
      Date endDate = new Date();
      // The window ends now and starts 5 * 365 days earlier: 1825 days * 86,400,000 ms =
      // 157,680,000,000 ms, which is beyond int range, so the constant casts to long before
      // multiplying to avoid overflow; leap days are not counted.
      Date startDate = new Date(endDate.getTime() - EXPORT_INTERVAL);

      HistorySnapshotEntity[] historySnapshotEntities;
      try {
         // Snapshots the DAO treats as invalid are left out rather than failing the export; a DAO
         // failure is rethrown with reason OTHER.
         historySnapshotEntities =
            _historyDao.queryHistorySkipInvalidSnapshots(startDate, endDate);
      } catch (HistoryDaoException e) {
         throw new ImportExportException(e.getMessage(), e);
      }

      // Serialize and return data
      try {
         byte[] serializedAssetUsageData =
            _snapshotsSerializer.serializeData(historySnapshotEntities);
         Binary binaryData = new BinaryImpl(serializedAssetUsageData);

         return new HistoricalDataImpl(binaryData);
      } catch (SerializeException exc) {
         throw new ImportExportException(exc.getMessage(), exc);
      }
   }


   @Override
   public void importHistoricalData(
      HistoricalDataImportSpec importSpec)
         throws ImportExportException {

      // Validate parameter.
      if (importSpec == null) {
         // A null spec is rejected with reason OTHER before any data is read.
         throw new ImportExportException(
            "Invalid import spec: Spec cannot be null");
      }

      HistoricalData data = importSpec.getData();
      HistorySnapshotEntity[] historySnapshotEntities;
      try {
         // The whole payload is deserialized before anything is stored, so a payload that fails to
         // parse stores nothing.
         historySnapshotEntities =
            _snapshotsDeserializer.deserializeData(data
                  .getBinaryData().asArray());
      } catch (DeserializeException e) {
         throw creatHistoryManagementException(e);
      }

      // Store failures inside do not propagate, so import returns normally even if some or all
      // snapshots were skipped.
      insertHistoricalData(historySnapshotEntities);
   }


   /**
    * Inserts historical data snapshots from passed array into historical data
    * store. If a snapshot cannot be stored only a warning is logged and
    * the other snapshots are still stored.
    *
    * @param historySnapshotEntities
    *           Historical data snapshots array.
    */
   private void insertHistoricalData(HistorySnapshotEntity[] historySnapshotEntities) {
      // No-op on no data being passed.
      if (Util.isNullOrEmpty(historySnapshotEntities)) {
         // A null or empty array stores nothing and is not an error.
         return;
      }

      for (HistorySnapshotEntity historySnapshotEntity : historySnapshotEntities) {
         // Store history content.
         try {
            // Each snapshot is stored separately; snapshots stored earlier stay stored when a
            // later one fails.
            _historyDao.storeHistory(historySnapshotEntity);
         } catch (HistoryDaoException e) {
            // Skip single snapshot and continue with insertion of the
            // rest ones.
            if (_log.isWarnEnabled()) {
               _log.warn(String.format("Skip history snapshot with timestamp %s: %s",
                  historySnapshotEntity.getTimestamp(),
                  e.toString()));
            }
         }
      }
   }

   /**
    * Keeps the message and cause; only TamperedDataException yields DATA_TAMPERED, and every other
    * subtype, including the CorruptedDataException thrown for unparsable JSON, yields OTHER.
    */
   private static ImportExportException creatHistoryManagementException(
      DeserializeException e) {

      ImportExportException.ReasonType reasonType = ImportExportException.ReasonType.OTHER;
      if (e instanceof DeserializeException.TamperedDataException) {
         reasonType = ImportExportException.ReasonType.DATA_TAMPERED;
      }

      return new ImportExportException(reasonType, e.getMessage(), e);
   }
}
