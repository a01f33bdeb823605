/*
 * Keeps one process scheduled at a fixed rate on the inherited scheduled executor, driven by its
 * configuration and its stored history. synchronize runs under the instance lock. With a null
 * configuration it unschedules and deletes the history. With no history it schedules the process
 * with a random first delay, and otherwise it reschedules with a delay derived from the history.
 * Each schedule or reschedule stores a history entry, cancels any earlier future and submits a new
 * runnable built from the configuration. All runnables share _isProcessExecuting, which makes an
 * overlapping run skip itself and makes reschedule wait a full interval while a run is in
 * progress.
 */
package com.vmware.cis.license.subscription.managment.server.core.process.impl;

import static java.lang.String.format;

import com.vmware.cis.license.common.misc.DateUtil;
import com.vmware.cis.license.subscription.managment.server.core.process.Process;
import com.vmware.cis.license.subscription.managment.server.core.process.ProcessConfigurationProvider;
import com.vmware.cis.license.subscription.managment.server.core.process.ProcessController;
import com.vmware.cis.license.subscription.managment.server.core.process.ProcessControllerException;
import com.vmware.cis.license.subscription.managment.server.core.process.ProcessFactory;
import com.vmware.cis.license.subscription.managment.server.core.process.ProcessHistory;
import com.vmware.cis.license.subscription.managment.server.core.process.ProcessHistoryRepository;
import com.vmware.cis.license.subscription.managment.server.core.process.ProcessHistoryRepositoryException;
import com.vmware.cis.license.subscription.managment.server.core.process.configuration.ProcessConfiguration;

import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * The default implementation of the {@link ProcessController}. It uses
 * {@link java.util.concurrent.ScheduledExecutorService} to schedule the execution of the process. 
 *
 * @param <CONFIG_TYPE> the type of the process configuration
 */
