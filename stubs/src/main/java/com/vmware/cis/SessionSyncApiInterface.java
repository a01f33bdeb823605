// Stand-in for the vAPI CIS session skeleton com.vmware.cis.SessionSyncApiInterface (outside code).
package com.vmware.cis;

import com.vmware.vapi.bindings.server.InvocationContext;
import com.vmware.vapi.bindings.type.Type;
import com.vmware.vapi.core.AsyncHandle;
import com.vmware.vapi.core.MethodResult;
import com.vmware.vapi.data.StructValue;
import com.vmware.vapi.internal.bindings.ApiInterfaceSkeleton;
import com.vmware.vapi.internal.bindings.ApiMethodSkeleton;

import java.util.Collections;
import java.util.function.Function;

/**
 * Dispatches the operations create, delete and get of <code>com.vmware.cis.session</code> to a
 * SessionSyncProvider; a thrown error becomes the error result.
 */
public class SessionSyncApiInterface extends ApiInterfaceSkeleton {

    public SessionSyncApiInterface(SessionSyncProvider impl) {
        super(SessionTypes._VAPI_SERVICE_ID);
        registerMethod(new SyncMethod("create", SessionDefinitions.__createOutput, impl::create));
        registerMethod(new SyncMethod("delete", SessionDefinitions.__deleteOutput, ctx -> {
            impl.delete(ctx);
            return null;
        }));
        registerMethod(new SyncMethod("get", SessionDefinitions.__getOutput, impl::get));
    }

    private class SyncMethod extends ApiMethodSkeleton {
        private final Type outputType;
        private final Function<InvocationContext, Object> call;

        SyncMethod(String name, Type outputType, Function<InvocationContext, Object> call) {
            super(SessionSyncApiInterface.this.getIdentifier(), name, SessionDefinitions.__createInput, outputType,
                    SessionSyncApiInterface.this.getTypeConverter(), Collections.<Type>emptyList());
            this.outputType = outputType;
            this.call = call;
        }

        @Override
        public void doInvoke(InvocationContext invocationContext, StructValue inStruct,
                AsyncHandle<MethodResult> asyncHandle) {
            Object result = call.apply(invocationContext);
            asyncHandle.setResult(MethodResult.newResult(getTypeConverter().convertToVapi(result, outputType)));
        }
    }
}
