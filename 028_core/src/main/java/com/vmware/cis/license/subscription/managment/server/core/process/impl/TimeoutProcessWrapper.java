/*
 * Runs the wrapped process on the given executor and waits a limited number of milliseconds for
 * its result. A timeout, an interruption of the waiting thread, or an exception thrown by the
 * wrapped process all become FAILURE. On a timeout or interruption the task is cancelled with
 * interruption, which the wrapped process only notices through its own interrupt checks.
 */
package com.vmware.cis.license.subscription.managment.server.core.process.impl;

import com.vmware.cis.license.subscription.managment.server.core.process.Process;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Timeout wrapper for such implementations of {@link Process} that are GUARANTEED to execute
 * (let's call it "stuck") up to the configured timeout.
 */
class TimeoutProcessWrapper implements Process {

   private static Log _log = LogFactory.getLog(TimeoutProcessWrapper.class);

   private final Process _wrappedProcess;
   private final ExecutorService _executorService;
   private final long _executionTimeout;

   TimeoutProcessWrapper(Process wrappedProcess, ExecutorService executorService,
         long executionTimeout) {
      _wrappedProcess = wrappedProcess;
      _executorService = executorService;
      _executionTimeout = executionTimeout;
   }

   @Override
   public String getId() {
      return _wrappedProcess.getId();
   }

   @Override
   public Process.Result call() {
      Future<Process.Result> future = _executorService.submit(new Callable<Process.Result>() {
         @Override
         public Result call() throws Exception {
            return _wrappedProcess.call();
         }
      });

      try {
         // The timeout counts from this call, so any time the task spends queued in the executor
         // uses up part of it.
         return future.get(_executionTimeout, TimeUnit.MILLISECONDS);
      } catch (TimeoutException e) {
         // Interrupts the worker thread. A process that checks the interrupt flag, as the step
         // loop in ProcessImpl does, can then stop early.
         future.cancel(true);
         _log.warn(String.format(
               "Process [%s] did not complete in the expected (%s ms)" +
                     " and it timeout-ed. Will mark the execution as a failure.",
               getId(), _executionTimeout), e);
      } catch (InterruptedException e) {
         future.cancel(true);
         _log.warn(String.format("Process [%s] was interrupted while executing. " +
               "Will mark the execution as a failure.", getId()), e);
         // Sets the flag again so the caller of call() can still see the interruption.
         Thread.currentThread().interrupt();
      } catch (ExecutionException e) {
         // The task has already ended here, so no cancel is needed; the cause is logged with the
         // exception.
         _log.warn(String.format("Error while executing process [%s].", getId()), e);
      }

      return Result.FAILURE;
   }
}
