// Stand-in for the vAPI client stub base class com.vmware.vapi.internal.bindings.Stub (outside code).
package com.vmware.vapi.internal.bindings;

import com.vmware.vapi.bindings.StubConfigurationBase;
import com.vmware.vapi.bindings.client.AsyncCallback;
import com.vmware.vapi.bindings.client.InvocationConfig;
import com.vmware.vapi.bindings.type.StructType;
import com.vmware.vapi.bindings.type.Type;
import com.vmware.vapi.client.exception.BindingsException;
import com.vmware.vapi.core.ApiProvider;
import com.vmware.vapi.core.AsyncHandle;
import com.vmware.vapi.core.ExecutionContext;
import com.vmware.vapi.core.InterfaceIdentifier;
import com.vmware.vapi.core.MethodIdentifier;
import com.vmware.vapi.core.MethodResult;
import com.vmware.vapi.data.DataValue;
import com.vmware.vapi.data.ErrorValue;
import com.vmware.vapi.std.errors.StructDefinitions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

/**
 * Base of the generated client stubs: sends an operation's input structure to the ApiProvider
 * and turns the outcome into the Java result, or throws the error it reports as the binding
 * error class (one the operation declares, or else a standard error).
 */
public class Stub {
    private static final List<StructType> STANDARD_ERRORS = Arrays.asList(StructDefinitions.error,
            StructDefinitions.alreadyExists, StructDefinitions.canceled,
            StructDefinitions.internalServerError, StructDefinitions.invalidArgument,
            StructDefinitions.invalidElementConfiguration, StructDefinitions.notFound,
            StructDefinitions.operationNotFound, StructDefinitions.serviceUnavailable,
            StructDefinitions.timedOut, StructDefinitions.unauthenticated,
            StructDefinitions.unauthorized, StructDefinitions.unsupported);

    protected final ApiProvider apiProvider;
    protected final TypeConverter converter;
    protected final InterfaceIdentifier ifaceId;
    protected final StubConfigurationBase config;

    protected Stub(ApiProvider apiProvider, TypeConverter converter, InterfaceIdentifier ifaceId,
            StubConfigurationBase config) {
        this.apiProvider = apiProvider;
        this.converter = converter != null ? converter : new TypeConverterImpl();
        this.ifaceId = ifaceId;
        this.config = config;
    }

    protected Stub(ApiProvider apiProvider, InterfaceIdentifier ifaceId, StubConfigurationBase config) {
        this(apiProvider, null, ifaceId, config);
    }

    protected <T> T invokeMethod(MethodIdentifier methodId, StructValueBuilder input,
            StructType inputType, Type outputType, List<? extends Type> errorTypes,
            InvocationConfig invocationConfig) {
        CompletableFuture<MethodResult> future = new CompletableFuture<>();
        apiProvider.invoke(methodId.getInterfaceIdentifier().getName(), methodId.getName(),
                input.getStructValue(), executionContext(invocationConfig), new AsyncHandle<MethodResult>() {
                    @Override
                    public void updateProgress(DataValue progress) {
                    }

                    @Override
                    public void setResult(MethodResult result) {
                        future.complete(result);
                    }

                    @Override
                    public void setError(RuntimeException error) {
                        future.completeExceptionally(error);
                    }
                });
        MethodResult result;
        try {
            result = future.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new BindingsException("Interrupted while waiting for " + methodId, e);
        } catch (ExecutionException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause()
                    : new BindingsException("Call of " + methodId + " failed", e.getCause());
        }
        if (!result.success()) {
            throw toError(result.getError(), errorTypes);
        }
        return converter.convertToJava(result.getOutput(), outputType);
    }

    protected <T> void invokeMethodAsync(MethodIdentifier methodId, StructValueBuilder input,
            StructType inputType, Type outputType, List<? extends Type> errorTypes,
            InvocationConfig invocationConfig, AsyncCallback<T> callback) {
        apiProvider.invoke(methodId.getInterfaceIdentifier().getName(), methodId.getName(),
                input.getStructValue(), executionContext(invocationConfig), new AsyncHandle<MethodResult>() {
                    @Override
                    public void updateProgress(DataValue progress) {
                    }

                    @Override
                    public void setResult(MethodResult result) {
                        T output;
                        try {
                            if (!result.success()) {
                                callback.onError(toError(result.getError(), errorTypes));
                                return;
                            }
                            output = converter.convertToJava(result.getOutput(), outputType);
                        } catch (RuntimeException e) {
                            callback.onError(e);
                            return;
                        }
                        callback.onResult(output);
                    }

                    @Override
                    public void setError(RuntimeException error) {
                        callback.onError(error);
                    }
                });
    }

    private ExecutionContext executionContext(InvocationConfig invocationConfig) {
        ExecutionContext given = invocationConfig != null ? invocationConfig.getExecutionContext() : null;
        ExecutionContext.SecurityContext security = given != null ? given.retrieveSecurityContext() : null;
        if (security == null && config != null) {
            security = config.getSecurityContext();
        }
        return new ExecutionContext(given != null ? given.retrieveApplicationData() : null, security,
                given != null ? given.retrieveRuntimeData() : null);
    }

    private RuntimeException toError(ErrorValue error, List<? extends Type> errorTypes) {
        List<Type> candidates = errorTypes != null ? new ArrayList<>(errorTypes) : new ArrayList<>();
        candidates.addAll(STANDARD_ERRORS);
        for (Type candidate : candidates) {
            Type type = TypeConverterImpl.resolve(candidate);
            if (type instanceof StructType && ((StructType) type).getName().equals(error.getName())) {
                return converter.convertToJava(error, type);
            }
        }
        return new BindingsException("Unknown error reported: " + error);
    }
}
