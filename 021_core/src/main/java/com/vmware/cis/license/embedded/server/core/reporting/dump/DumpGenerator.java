/*
 * Produces a dump for a time period as bytes.
 */
package com.vmware.cis.license.embedded.server.core.reporting.dump;

import java.util.Date;

public interface DumpGenerator {
   byte[] generateDump(Date periodStart, Date periodEnd) throws DumpGeneratorException;
}
