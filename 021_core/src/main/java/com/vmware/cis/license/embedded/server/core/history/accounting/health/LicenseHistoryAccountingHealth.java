package com.vmware.cis.license.embedded.server.core.history.accounting.health;

import com.vmware.cis.license.embedded.server.common.health.ComponentHealthProvider;

/**
 * Interface for accounting health. It holds other sub components health and is
 * responsible for building accounting health.
 */
public interface LicenseHistoryAccountingHealth extends ComponentHealthProvider {
   enum HistoryKeepingResult {
      /**
       * Data history has been successfully stored
       */
      OK,
      /**
       * Failed to retrieve data for accounting
       */
      OBTAIN_LICENSE_HISTORY_FAILURE,
      /**
       * Failed to store history data
       */
      STORE_LICENSE_HISTORY_FAILURE,
      /**
       * Accounting data tampering detected during accounting attempt.
       */
      HISTORY_DATA_TAMPERED
   }
   
   /**
    * Update accounter result status whenever a new accounting attempt happens.
    * 
    * @param historyAttemptStatus
    */
   void updateHistoryKeeperResultStatus(HistoryKeepingResult historyAttemptStatus);
   
}
