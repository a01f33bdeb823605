/*
 * Runs a chain of steps against a context created fresh for each call. It starts at the configured
 * first step and follows each step's success or failure successor until it reaches the end marker.
 * Each step goes through execute, which turns a thrown exception into a result and records
 * failures of critical steps in the context. Recoverable failures are retried using the context's
 * process configuration. Any critical failure or an interruption makes the whole run FAILURE, and
 * non-critical failures are only logged. An optional reporter is told when the run starts and gets
 * the final result with the collected errors.
 */
package com.vmware.cis.license.subscription.managment.server.core.process.impl;

import com.vmware.cis.license.subscription.managment.server.core.process.Process;
import com.vmware.cis.license.subscription.managment.server.core.process.ProcessContext;
import com.vmware.cis.license.subscription.managment.server.core.process.ProcessContextFactory;
import com.vmware.cis.license.subscription.managment.server.core.process.ProcessProgressReporter;
import com.vmware.cis.license.subscription.managment.server.core.process.ProcessStep;
import com.vmware.cis.license.subscription.managment.server.core.process.configuration.ProcessConfiguration;

import java.util.Collection;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ProcessImpl<T extends ProcessContext>
      implements Process {

   private static Log _log = LogFactory.getLog(ProcessImpl.class);

   private final String _processId;
   private final ProcessContextFactory<T> _processContextFactory;
   private final ProcessStep<T> _processStart;
   /**
    * May be null when the three-argument constructor is used, so every use checks for null first.
    */
   private final ProcessProgressReporter<?> _processProgressReporter;

   public ProcessImpl(String processId,
                      ProcessContextFactory<T> processContextFactory,
                      ProcessStep<T> processStart) {
      this(processId, processContextFactory, processStart, null);
   }

   public ProcessImpl(String processId,
                      ProcessContextFactory<T> processContextFactory,
                      ProcessStep<T> processStart,
                      ProcessProgressReporter<?> processProgressReporter) {
      _processId = processId;
      _processContextFactory = processContextFactory;
      _processStart = processStart;
      _processProgressReporter = processProgressReporter;
   }

   @Override
   public String getId() {
      return _processId;
   }

   @Override
   public Result call() {
      final long startTime = System.currentTimeMillis();
      _log.info(String.format("[%s] - Starting the process execution.", _processId));
      reportInProgress();

      // A new context for each run: step failures collect in it and are read at the end for the
      // reporter.
      T context = _processContextFactory.createProcessContext();

      Result processResult = Result.SUCCESS;
      ProcessStep<T> currentStep = _processStart;
      // Ends only when a successor is the very instance returned by processEnd(), because this
      // compares identity with != rather than equals.
      while (currentStep != ProcessStep.<T> processEnd()) {
         // Checked once per step, before the step runs. isInterrupted does not clear the flag, and
         // retry sets it again after an interrupted sleep, so a run interrupted mid-retry stops
         // here at the next step.
         if (Thread.currentThread().isInterrupted()) {
            _log.warn(String.format("[%s] - The process execution was interrupted and will stop."
                  + " Marking it as a failure.", _processId));
            processResult = Result.FAILURE;
            break;
         }

         // TERMINAL_FAILURE and a recoverable failure that is still failing after retries both
         // take the else branch; the two differ only in whether a retry is tried.
         ProcessStep.Result stepResult = executeWithRetry(currentStep, context);
         if (stepResult == ProcessStep.Result.SUCCESS) {
            currentStep = currentStep.getOnSuccessStep();
         } else {
            // A critical failure does not stop the chain: its failure successor still runs. The
            // run stays FAILURE because nothing sets processResult back to SUCCESS.
            if (currentStep.isCritical()) {
               processResult = Result.FAILURE;
            } else {
               _log.info(String.format("[%s] - Failure of process step [%s] will be ignored because"
                     + " the step is marked as not critical.", _processId, currentStep.getId()));
            }
            currentStep = currentStep.getOnFailureStep();
         }
      }
      reportFinished(processResult, context.getProcessErrors());
      _log.info(String.format(
            "[%s] - Process execution completed in %s second(s) with result [%s].", _processId,
            TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - startTime), processResult));
      return processResult;
   }

   /**
    * Retries only RECOVERABLE_FAILURE, and only when both the interval and the attempt count are
    * configured. For example, with 3 attempts and 500 ms, a step can run up to 4 times, with about
    * 1.5 s of sleeping.
    */
   private ProcessStep.Result executeWithRetry(ProcessStep<T> processStep, T processContext) {
      ProcessStep.Result stepExecutionResult = execute(processStep, processContext);

      if (stepExecutionResult == ProcessStep.Result.RECOVERABLE_FAILURE) {
         ProcessConfiguration processConfiguration = processContext.getProcessConfiguration();
         Long retryInterval = processConfiguration.getRetryInterval();
         Integer retryAttempts = processConfiguration.getRetryAttempts();
         // If either value is missing, the first recoverable failure is returned as is and counts
         // as the step's failure at once.
         if ((retryInterval != null) && (retryAttempts != null)) {
            stepExecutionResult = retry(processStep, processContext, retryAttempts, retryInterval);
         } else if (_log.isDebugEnabled()) {
            _log.debug("Failed process step will not be retried due to missing retry"
                  + " configuration properties.");
         }
      }
      return stepExecutionResult;
   }

   /**
    * Maps how the step ends to a result: a normal return gives SUCCESS, ExecutionException gives a
    * recoverable failure, and TerminalException gives a terminal one, which is never retried.
    */
   private ProcessStep.Result execute(ProcessStep<T> processStep, T processContext) {
      String processStepId = processStep.getId();
      try {
         processStep.execute(processContext);
         if (_log.isDebugEnabled()) {
            _log.debug(
                  String.format("[%s] - Execution of process step [%s] succeeded.", _processId, processStepId));
         }
         return ProcessStep.Result.SUCCESS;
      } catch (ProcessStep.ExecutionException e) {
         _log.warn(
               String.format("[%s] - Execution of process step [%s] failed.", _processId, processStepId),
               e);
         storeStepFailure(processContext, processStep, e);
         return ProcessStep.Result.RECOVERABLE_FAILURE;
      } catch (ProcessStep.TerminalException e) {
         _log.warn(
               String.format("[%s] - Execution of process step [%s] terminated.", _processId,
                     processStepId), e);
         storeStepFailure(processContext, processStep, e);
         return ProcessStep.Result.TERMINAL_FAILURE;
      } catch (RuntimeException e) {
         _log.warn(
               String.format("[%s] - Process step [%s] failed unexpectedly.", _processId,
                     processStepId), e);
         ProcessStep.LocalizableException error = new ProcessStep.LocalizableException(e);
         storeStepFailure(processContext, processStep, error);
         return ProcessStep.Result.RECOVERABLE_FAILURE;
      }

   }

   /**
    * Each loop pass sleeps first and then runs the step again. It stops when a result is not
    * recoverable or the attempts run out. With a maximum of 0 or less, the step never runs and
    * RECOVERABLE_FAILURE is returned.
    */
   private ProcessStep.Result retry(ProcessStep<T> processStep, T processContext, int maxRetryAttemptsCount,
         long retryIntervalMillis) {
      int retryAttemptsCount = 0;
      ProcessStep.Result retryExecutionResult = ProcessStep.Result.RECOVERABLE_FAILURE;
      while ((retryExecutionResult == ProcessStep.Result.RECOVERABLE_FAILURE)
            && (retryAttemptsCount < maxRetryAttemptsCount)) {
         try {
            retryAttemptsCount++;
            _log.info(String.format(
                  "[%s] - Will execute retry attempt #%s/%s of failed step [%s] in about [%d] ms.",
                  _processId, retryAttemptsCount, maxRetryAttemptsCount, processStep.getId(),
                  retryIntervalMillis));
            Thread.sleep(retryIntervalMillis);
            _log.info(String.format("[%s] - Executing retry #%s/%s of failed step [%s].",
                  _processId, retryAttemptsCount, maxRetryAttemptsCount, processStep.getId()));
            // Clears the recorded failure before the step runs again, so only the latest attempt's
            // error stays. Like storeStepFailure, this touches the context only for critical
            // steps.
            clearStepFailureBeforeRetry(processContext, processStep);
            retryExecutionResult = execute(processStep, processContext);
         } catch (InterruptedException e) {
            _log.warn(
                  String.format("[%s] - Process execution was interrupted while doing retry #%s/%s of"
                        + " failed step [%s]. Retry attempts will be terminated.", _processId,
                        retryAttemptsCount, maxRetryAttemptsCount, processStep.getId()), e);
            // Sets the interrupt flag again so the loop in call() can see it at its next check.
            // That check is skipped if the failure successor is already the end marker.
            Thread.currentThread().interrupt();
            break;
         }
      }
      return retryExecutionResult;
   }

   private void storeStepFailure(ProcessContext context, ProcessStep step,
         ProcessStep.LocalizableException error) {
      // Non-critical failures are never stored, so they never appear among the errors passed to
      // reportFailed.
      if (step.isCritical()) {
         context.stepFailed(step.getId(), error);
      }
   }

   private void clearStepFailureBeforeRetry(ProcessContext context, ProcessStep step) {
      if (step.isCritical()) {
         context.clearStepFailure();
      }
   }

   private void reportInProgress() {
      if (_processProgressReporter != null) {
         // 0 is the only progress value reported; no step reports intermediate progress.
         _processProgressReporter.reportChangeInProgress(0);
      }
   }

   private void reportFinished(Result processResult, Collection<ProcessContext.ProcessError> processErrors) {
      if (_processProgressReporter != null) {
         if (processResult.equals(Result.SUCCESS)) {
            // On success the collected errors are not passed on; the reporter gets null.
            _processProgressReporter.reportCompleted(null);
         } else {
            _processProgressReporter.reportFailed(processErrors);
         }
      }
   }
}
