package com.vmware.cis.license.embedded.server.core.history.accounting.service;

import com.vmware.cis.license.embedded.server.common.service.Task;
import com.vmware.cis.license.embedded.server.common.service.impl.TaskImpl;
import com.vmware.cis.license.embedded.server.core.history.accounting.HistoryAccounter;

import java.util.Date;

/**
 * Task implementation
 * 
 * This is accounter wrapper. Its responsibility is to do one accounting attempt whenever task
 * runtime calls this.
 * @see HistoryAccounter
 */
public class HistoryAccounterTaskImpl extends TaskImpl implements Task {

   private static final String TASK_ID = "License Accounting task";

   private final HistoryAccounter _historyAccounter;

   public HistoryAccounterTaskImpl(HistoryAccounter historyAccounter) {
      super(TASK_ID);
      _historyAccounter = historyAccounter;
   }

   /**
    * Obtains a time stamp from the runtime and propagates it to the
    * decorated accounter to account the usage.
    */
   @Override
   public boolean execute(Date snapshotTime) {
      return _historyAccounter.tryDoAccounting(snapshotTime);
   }
}
