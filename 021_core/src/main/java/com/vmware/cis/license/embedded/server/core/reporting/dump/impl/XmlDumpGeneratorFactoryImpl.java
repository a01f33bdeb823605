/*
 * Hands out XML dump generators: each getDumpGenerator call builds a new XmlDumpGeneratorImpl, and
 * all of them share the one HistoryDataProvider given to the constructor.
 */
package com.vmware.cis.license.embedded.server.core.reporting.dump.impl;

import com.vmware.cis.license.embedded.server.core.reporting.dump.DumpGenerator;
import com.vmware.cis.license.embedded.server.core.reporting.dump.DumpGeneratorFactory;
import com.vmware.cis.license.embedded.server.core.reporting.historydataprovider.HistoryDataProvider;

/**
 * Default implementation of DumpGeneratorFactory.
 * Returns a XmlDumpGenerator.
 */
public class XmlDumpGeneratorFactoryImpl implements DumpGeneratorFactory {

   private final HistoryDataProvider _historyDataProvider;

   public XmlDumpGeneratorFactoryImpl(HistoryDataProvider historyDataProvider) {
      _historyDataProvider = historyDataProvider;
   }

   /**
    * @see DumpGeneratorFactory#getDumpGenerator
    */
   @Override
   public DumpGenerator getDumpGenerator() {
      // A new instance is created per call, so no generator object is shared between callers.
      return new XmlDumpGeneratorImpl(_historyDataProvider);
   }
}
