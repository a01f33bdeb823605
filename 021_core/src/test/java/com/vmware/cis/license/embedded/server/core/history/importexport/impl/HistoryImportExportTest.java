/*
 * Exports snapshot history from one DAO through ImportExportManagerImpl and imports it into a
 * second, fresh DAO. The manager's JSON serializer and deserializer are wrapped in tamper-proof
 * wrappers. One test checks the round trip and the age cut-off; the other checks that altered
 * bytes and malformed input are refused and leave the target empty.
 */
package com.vmware.cis.license.embedded.server.core.history.importexport.impl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.vmware.cis.license.embedded.server.common.repository.impl.InMemoryRepositoryImpl;
import com.vmware.cis.license.embedded.server.common.serialization.impl.TamperProofDeserializerWrapperImpl;
import com.vmware.cis.license.embedded.server.common.serialization.impl.TamperProofSerializerWrapperImpl;
import com.vmware.cis.license.embedded.server.core.history.dao.HistorySnapshotEntity;
import com.vmware.cis.license.embedded.server.core.history.dao.impl.RepositoryHistoryDaoImpl;
import com.vmware.cis.license.embedded.server.core.history.dao.impl.RepositoryIdProviderImpl;
import com.vmware.cis.license.embedded.server.core.history.importexport.ImportExportException;
import com.vmware.vim.binding.cis.license.report.HistoricalData;
import com.vmware.vim.binding.impl.cis.license.report.HistoricalDataImpl;
import com.vmware.vim.binding.impl.vmodl.BinaryImpl;

import java.nio.charset.StandardCharsets;
import java.util.Date;

import org.junit.jupiter.api.Test;

class HistoryImportExportTest {

   /**
    * Milliseconds in one day.
    */
   private static final long DAY = 24L * 60 * 60 * 1000;
   /**
    * One day before now, so the snapshot lies inside the export window and before the new Date()
    * upper bound used by queries.
    */
   private final long _t = System.currentTimeMillis() - DAY;

   /**
    * Each call creates a separate in-memory repository, all under id "repo-1", so source and
    * target share no entries.
    */
   private static RepositoryHistoryDaoImpl newHistory() throws Exception {
      RepositoryHistoryDaoImpl dao =
            new RepositoryHistoryDaoImpl(new InMemoryRepositoryImpl(), new RepositoryIdProviderImpl("repo-1"));
      dao.initHistory();
      return dao;
   }

   /**
    * The serializer and deserializer are wrapped symmetrically, so data written by one manager can
    * be verified by another.
    */
   private static ImportExportManagerImpl manager(RepositoryHistoryDaoImpl dao) {
      return new ImportExportManagerImpl(dao,
            new TamperProofSerializerWrapperImpl<>(new JsonHistoricalSerializerImpl()),
            new TamperProofDeserializerWrapperImpl<>(new JsonHistoricalDeserializerImpl()));
   }

   private static HistorySnapshotEntity[] all(RepositoryHistoryDaoImpl dao) throws Exception {
      return dao.queryHistory(new Date(0), new Date());
   }

   @Test
   void exportedHistoryImportsIntoAnotherHistory() throws Exception {
      RepositoryHistoryDaoImpl source = newHistory();
      source.storeHistory(new HistorySnapshotEntity(new Date(_t), "usage one".getBytes(StandardCharsets.UTF_8)));
      // 6 * 365 days back is older than the export window, so this snapshot must not reach the
      // target.
      source.storeHistory(new HistorySnapshotEntity(new Date(_t - 6 * 365 * DAY), "too old".getBytes(StandardCharsets.UTF_8)));

      HistoricalData exported = manager(source).exportHistoricalData(null);

      RepositoryHistoryDaoImpl target = newHistory();
      // importHistoricalData takes a supplier of the data, given here as a lambda returning the
      // exported object.
      manager(target).importHistoricalData(() -> exported);
      HistorySnapshotEntity[] imported = all(target);
      assertEquals(1, imported.length); // only the last five years are exported
      assertEquals(new Date(_t), imported[0].getTimestamp());
      assertArrayEquals("usage one".getBytes(StandardCharsets.UTF_8), imported[0].getContent());
   }

   @Test
   void tamperedOrCorruptImportIsRefusedAndStoresNothing() throws Exception {
      RepositoryHistoryDaoImpl source = newHistory();
      source.storeHistory(new HistorySnapshotEntity(new Date(_t), "usage one".getBytes(StandardCharsets.UTF_8)));
      byte[] data = manager(source).exportHistoricalData(null).getBinaryData().asArray();

      // ISO-8859-1 maps every byte to one char and back unchanged, so the round trip alters only
      // the replaced digits.
      String text = new String(data, StandardCharsets.ISO_8859_1);
      // Rewrites the decimal timestamp to one day earlier without touching the rest of the
      // content, which the tamper-proof check must detect.
      byte[] tampered = text.replace(Long.toString(_t), Long.toString(_t - DAY)).getBytes(StandardCharsets.ISO_8859_1);
      RepositoryHistoryDaoImpl target = newHistory();
      ImportExportException e = assertThrows(ImportExportException.class, () -> manager(target)
            .importHistoricalData(() -> new HistoricalDataImpl(new BinaryImpl(tampered))));
      assertEquals(ImportExportException.ReasonType.DATA_TAMPERED, e.getReasonType());

      e = assertThrows(ImportExportException.class, () -> manager(target).importHistoricalData(
            () -> new HistoricalDataImpl(new BinaryImpl("[{}, [".getBytes(StandardCharsets.UTF_8)))));
      assertEquals(ImportExportException.ReasonType.OTHER, e.getReasonType());
      // Neither failed import left a snapshot behind in the target.
      assertEquals(0, all(target).length);
   }
}
