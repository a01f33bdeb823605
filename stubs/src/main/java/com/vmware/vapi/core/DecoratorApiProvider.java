// Stand-in for the vAPI runtime type com.vmware.vapi.core.DecoratorApiProvider (outside code).
package com.vmware.vapi.core;

import com.vmware.vapi.data.DataValue;

/** A provider that wraps another one; by default it passes every call on. */
public abstract class DecoratorApiProvider implements ApiProvider {
    protected final ApiProvider decoratedProvider;

    protected DecoratorApiProvider(ApiProvider decoratedProvider) {
        this.decoratedProvider = decoratedProvider;
    }

    @Override
    public void invoke(String serviceId, String operationId, DataValue input, ExecutionContext ctx,
            AsyncHandle<MethodResult> asyncHandle) {
        decoratedProvider.invoke(serviceId, operationId, input, ctx, asyncHandle);
    }
}
