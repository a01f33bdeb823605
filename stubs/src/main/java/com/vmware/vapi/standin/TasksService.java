// Stand-in for the vAPI platform's task service com.vmware.cis.tasks (outside code): "get" of the
// tasks a TaskManager keeps.
package com.vmware.vapi.standin;

import com.vmware.vapi.core.ApiProvider;
import com.vmware.vapi.core.AsyncHandle;
import com.vmware.vapi.core.ExecutionContext;
import com.vmware.vapi.core.MethodResult;
import com.vmware.vapi.data.DataValue;
import com.vmware.vapi.data.ErrorValue;
import com.vmware.vapi.data.OptionalValue;
import com.vmware.vapi.data.StringValue;
import com.vmware.vapi.data.StructValue;
import com.vmware.vapi.std.LocalizableMessage;
import com.vmware.vapi.std.errors.NotFound;
import com.vmware.vapi.task.internal.bindings.server.TaskManager;

import java.util.Collections;

/**
 * Serves {@code get} of {@link #SERVICE}: the input field {@code task} names a task id that a task
 * operation answered; the output {@code com.vmware.cis.task.info} holds {@code status} (RUNNING,
 * SUCCEEDED or FAILED), and once ended the optional {@code result} (the operation's output) or
 * {@code error} (its error). An id the TaskManager does not know is NotFound. Register it on the
 * VapiHttpServer that serves the task operations.
 */
public final class TasksService implements ApiProvider {
   public static final String SERVICE = "com.vmware.cis.tasks";

   private final TaskManager _taskManager;

   public TasksService(TaskManager taskManager) {
      _taskManager = taskManager;
   }

   @Override
   public void invoke(String serviceId, String operationId, DataValue input, ExecutionContext ctx,
         AsyncHandle<MethodResult> asyncHandle) {
      if (!SERVICE.equals(serviceId) || !"get".equals(operationId)) {
         asyncHandle.setResult(MethodResult.newErrorResult(
               new ErrorValue("com.vmware.vapi.std.errors.operation_not_found")));
         return;
      }
      String taskId = ((StringValue) ((StructValue) input).getField("task")).getValue();
      MethodResult outcome = _taskManager.getResult(taskId);
      if (outcome == null && !_taskManager.isRunning(taskId)) {
         asyncHandle.setResult(MethodResult.newErrorResult((ErrorValue) new NotFound(Collections.singletonList(
               new LocalizableMessage("com.vmware.cis.tasks.not_found", "Unknown task " + taskId,
                     Collections.<String>emptyList())), null)._getDataValue()));
         return;
      }
      StructValue info = new StructValue("com.vmware.cis.task.info");
      info.setField("status", new StringValue(outcome == null ? "RUNNING" : outcome.success() ? "SUCCEEDED" : "FAILED"));
      info.setField("result", new OptionalValue(outcome != null ? outcome.getOutput() : null));
      info.setField("error", new OptionalValue(outcome != null ? outcome.getError() : null));
      asyncHandle.setResult(MethodResult.newResult(info));
   }
}
