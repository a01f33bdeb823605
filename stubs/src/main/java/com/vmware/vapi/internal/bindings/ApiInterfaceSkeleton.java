// Stand-in for the vAPI service skeleton base class com.vmware.vapi.internal.bindings.ApiInterfaceSkeleton (outside code).
package com.vmware.vapi.internal.bindings;

import com.vmware.vapi.client.exception.BindingsException;
import com.vmware.vapi.core.ApiProvider;
import com.vmware.vapi.core.AsyncHandle;
import com.vmware.vapi.core.ExecutionContext;
import com.vmware.vapi.core.InterfaceIdentifier;
import com.vmware.vapi.core.MethodResult;
import com.vmware.vapi.data.DataValue;
import com.vmware.vapi.std.LocalizableMessage;
import com.vmware.vapi.std.errors.OperationNotFound;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base of the generated service skeletons: an ApiProvider for one service that dispatches each
 * call to the operation handler registered under its name.
 */
public class ApiInterfaceSkeleton implements ApiProvider {
    private final InterfaceIdentifier identifier;
    private final TypeConverter converter;
    private final Map<String, ApiMethodSkeleton> methods = new ConcurrentHashMap<>();

    protected ApiInterfaceSkeleton(String iface) {
        this(iface, new TypeConverterImpl());
    }

    protected ApiInterfaceSkeleton(String iface, TypeConverter converter) {
        this.identifier = new InterfaceIdentifier(iface);
        this.converter = converter != null ? converter : new TypeConverterImpl();
    }

    public InterfaceIdentifier getIdentifier() {
        return identifier;
    }

    public TypeConverter getTypeConverter() {
        return converter;
    }

    protected void registerMethod(ApiMethodSkeleton method) {
        methods.put(method.getMethodIdentifier().getName(), method);
    }

    /**
     * @return an instance of {@code implClass}, or when it is null of the class named
     *         {@code defaultImplClassName}, which must implement {@code iface}
     */
    protected static <T> T createImplInstance(Class<? extends T> implClass, String defaultImplClassName,
            Class<T> iface) {
        try {
            Class<?> clazz = implClass != null ? implClass : Class.forName(defaultImplClassName);
            return iface.cast(clazz.getConstructor().newInstance());
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new BindingsException("Cannot create the implementation of " + iface.getName(), e);
        }
    }

    @Override
    public void invoke(String serviceId, String operationId, DataValue input, ExecutionContext ctx,
            AsyncHandle<MethodResult> asyncHandle) {
        ApiMethodSkeleton method = identifier.getName().equals(serviceId) ? methods.get(operationId) : null;
        if (method == null) {
            List<LocalizableMessage> messages = new ArrayList<>(Collections.singletonList(new LocalizableMessage(
                    "vapi.method.input.unknown", "Unknown operation " + serviceId + "." + operationId,
                    Collections.singletonList(serviceId + "." + operationId))));
            OperationNotFound error = new OperationNotFound(messages, null);
            asyncHandle.setResult(MethodResult.newErrorResult(
                    (com.vmware.vapi.data.ErrorValue) converter.convertToVapi(error, error._getType())));
            return;
        }
        method.invoke(ctx, input, asyncHandle);
    }
}
