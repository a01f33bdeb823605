package com.vmware.cis.license.subscription.managment.server.core.process.impl;

import com.vmware.cis.license.subscription.managment.server.core.process.Process;
import com.vmware.cis.license.subscription.managment.server.core.process.ProcessConfigurationProvider;
import com.vmware.cis.license.subscription.managment.server.core.process.ProcessControllerException;
import com.vmware.cis.license.subscription.managment.server.core.process.ProcessFactory;
import com.vmware.cis.license.subscription.managment.server.core.process.ProcessHistory;
import com.vmware.cis.license.subscription.managment.server.core.process.ProcessHistoryRepository;
import com.vmware.cis.license.subscription.managment.server.core.process.ProcessHistoryRepositoryException;
import com.vmware.cis.license.subscription.managment.server.core.process.configuration.ProcessConfiguration;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;

import org.apache.http.concurrent.BasicFuture;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds a process for one process id from the current configuration. It runs the process either
 * on the scheduled executor or in the calling thread.
 */
public class ProcessRunner<CONFIG_TYPE extends ProcessConfiguration> {
   private static final Logger _log = LoggerFactory.getLogger(ProcessRunner.class);
   final String _processId;
   private final ProcessFactory<CONFIG_TYPE> _processFactory;
   private final ProcessConfigurationProvider<CONFIG_TYPE> _processConfigurationProvider;
   private final ProcessHistoryRepository _processHistoryRepository;
   private final ScheduledExecutorService _processScheduledExecutorService;
   private final ExecutorService _timeoutProcessWrapperExecutorService;

   /**
    *
    * @param processId
    *           process user readable id
    * @param processFactory
    *           factory responsible for provision of processes
    * @param processConfigurationProvider
    *           responsible for providing of process configuration settings
    * @param processHistoryRepository
    *           store to save history of executed processes
    * @param processScheduledExecutorService
    *           executor to execute scheduled processes
    * @param timeoutProcessWrapperExecutorService
    *           executor to run concurrent processes that are executed with timeout
    */
   ProcessRunner(String processId, ProcessFactory<CONFIG_TYPE> processFactory,
         ProcessConfigurationProvider<CONFIG_TYPE> processConfigurationProvider,
         ProcessHistoryRepository processHistoryRepository,
         ScheduledExecutorService processScheduledExecutorService,
         ExecutorService timeoutProcessWrapperExecutorService) {
      _processId = processId;
      _processFactory = processFactory;
      _processConfigurationProvider = processConfigurationProvider;
      _processHistoryRepository = processHistoryRepository;
      _processScheduledExecutorService = processScheduledExecutorService;
      _timeoutProcessWrapperExecutorService = timeoutProcessWrapperExecutorService;
   }


   /**
    * Getter of process configuration
    * @return {@link ProcessConfiguration} object containing of all process configuration settings
    */
   CONFIG_TYPE getConfiguration() {
      return _processConfigurationProvider.get();
   }

   /**
    * If there was any history information for the process corresponding to this process instance
    * its value will be returned. Otherwise - null.
    */
   ProcessHistory getProcessHistory() throws ProcessControllerException {
      try {
         ProcessHistory processHistory = _processHistoryRepository.get(_processId);
         _log.debug("[{}] Fetched history {}", _processId, processHistory);
         return processHistory;
      } catch (ProcessHistoryRepositoryException e) {
         throw new ProcessControllerException("Failed to get process history", e);
      }
   }

   /**
    * Unlike the other history methods, this lets repository errors through without wrapping them
    * in ProcessControllerException.
    */
   void deleteHistory() throws ProcessHistoryRepositoryException {
      _processHistoryRepository.remove(_processId);
   }

   void storeProcessHistoryEntry(ProcessHistory processHistory) throws ProcessControllerException {
      try {
         _log.debug("[{}] Storing history {}", _processId, processHistory);
         _processHistoryRepository.store(_processId, processHistory);
      } catch (ProcessHistoryRepositoryException e) {
         throw new ProcessControllerException("Failed to store process history", e);
      }
   }

   /**
    * Executes the process.
    *
    * Returns a process result in a future. If a scheduled executor is set, the process is
    * submitted to it; otherwise it is run in the calling thread before returning.
    *
    * Will update the corresponding process history entry when done.
    *
    * @return a future for the result of the process
    **/
   @SuppressWarnings({"rawtypes", "unchecked"})
   public Future<Process.Result> runProcess() {
      // Configuration is read again on every run, so changes take effect from the next run.
      CONFIG_TYPE configuration = getConfiguration();
      Process process = createProcess(configuration);
      // The process should be run by executor if it's registered for
      // scheduled run.
      if(getProcessScheduledExecutorService() != null) {
         _log.debug("[{}] Sending process to be run by executor", _processId);
         // On this path, exceptions from the process surface only through the returned future's
         // get().
         return getProcessScheduledExecutorService().submit(process);

      } else {
         //Running process in same thread and return result.
         _log.debug("[{}] Executing process", _processId);
         // The future is completed before it is returned, so get() on it never blocks.
         BasicFuture<Process.Result> future = new BasicFuture(null);
         try {
            Process.Result result = process.call();
            future.completed(result);
            _log.debug("[{}] Process execution finished with {}", _processId, result);
         } catch (Exception e) {
            future.failed(e);
         }
         return future;
      }
   }

   ScheduledExecutorService getProcessScheduledExecutorService() {
      return _processScheduledExecutorService;
   }

   /**
    * Wrapping order matters. The timeout wrapper sits directly on the created process and the
    * persistence wrapper on the outside, so the persistence wrapper receives the timeout's FAILURE
    * as the run's result.
    */
   Process createProcess(CONFIG_TYPE processConfiguration) {
      Process process = _processFactory.create(_processId, processConfiguration);
      // A timeout is applied only when both an executor and a timeout value are configured. The
      // null check also keeps the unboxing below from throwing.
      if (_timeoutProcessWrapperExecutorService != null
            && processConfiguration.getExecutionTimeout() != null) {
         process = new TimeoutProcessWrapper(process, _timeoutProcessWrapperExecutorService,
               processConfiguration.getExecutionTimeout());
      }

      if (_processHistoryRepository != null) {
         process = new PersistentProcessWrapper(process, _processHistoryRepository);
      }

      return process;
   }
}
