/*
 * Turns a process's lifecycle into updates on one VAPI task, using four message keys to look up
 * the localized text for each stage. A caller creates the task, reports progress any number of
 * times, and then reports completion or failure. Every update builds a Progress out of 100 and
 * then sets status and either the result or the error on the handle under a single lock. Failure
 * reports built from process errors are turned into a VAPI Error and passed on to the error path.
 */
package com.vmware.cis.license.subscription.managment.server.vapi.process;

import com.vmware.cis.license.common.misc.Util;
import com.vmware.cis.license.subscription.managment.server.core.process.ProcessContext;
import com.vmware.cis.license.subscription.managment.server.core.process.ProcessProgressReporter;
import com.vmware.cis.task.Info;
import com.vmware.cis.task.Progress;
import com.vmware.cis.task.Status;
import com.vmware.vapi.bindings.LocalizableMessageFactory;
import com.vmware.vapi.std.LocalizableMessage;
import com.vmware.vapi.task.TaskHandle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class used to report process progress to a VAPI task.
 * <p>
 * The task is created by {@link #createTask()}, followed by calls to {@link #reportChangeInProgress(int)} and finally
 * one of {@link #reportCompleted(Object)}, {@link #reportFailed(Collection)} or
 * {@link #reportFailedWithError(com.vmware.vapi.std.errors.Error)}.
 */
public class AsyncTaskProgressReporter<T> implements ProcessProgressReporter<T> {

   private static final Logger _log = LoggerFactory.getLogger(AsyncTaskProgressReporter.class);

   private final TaskHandle<Info, T> _taskHandle;
   private final LocalizableMessageFactory _localizableMessageFactory;
   private final AsyncTaskProgressMessages _asyncTaskProgressMessages;
   // Guards access to the task handle
   private final Object lock = new Object();

   public AsyncTaskProgressReporter(TaskHandle<Info, T> taskHandle,
                                    LocalizableMessageFactory localizableMessageFactory,
                                    AsyncTaskProgressMessages asyncTaskProgressMessages) {
      _taskHandle = taskHandle;
      _localizableMessageFactory = localizableMessageFactory;
      _asyncTaskProgressMessages = asyncTaskProgressMessages;
   }

   @Override
   public void createTask() {
      // The description is looked up before taking the lock, so only the handle call is
      // serialized.
      LocalizableMessage description =
            _localizableMessageFactory.getLocalizableMessage(_asyncTaskProgressMessages.getTaskDescriptionKey());
      synchronized (lock) {
         _taskHandle.createTask(null, description, false);
         _log.debug("Created task: " + _taskHandle.getInfo());
      }
   }

   @Override
   public void reportChangeInProgress(int progress) {
      LocalizableMessage progressMessage =
            _localizableMessageFactory.getLocalizableMessage(_asyncTaskProgressMessages.getInProgressMessageKey());
      // The total is fixed at 100, so the caller's value is read as a share of 100: reporting 40
      // gives 40 of 100.
      Progress taskProgress = new Progress.Builder(100, progress, progressMessage).build();
      synchronized (lock) {
         _log.debug("reportChangeInProgress: " + taskProgress);
         // Each progress report also sets the status to RUNNING before publishing.
         _taskHandle.setProgress(taskProgress).setStatus(Status.RUNNING).publish();
      }
   }

   @Override
   public void reportCompleted(T result) {
      LocalizableMessage progressMessage =
            _localizableMessageFactory.getLocalizableMessage(_asyncTaskProgressMessages.getCompletedMessageKey());
      // Completion always reports 100 of 100, whatever was last reported.
      Progress taskProgress = new Progress.Builder(100, 100, progressMessage).build();
      synchronized (lock) {
         _log.debug("reportCompleted: " + taskProgress);
         // The result is set together with SUCCEEDED in the same publish.
         _taskHandle.setProgress(taskProgress).setStatus(Status.SUCCEEDED).setResult(result).publish();
      }
   }

   @Override
   public void reportFailed(Collection<ProcessContext.ProcessError> processErrors) {
      List<LocalizableMessage> errorMessages = new ArrayList<LocalizableMessage>();
      // With no process errors, a single message from the generic error key is used instead.
      if (Util.isNullOrEmpty(processErrors)) {
         // report general internal server error if an unexpected error happen.
         LocalizableMessage internalServerErrorMessage =
               _localizableMessageFactory.getLocalizableMessage(_asyncTaskProgressMessages.getErrorMessageKey());
         errorMessages.add(internalServerErrorMessage);
      } else {
         // Each process error adds one message, looked up from its error's localizable key, in the
         // collection's order.
         for (ProcessContext.ProcessError processError : processErrors) {
            String localizableMessageKey = processError.getError().getLocalizableMessageKey();
            errorMessages.add(_localizableMessageFactory.getLocalizableMessage(localizableMessageKey));
         }
      }
      // The list always has at least one message here, which the first-message lookup in
      // reportFailedWithError relies on.
      com.vmware.vapi.std.errors.Error error = new com.vmware.vapi.std.errors.Error.Builder(errorMessages).build();
      reportFailedWithError(error);
   }

   @Override
   public void reportFailedWithError(com.vmware.vapi.std.errors.Error e) {
      // The first message of the error becomes the progress text shown with the failed task.
      LocalizableMessage errorMessage = e.getMessages().get(0);
      Progress taskProgress = new Progress.Builder(100, 100, errorMessage).build();
      synchronized (lock) {
         _log.debug("reportFailedWithError: " + taskProgress);
         // Progress is marked full at 100 of 100 even on failure, alongside FAILED and the error.
         _taskHandle.setProgress(taskProgress).setStatus(Status.FAILED).setError(e).publish();
      }
   }
}
