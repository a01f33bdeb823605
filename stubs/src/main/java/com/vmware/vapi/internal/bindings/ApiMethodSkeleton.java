// Stand-in for the vAPI operation skeleton base class com.vmware.vapi.internal.bindings.ApiMethodSkeleton (outside code).
package com.vmware.vapi.internal.bindings;

import com.vmware.vapi.CoreException;
import com.vmware.vapi.bindings.ApiError;
import com.vmware.vapi.bindings.server.InvocationContext;
import com.vmware.vapi.bindings.type.StructType;
import com.vmware.vapi.bindings.type.Type;
import com.vmware.vapi.core.AsyncHandle;
import com.vmware.vapi.core.ExecutionContext;
import com.vmware.vapi.core.InterfaceIdentifier;
import com.vmware.vapi.core.MethodDefinition;
import com.vmware.vapi.core.MethodIdentifier;
import com.vmware.vapi.core.MethodResult;
import com.vmware.vapi.data.DataValue;
import com.vmware.vapi.data.ErrorValue;
import com.vmware.vapi.data.StructValue;
import com.vmware.vapi.std.LocalizableMessage;
import com.vmware.vapi.std.errors.InternalServerError;
import com.vmware.vapi.std.errors.InvalidArgument;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Base of the generated operation handlers: checks the input against the operation's input type,
 * runs {@link #doInvoke}, and reports anything it throws as an error result. The declared errors
 * and task support are descriptive only: task-only handlers answer through AsyncTaskContextImpl.
 */
public abstract class ApiMethodSkeleton {
    private final MethodIdentifier identifier;
    private final StructType inputType;
    private final TypeConverter converter;

    protected ApiMethodSkeleton(InterfaceIdentifier iface, String name, StructType inputType,
            Type outputType, TypeConverter converter, List<? extends Type> errorTypes) {
        this(iface, name, inputType, outputType, converter, errorTypes, MethodDefinition.TaskSupport.NONE);
    }

    protected ApiMethodSkeleton(InterfaceIdentifier iface, String name, StructType inputType,
            Type outputType, TypeConverter converter, List<? extends Type> errorTypes,
            MethodDefinition.TaskSupport taskSupport) {
        this.identifier = new MethodIdentifier(iface, name);
        this.inputType = inputType;
        this.converter = converter;
    }

    /**
     * Not named getIdentifier: generated handlers call their enclosing skeleton's getIdentifier()
     * unqualified in their constructors.
     */
    public MethodIdentifier getMethodIdentifier() {
        return identifier;
    }

    public abstract void doInvoke(InvocationContext invocationContext, StructValue inStruct,
            AsyncHandle<MethodResult> asyncHandle);

    /**
     * Runs the operation for a call the interface skeleton dispatches to it.
     */
    public void invoke(ExecutionContext ctx, DataValue input, AsyncHandle<MethodResult> asyncHandle) {
        try {
            inputType.validate(input);
        } catch (CoreException e) {
            List<LocalizableMessage> messages = new ArrayList<>(Collections.singletonList(new LocalizableMessage(
                    "vapi.method.input.invalid", e.getMessage(), Collections.<String>emptyList())));
            asyncHandle.setResult(MethodResult.newErrorResult(toErrorValue(new InvalidArgument(messages, null), ctx)));
            return;
        }
        InvocationContext invocationContext = () -> ctx;
        try {
            doInvoke(invocationContext, (StructValue) input, asyncHandle);
        } catch (RuntimeException e) {
            asyncHandle.setResult(MethodResult.newErrorResult(toErrorValue(e, ctx)));
        }
    }

    public ErrorValue toErrorValue(RuntimeException ex) {
        return toErrorValue(ex, null);
    }

    /**
     * @return the error value of an ApiError; any other exception is reported as an
     *         InternalServerError carrying its text
     */
    public ErrorValue toErrorValue(RuntimeException ex, ExecutionContext ctx) {
        ApiError error;
        if (ex instanceof ApiError) {
            error = (ApiError) ex;
        } else {
            List<LocalizableMessage> messages = new ArrayList<>(Collections.singletonList(new LocalizableMessage(
                    "vapi.method.invoke.exception", String.valueOf(ex), Collections.<String>emptyList())));
            error = new InternalServerError(messages, null);
        }
        return (ErrorValue) converter.convertToVapi(error, error._getType());
    }
}