public class ProcessControllerImpl <CONFIG_TYPE extends ProcessConfiguration> extends ProcessRunner<CONFIG_TYPE>
   implements ProcessController<CONFIG_TYPE> {

   private static final Logger _log = LoggerFactory.getLogger(ProcessControllerImpl.class);

   /**
    * Shared by every runnable this controller creates. cancel(false) lets a running execution
    * finish, so runnables from an old and a new schedule can exist at the same time, and this flag
    * keeps their runs from overlapping.
    */
   private final AtomicBoolean _isProcessExecuting = new AtomicBoolean(false);

   /**
    * Holds only the latest future; it is null until the first schedule and is read and replaced
    * only from the synchronized synchronize paths.
    */
   private ScheduledFuture<?> _scheduledFutureForProcess;

   public ProcessControllerImpl(String processId, ProcessFactory<CONFIG_TYPE> processFactory,
                                ProcessConfigurationProvider<CONFIG_TYPE> processConfigurationProvider,
                                ProcessHistoryRepository processHistoryRepository,
                                ScheduledExecutorService processScheduledExecutorService,
                                ExecutorService timeoutProcessWrapperExecutorService) {
      super(processId, processFactory, processConfigurationProvider, processHistoryRepository, processScheduledExecutorService, timeoutProcessWrapperExecutorService);
   }

   @Override
   public synchronized void synchronize() throws ProcessControllerException {

      CONFIG_TYPE processConfiguration = getConfiguration();
      synchronize(processConfiguration);
   }

   @Override
   public synchronized void synchronize(CONFIG_TYPE processConfiguration) throws ProcessControllerException {
      // A null configuration means the process should no longer run at all.
      if (processConfiguration == null) {
         unschedule();
      } else {
         // No history means the process was never scheduled, or its history was deleted by an
         // earlier unschedule.
         ProcessHistory processHistory = getProcessHistory();
         if (processHistory == null) {
            schedule(processConfiguration);
         } else {
            reschedule(processConfiguration, processHistory);
         }
      }

      _log.debug("[{}] Successfully synchronized configuration. Configuration: {}.", _processId, processConfiguration);
   }

   @Override
   public String toString(){
      return _processId + " process controller";
   }

   private void schedule(CONFIG_TYPE processConfiguration)
      throws ProcessControllerException {
      
      Long executionInterval = processConfiguration.getExecutionInterval();
      
      // Rejects null and non-positive intervals before any use, which also keeps the modulo in
      // generateRandomDelayInRange from dividing by zero.
      validateExecutionInterval(executionInterval);
      
      // The first run gets a random delay shorter than one interval; for example, an interval of
      // 3600000 ms puts the first run somewhere within the next hour.
      long initialDelay = generateRandomDelayInRange(executionInterval);
   
      _log.info("[{}] Scheduling process execution at interval {} ms. First execution will start in approximately {} ms.", 
            _processId, executionInterval, initialDelay);
      
      // A new entry is stored before scheduling, so a later synchronize takes the reschedule path
      // and the wrapper has an entry to update after each run.
      storeProcessHistoryEntry(new ProcessHistory(System.currentTimeMillis()));
      
      scheduleProcess(processConfiguration, executionInterval, initialDelay);
   }
   
   private void reschedule(CONFIG_TYPE processConfiguration, ProcessHistory processHistory)
      throws ProcessControllerException {
      
      Long executionInterval = processConfiguration.getExecutionInterval();

      validateExecutionInterval(executionInterval);

      // Reads the running flag at this moment; a run that finishes just afterwards still leads to
      // a full-interval wait.
      long initialDelay = getInitialDelayForExistingProcess(processHistory, 
            _isProcessExecuting.get(), executionInterval);
      
      _log.info("[{}] Rescheduling job execution at interval {} ms. Next execution will start in " +
            "approximately {} ms.", _processId, executionInterval, initialDelay);
      
      // The schedule time is updated only after the delay has been computed, so the delay is based
      // on the previous schedule time.
      processHistory.setScheduleTime(System.currentTimeMillis());
      storeProcessHistoryEntry(processHistory);
      
      scheduleProcess(processConfiguration, executionInterval, initialDelay);
   }
   
   private void validateExecutionInterval(Long executionInterval) throws ProcessControllerException {
      if (executionInterval == null || executionInterval <= 0) {
         throw new ProcessControllerException("[" + _processId + "] Incorrect execution interval: " + 
               executionInterval);
      }
   }
   
   private void unschedule() throws ProcessControllerException {
      _log.info("[{}] Un-scheduling the scheduled process.", _processId);
      
      try {
         // Pending runs are cancelled before the history is deleted; a run already in progress
         // keeps going and then finds no history to update.
         cancelScheduledProcessIfExist(); // cancels the scheduled process
         
         deleteHistory();
      } catch (ProcessHistoryRepositoryException e) {
         throw new ProcessControllerException("Failed to unschedule process!", e);
      }
   }

   private void scheduleProcess(CONFIG_TYPE processConfiguration, long executionInterval, long initialDelay) {
      // Cancelling first keeps at most one periodic task per controller; without it, every
      // synchronize would stack another fixed-rate task.
      cancelScheduledProcessIfExist();
      
      // create the runnable from process configuration and pass that to the scheduler.
      Runnable processRunnable = createProcessRunnableFromProcessConfiguration(processConfiguration);
      
      // initial delay and interval are in milliseconds
      _scheduledFutureForProcess = getProcessScheduledExecutorService().scheduleAtFixedRate(processRunnable,
            initialDelay, executionInterval, TimeUnit.MILLISECONDS);
   }

   private void cancelScheduledProcessIfExist() {
      if (_scheduledFutureForProcess != null) {
         // does not stop if the process is executed. it will stop if the process is pending execution
         _scheduledFutureForProcess.cancel(false);
      }
   }

   private Runnable createProcessRunnableFromProcessConfiguration(CONFIG_TYPE processConfiguration) {

      Process process = createProcess(processConfiguration);

      return new ProcessControllerRunnable(process);
   }

   /**
    * Worked cases with an interval of 60000 ms: a run in progress gives 60000; a last run 45000 ms
    * ago gives 15000; a last run 90000 ms ago gives max(-30000, 0) = 0, so the process runs at
    * once.
    */
   private long getInitialDelayForExistingProcess(ProcessHistory processHistory,
                                                  boolean isProcessCurrentlyRunning, long executionInterval) {
      // New configuration is added, while process is executing
      if (isProcessCurrentlyRunning) {
         // wait a full interval so that executions do not overlap
         return executionInterval;
      }
      // Neither executed nor scheduled before
      if (processHistory.getLastExecutionTime() == null
            && processHistory.getScheduleTime() == null) {
         // A history without timestamps is handled like a first schedule, with a random delay.
         return generateRandomDelayInRange(executionInterval);
      }
      // Process not executed yet since it was scheduled
      if (processHistory.getLastExecutionTime() == null) {
         // Example: with an interval of 60000 ms and a schedule made 20000 ms ago, the delay is
         // random and shorter than the remaining 40000 ms.
         return generateInitialDelayFromScheduleTime(processHistory.getScheduleTime(),
               executionInterval);
      }
      // Default scenario - process executed before
      long timeElapsedSinceLastExecution = DateUtil.getTimeElapsedSince(processHistory.getLastExecutionTime());
      return Math.max(executionInterval - timeElapsedSinceLastExecution, 0);

   }

   private long generateInitialDelayFromScheduleTime(long scheduleTimeMillis, long executionInterval) {
      long timeElapsedSinceSchedule = DateUtil.getTimeElapsedSince(scheduleTimeMillis);
      // Once a full interval has passed since scheduling, the process runs at once; this also
      // keeps a zero or negative bound away from the modulo.
      if (executionInterval <= timeElapsedSinceSchedule) {
         return 0;
      }
      long timeRemainingFromExecutionInterval = executionInterval - timeElapsedSinceSchedule;
      return generateRandomDelayInRange(timeRemainingFromExecutionInterval);
   }

   private long generateRandomDelayInRange(long maxDelayMillis) {
      // Takes a random long modulo maxDelayMillis, so the result is always below the bound; every
      // caller passes a positive bound.
      final long delayMillis = (Math.abs(new Random().nextLong())) % maxDelayMillis;

      _log.debug("[{}] generated delay {} of {}", _processId, delayMillis, maxDelayMillis);
      return delayMillis;
   }

   private class ProcessControllerRunnable implements Runnable {

      private final Process _process;

      ProcessControllerRunnable(Process process) {
         _process = process;
      }

      @Override
      public void run() {
         // compareAndSet succeeds for only one runnable at a time; a failed swap means another run
         // still holds the flag.
         boolean isProcessExecuting = !_isProcessExecuting.compareAndSet(false, true);
         
         if (isProcessExecuting) {
            _log.warn("[{}] Process is still executing so the current execution will be skipped.", _process.getId());
            // Returning normally, rather than throwing, keeps the fixed-rate schedule alive after
            // a skipped run.
            return;
         }
         
         try {
            _process.call();
         } catch (Exception e) {
            _log.error("[{}] Due to an unexpected error during the execution of process, further process " +
                  "executions will be cancelled", _process.getId());
            // Rethrowing makes the scheduled executor suppress all later runs of this task, which
            // is the cancellation the log message announces.
            throw new RuntimeException(format("Execution of process [%s] threw an exception.",
                  _process.getId()), e);
         } finally {
            // Only the run that set the flag reaches this point, because a skipped run returns
            // before the try, so a skipped run never clears another run's flag.
            _isProcessExecuting.set(false);
         }
      }
   }

}
