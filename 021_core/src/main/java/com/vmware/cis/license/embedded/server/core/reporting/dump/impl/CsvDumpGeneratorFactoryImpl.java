/*
 * Creates CSV dump generators; each call returns a new CsvDumpGeneratorImpl, and all of them share
 * the one history data provider given to the constructor.
 */
package com.vmware.cis.license.embedded.server.core.reporting.dump.impl;

import com.vmware.cis.license.embedded.server.core.reporting.dump.DumpGenerator;
import com.vmware.cis.license.embedded.server.core.reporting.dump.DumpGeneratorFactory;
import com.vmware.cis.license.embedded.server.core.reporting.historydataprovider.HistoryDataProvider;

public class CsvDumpGeneratorFactoryImpl implements DumpGeneratorFactory {

   private final HistoryDataProvider _historyDataProvider;

   public CsvDumpGeneratorFactoryImpl(HistoryDataProvider historyDataProvider) {
      _historyDataProvider = historyDataProvider;
   }

   @Override
   public DumpGenerator getDumpGenerator() {
      return new CsvDumpGeneratorImpl(_historyDataProvider);
   }
}
