// Stand-in for the vAPI provider completion handle com.vmware.vapi.internal.bindings.server.impl.AsyncContextImpl (outside code).
package com.vmware.vapi.internal.bindings.server.impl;

import com.vmware.vapi.bindings.server.AsyncContext;
import com.vmware.vapi.bindings.server.InvocationContext;
import com.vmware.vapi.bindings.type.Type;
import com.vmware.vapi.core.AsyncHandle;
import com.vmware.vapi.core.MethodResult;
import com.vmware.vapi.internal.bindings.ApiMethodSkeleton;
import com.vmware.vapi.internal.bindings.TypeConverter;

/**
 * Completes a call when the provider sets its result (converted by the output type) or its error.
 */
public class AsyncContextImpl<T> implements AsyncContext<T> {
    private final TypeConverter converter;
    private final Type outputType;
    private final InvocationContext invocationContext;
    private final AsyncHandle<MethodResult> asyncHandle;
    private final ApiMethodSkeleton method;

    public AsyncContextImpl(TypeConverter converter, Type outputType, InvocationContext invocationContext,
            AsyncHandle<MethodResult> asyncHandle, ApiMethodSkeleton method) {
        this.converter = converter;
        this.outputType = outputType;
        this.invocationContext = invocationContext;
        this.asyncHandle = asyncHandle;
        this.method = method;
    }

    @Override
    public InvocationContext getInvocationContext() {
        return invocationContext;
    }

    @Override
    public void setResult(T result) {
        MethodResult methodResult;
        try {
            methodResult = MethodResult.newResult(converter.convertToVapi(result, outputType,
                    new TypeConverter.ConversionContext(invocationContext.getExecutionContext())));
        } catch (RuntimeException e) {
            methodResult = MethodResult.newErrorResult(method.toErrorValue(e, invocationContext.getExecutionContext()));
        }
        asyncHandle.setResult(methodResult);
    }

    @Override
    public void setError(RuntimeException error) {
        asyncHandle.setResult(MethodResult.newErrorResult(
                method.toErrorValue(error, invocationContext.getExecutionContext())));
    }
}
