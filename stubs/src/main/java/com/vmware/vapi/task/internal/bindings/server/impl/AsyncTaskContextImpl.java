// Stand-in for the vAPI task completion handle com.vmware.vapi.task.internal.bindings.server.impl.AsyncTaskContextImpl (outside code).
package com.vmware.vapi.task.internal.bindings.server.impl;

import com.vmware.cis.task.Info;
import com.vmware.cis.task.Progress;
import com.vmware.cis.task.Status;
import com.vmware.vapi.bindings.server.InvocationContext;
import com.vmware.vapi.bindings.type.Type;
import com.vmware.vapi.core.AsyncHandle;
import com.vmware.vapi.core.MethodResult;
import com.vmware.vapi.data.StringValue;
import com.vmware.vapi.internal.bindings.ApiMethodSkeleton;
import com.vmware.vapi.internal.bindings.TypeConverter;
import com.vmware.vapi.std.LocalizableMessage;
import com.vmware.vapi.task.TaskHandle;
import com.vmware.vapi.task.bindings.server.AsyncTaskContext;
import com.vmware.vapi.task.internal.bindings.server.TaskManager;

/**
 * Starts a task for the call and answers the call at once with the task identifier; the result
 * or error the provider sets later is stored as the task's outcome.
 */
public class AsyncTaskContextImpl<T> implements AsyncTaskContext<T> {
    private final TaskManager taskManager;
    private final TypeConverter converter;
    private final Type outputType;
    private final InvocationContext invocationContext;
    private final ApiMethodSkeleton method;
    private final String taskId;

    public AsyncTaskContextImpl(TaskManager taskManager, TypeConverter converter, Type outputType,
            InvocationContext invocationContext, AsyncHandle<MethodResult> asyncHandle,
            ApiMethodSkeleton method) {
        this.taskManager = taskManager;
        this.converter = converter;
        this.outputType = outputType;
        this.invocationContext = invocationContext;
        this.method = method;
        this.taskId = taskManager.createTask(method.getMethodIdentifier());
        asyncHandle.setResult(MethodResult.newResult(new StringValue(taskId)));
    }

    @Override
    public InvocationContext getInvocationContext() {
        return invocationContext;
    }

    @Override
    public void setResult(T result) {
        MethodResult outcome;
        try {
            outcome = MethodResult.newResult(converter.convertToVapi(result, outputType));
        } catch (RuntimeException e) {
            outcome = MethodResult.newErrorResult(method.toErrorValue(e, invocationContext.getExecutionContext()));
        }
        taskManager.setResult(taskId, outcome);
    }

    @Override
    public void setError(RuntimeException error) {
        taskManager.setResult(taskId, MethodResult.newErrorResult(
                method.toErrorValue(error, invocationContext.getExecutionContext())));
    }

    /**
     * The handle keeps the task's information; publishing SUCCEEDED or FAILED ends the task with
     * the staged result or error.
     */
    @Override
    public TaskHandle<Info, T> getTaskHandle() {
        return new TaskHandle<Info, T>() {
            private final Info info = new Info();
            private T result;

            @Override
            public void createTask(String parent, LocalizableMessage description, boolean cancelable) {
                info.setDescription(description);
                info.setCancelable(cancelable);
                info.setStatus(Status.PENDING);
            }

            @Override
            public Info getInfo() {
                return info;
            }

            @Override
            public TaskHandle<Info, T> setProgress(Progress progress) {
                info.setProgress(progress);
                return this;
            }

            @Override
            public TaskHandle<Info, T> setStatus(Status status) {
                info.setStatus(status);
                return this;
            }

            @Override
            public TaskHandle<Info, T> setResult(T value) {
                result = value;
                return this;
            }

            @Override
            public TaskHandle<Info, T> setError(RuntimeException value) {
                info.setError(value);
                return this;
            }

            @Override
            public void publish() {
                // Publishing has an effect only for SUCCEEDED or FAILED; progress or any other
                // status set on this handle stays in its local Info and is never stored in the
                // TaskManager. In the vAPI runtime, publish also makes in-progress updates visible
                // to callers that query the task.
                if (info.getStatus() == Status.SUCCEEDED) {
                    AsyncTaskContextImpl.this.setResult(result);
                } else if (info.getStatus() == Status.FAILED) {
                    AsyncTaskContextImpl.this.setError((RuntimeException) info.getError());
                }
            }
        };
    }
}
