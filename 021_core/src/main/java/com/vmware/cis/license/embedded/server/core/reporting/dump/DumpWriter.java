/*
 * Receives dump entries in batches between start and finish.
 */
package com.vmware.cis.license.embedded.server.core.reporting.dump;

import java.util.List;

public interface DumpWriter {
   void start();
   void update(List<DumpEntry> entries);
   void finish();
}
