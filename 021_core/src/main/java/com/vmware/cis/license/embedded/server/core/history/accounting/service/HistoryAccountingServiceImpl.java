/*
 * Starts periodic history accounting when the service starts and stops it when the service stops.
 * Setters store the cycle and retry periods, given in seconds, and the list of accounters, which
 * beforeStart reads. beforeStart wraps each non-null accounter in a HistoryAccounterTaskImpl and
 * schedules it on a new TaskSchedulerImpl with both periods in milliseconds, and beforeStop
 * cancels the scheduler the field holds.
 */
package com.vmware.cis.license.embedded.server.core.history.accounting.service;

import com.vmware.cis.license.common.misc.Util;
import com.vmware.cis.license.embedded.server.common.service.Task;
import com.vmware.cis.license.embedded.server.common.service.TaskScheduler;
import com.vmware.cis.license.embedded.server.common.service.impl.ServiceImpl;
import com.vmware.cis.license.embedded.server.common.service.impl.TaskSchedulerImpl;
import com.vmware.cis.license.embedded.server.core.history.accounting.HistoryAccounter;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This is the history accounting service implementation.
 * 
 * It is responsible for scheduling usage snapshots on a defined interval.
 * The service has two arguments:
 * 
 * "accountingCyclesPeriod" holds the value which tells us how often to take a snapshot;
 * "accountingRetryOncePeriod" holds the value which tells us when to retry in case we have
 * not successfully taken a snapshot.
 */
public class HistoryAccountingServiceImpl extends ServiceImpl {

   public static final String NAME = "License Accounting Service";
   private static Log _log = LogFactory.getLog(HistoryAccountingServiceImpl.class.getName());

   private static final long DEFAULT_ACCOUNTING_CYCLES_PERIOD_MS = 24 * 60 * 60 * 1000l; // Once
   // per
   // day
   private static final long DEFAULT_ACCOUNTING_RETRY_ONCE_PERIOD_MS = 15 * 60 * 1000l; // Every
                                                                                       // 15 min

   private TaskScheduler _accountingTaskScheduler;
   /**
    * Kept in milliseconds; the defaults apply until a setter supplies a value in seconds.
    */
   private long _accountingCyclesPeriodInMs = DEFAULT_ACCOUNTING_CYCLES_PERIOD_MS;
   private long _accountingRetryOncePeriodInMs = DEFAULT_ACCOUNTING_RETRY_ONCE_PERIOD_MS;
   private List<HistoryAccounter> _historyAccounters;

   public HistoryAccountingServiceImpl() {
      super(NAME);
   }

   public void setAccountingCyclesPeriod(long accountingCyclesPeriodInSeconds) {

      // Seconds are converted to milliseconds, so 3600 becomes 3,600,000.
      _accountingCyclesPeriodInMs = accountingCyclesPeriodInSeconds * 1000;

      if (_log.isInfoEnabled()) {
         _log.info("Property 'accountingCyclesPeriod' is set to "
               + accountingCyclesPeriodInSeconds);
      }
   }

   public void setAccountingRetryOncePeriod(long accountingRetryOncePeriodInSeconds) {

      // Same seconds-to-milliseconds conversion; the default of 15 minutes is 900,000 ms.
      _accountingRetryOncePeriodInMs = accountingRetryOncePeriodInSeconds * 1000;

      if (_log.isInfoEnabled()) {
         _log.info("Property 'accountingRetryOncePeriod' is set to "
               + accountingRetryOncePeriodInSeconds);
      }
   }

   public void setHistoryAccounters(List<HistoryAccounter> historyAccounters) {
      _historyAccounters = historyAccounters;
   }

   @Override
   protected void beforeStart() {

      // Nothing is scheduled when no accounters are set or the cycle period is zero or negative,
      // so setting accountingCyclesPeriod to 0 turns accounting off.
      if (!Util.isNullOrEmpty(_historyAccounters) && _accountingCyclesPeriodInMs > 0 ) {
         for (HistoryAccounter historyAccounter : _historyAccounters) {
            if (historyAccounter == null) {
               continue;
            }

            Task accountingTask = new HistoryAccounterTaskImpl(historyAccounter);
            // Each accounter gets its own task and scheduler instance; the field keeps the one
            // created last.
            _accountingTaskScheduler = new TaskSchedulerImpl();
            _accountingTaskScheduler.scheduleAtFixedRate(accountingTask,
                  _accountingCyclesPeriodInMs, _accountingRetryOncePeriodInMs);
         }
      }
   }

   @Override
   protected void beforeStop() {

      // Null when nothing was scheduled; resetting it makes a repeated stop do nothing.
      if (_accountingTaskScheduler != null) {
         _accountingTaskScheduler.cancel();
         _accountingTaskScheduler = null;
      }
   }
}
