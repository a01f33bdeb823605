package com.vmware.cis.license.embedded.server.core.reporting.dump;

/**
 * The CSV factory returns a new generator on each call.
 */
public interface DumpGeneratorFactory {
   // Creates instance of Dump generator.
   public DumpGenerator getDumpGenerator();
}
