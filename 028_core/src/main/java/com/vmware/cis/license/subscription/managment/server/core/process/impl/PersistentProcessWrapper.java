/*
 * Decorates a Process so that each run records its start time in the process's stored history.
 * call runs the wrapped process and turns any Throwable into a FAILURE result with a warning. In
 * its finally block it reads the existing history, sets the last execution time, also sets the
 * last successful time on SUCCESS, and stores the history back. Repository errors are logged and
 * swallowed, so the history bookkeeping never changes the returned result and never throws. The
 * wrapper only updates an entry that already exists; it never creates one.
 */
package com.vmware.cis.license.subscription.managment.server.core.process.impl;

import static java.lang.String.format;

import com.vmware.cis.license.subscription.managment.server.core.process.Process;
import com.vmware.cis.license.subscription.managment.server.core.process.ProcessHistory;
import com.vmware.cis.license.subscription.managment.server.core.process.ProcessHistoryRepository;
import com.vmware.cis.license.subscription.managment.server.core.process.ProcessHistoryRepositoryException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A wrapper of the {@link Process} that will persist
 * the time of process execution in {@link ProcessHistoryRepository}.
 */
class PersistentProcessWrapper implements Process {
   
   private static Log _log = LogFactory.getLog(PersistentProcessWrapper.class);
   
   private final Process _wrappedProcess;
   
   private final ProcessHistoryRepository _processHistoryRepository;

   PersistentProcessWrapper(Process wrappedProcess, ProcessHistoryRepository processHistoryRepository) {
      _wrappedProcess = wrappedProcess;
      _processHistoryRepository = processHistoryRepository;
   }

   @Override
   public String getId() {
      return _wrappedProcess.getId();
   }

   @Override
   public Result call() {
      
      // FAILURE is the starting value, so a run that throws is both recorded and returned as a
      // failure.
      Result result = Result.FAILURE;
      // The time is taken before the wrapped call, so both stored timestamps mark when a run
      // started, not when it finished.
      long executionStartTimeMillis = System.currentTimeMillis();
      
      // catch all throwables / not only the exceptions in order to prevent the process from being cancelled
      try {
         result = _wrappedProcess.call();
      } catch (Throwable e) {
         _log.warn(format("Error while executing process [%s].", getId()), e);
      } finally {
         // Running in finally means the history is updated whether the wrapped call returned or
         // threw.
         updateProcessHistory(executionStartTimeMillis, result);
      }
      
      return result;
   }

   private void updateProcessHistory(long executionTimeMillis, Result result) {
      ProcessHistory processHistory = getProcessHistoryFromRepositorySafe();
      // Null arrives either because no entry exists, for example when unschedule deleted it during
      // this run, or because the read failed and the safe getter returned null; in both cases
      // nothing is written.
      if (processHistory == null) {
         _log.warn("Will not be able to update the process history due to either the process being unscheduled "
               + "while executing or not being able to access the process history repository. This may lead to "
               + "executing the process unnecessarily if the service is restarted before the history is properly persisted.");
      }
      else {
         processHistory.setLastExecutionTime(executionTimeMillis);
         // Only SUCCESS moves the last successful time; any other result leaves the earlier
         // successful time as it was.
         if (result == Result.SUCCESS) {
            processHistory.setLastSuccessfulExecutionTime(executionTimeMillis);
         }
         persistProcessHistoryInRepositorySafe(processHistory);
      }
   }

   private ProcessHistory getProcessHistoryFromRepositorySafe() {
      try {
         return _processHistoryRepository.get(_wrappedProcess.getId());
      } catch (ProcessHistoryRepositoryException e) {
         _log.warn(format("Failed to get the history of process [%s].", getId()), e);
         return null; // if we can't get the process history, don't fail the process
      }
   }

   private void persistProcessHistoryInRepositorySafe(ProcessHistory processHistory) {
      try {
         // The guard skips building the message with format when debug logging is off.
         if (_log.isDebugEnabled()) {
            _log.debug(format("Persisting history [%s] for process [%s]", processHistory, getId()));
         }
         _processHistoryRepository.store(getId(), processHistory);
      } catch (ProcessHistoryRepositoryException e) {
         _log.warn(format("Failed to persist the history of process [%s].", getId()), e);
         // if we can't persist the process history, the process result still should be success
      }
   }
}
