// Stand-in for the vAPI task completion handle com.vmware.vapi.task.internal.bindings.server.impl.AsyncTaskContextImpl (outside code).
package com.vmware.vapi.task.internal.bindings.server.impl;

import com.vmware.vapi.bindings.server.InvocationContext;
import com.vmware.vapi.bindings.type.Type;
import com.vmware.vapi.core.AsyncHandle;
import com.vmware.vapi.core.MethodResult;
import com.vmware.vapi.data.StringValue;
import com.vmware.vapi.internal.bindings.ApiMethodSkeleton;
import com.vmware.vapi.internal.bindings.TypeConverter;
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
}
