package com.vmware.cis.license.embedded.server.core.history.accounting;

import java.util.Date;

/**
 * Interface responsible for accounting data.
 */
public interface HistoryAccounter {
   boolean tryDoAccounting(Date snapshotTime);
}
