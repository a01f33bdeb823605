// Stand-in for the vAPI CIS session client stub com.vmware.cis.SessionStub (outside code).
package com.vmware.cis;

import com.vmware.vapi.bindings.StubConfigurationBase;
import com.vmware.vapi.bindings.client.AsyncCallback;
import com.vmware.vapi.bindings.client.InvocationConfig;
import com.vmware.vapi.bindings.type.Type;
import com.vmware.vapi.core.ApiProvider;
import com.vmware.vapi.core.InterfaceIdentifier;
import com.vmware.vapi.core.MethodIdentifier;
import com.vmware.vapi.internal.bindings.StructValueBuilder;
import com.vmware.vapi.internal.bindings.Stub;

import java.util.Collections;

/**
 * Sends the calls of Session to an ApiProvider.
 */
public class SessionStub extends Stub implements Session {

    public SessionStub(ApiProvider apiProvider, StubConfigurationBase config) {
        super(apiProvider, new InterfaceIdentifier(SessionTypes._VAPI_SERVICE_ID), config);
    }

    @Override
    public char[] create(InvocationConfig config) {
        return call("create", SessionDefinitions.__createOutput, config);
    }

    @Override
    public void create(AsyncCallback<char[]> callback, InvocationConfig config) {
        invokeMethodAsync(new MethodIdentifier(ifaceId, "create"),
                new StructValueBuilder(SessionDefinitions.__createInput, converter), SessionDefinitions.__createInput,
                SessionDefinitions.__createOutput, Collections.<Type>emptyList(), config, callback);
    }

    @Override
    public void delete(InvocationConfig config) {
        call("delete", SessionDefinitions.__deleteOutput, config);
    }

    @Override
    public Info get(InvocationConfig config) {
        return call("get", SessionDefinitions.__getOutput, config);
    }

    private <T> T call(String operation, Type outputType, InvocationConfig config) {
        return invokeMethod(new MethodIdentifier(ifaceId, operation),
                new StructValueBuilder(SessionDefinitions.__createInput, converter), SessionDefinitions.__createInput,
                outputType, Collections.<Type>emptyList(), config);
    }
}
