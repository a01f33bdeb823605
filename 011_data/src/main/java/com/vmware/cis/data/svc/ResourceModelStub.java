/*
 * Client-side proxy for com.vmware.cis.data.svc.resource_model that turns query calls into vAPI
 * invocations through the ApiProvider given at construction. It offers four query overloads: two
 * blocking ones that return a ResultSet and two that report through an AsyncCallback. The
 * overloads without an InvocationConfig delegate with a null config. Each one packs the QuerySpec
 * into the operation-input struct under "query_spec" and invokes "query" with the input and output
 * types from ResourceModelDefinitions and the two standard error types.
 */
package com.vmware.cis.data.svc;

import com.vmware.vapi.bindings.StubConfigurationBase;
import com.vmware.vapi.bindings.client.AsyncCallback;
import com.vmware.vapi.bindings.client.InvocationConfig;
import com.vmware.vapi.bindings.type.StructType;
import com.vmware.vapi.bindings.type.Type;
import com.vmware.vapi.bindings.type.TypeReference;
import com.vmware.vapi.core.ApiProvider;
import com.vmware.vapi.core.InterfaceIdentifier;
import com.vmware.vapi.core.MethodIdentifier;
import com.vmware.vapi.internal.bindings.StructValueBuilder;
import com.vmware.vapi.internal.bindings.Stub;

import java.util.Arrays;

public class ResourceModelStub extends Stub implements
    ResourceModel {
    public ResourceModelStub(ApiProvider provider, StubConfigurationBase config) {
        // The identifier matches the one registered by ResourceModelApiInterface in this package.
        super(provider, new InterfaceIdentifier("com.vmware.cis.data.svc.resource_model"), config);
    }

    @Override
    public com.vmware.cis.data.svc.ResourceModelTypes.ResultSet query(com.vmware.cis.data.svc.ResourceModelTypes.QuerySpec query_spec
    ) {
        // The cast selects the InvocationConfig overload; an uncast null would also match the
        // AsyncCallback overload.
        return query(query_spec, (InvocationConfig) null);
    }

    @Override
    public com.vmware.cis.data.svc.ResourceModelTypes.ResultSet query(com.vmware.cis.data.svc.ResourceModelTypes.QuerySpec query_spec
    , InvocationConfig _cfg) {
        // Serialises with the operation-input type and the converter inherited from Stub.
        StructValueBuilder _svb = new StructValueBuilder(
            ResourceModelDefinitions.__queryInput,
            converter);
        // "query_spec" must match the field name declared in __queryInput, or the field would not
        // fit the input type.
        _svb.addStructField("query_spec", query_spec);
        // The raw result is converted with __queryOutput into a ResultSet; the listed errors are
        // the same two the server skeleton declares.
        return invokeMethod(new MethodIdentifier(ifaceId, "query"), _svb,
            ResourceModelDefinitions.__queryInput,
            ResourceModelDefinitions.__queryOutput,
            Arrays.<Type>asList(
                new TypeReference<StructType>()  {
                    @Override
                    public com.vmware.vapi.bindings.type.StructType resolve() {
                        return com.vmware.vapi.std.errors.StructDefinitions.invalidArgument;
                    }
                },
                new TypeReference<StructType>()  {
                    @Override
                    public com.vmware.vapi.bindings.type.StructType resolve() {
                        return com.vmware.vapi.std.errors.StructDefinitions.unauthenticated;
                    }
                }
            ), _cfg);
    }

    @Override
    public void query(com.vmware.cis.data.svc.ResourceModelTypes.QuerySpec query_spec
    , final AsyncCallback<com.vmware.cis.data.svc.ResourceModelTypes.ResultSet> callback) {
        // An uncast null works here because only one three-argument overload exists.
        query(query_spec, callback, null);
    }

    @Override
    public void query(com.vmware.cis.data.svc.ResourceModelTypes.QuerySpec query_spec
    , final AsyncCallback<com.vmware.cis.data.svc.ResourceModelTypes.ResultSet> callback, InvocationConfig _cfg) {
        // Builds the same input struct as the blocking variant.
        StructValueBuilder _svb = new StructValueBuilder(
            ResourceModelDefinitions.__queryInput,
            converter);
        _svb.addStructField("query_spec", query_spec);
        // Nothing is returned; the result or error reaches the caller through callback, converted
        // with the same output type and error list as the blocking call.
        invokeMethodAsync(new MethodIdentifier(ifaceId, "query"), _svb,
            ResourceModelDefinitions.__queryInput,
            ResourceModelDefinitions.__queryOutput,
            Arrays.<Type>asList(
                new TypeReference<StructType>()  {
                    @Override
                    public com.vmware.vapi.bindings.type.StructType resolve() {
                        return com.vmware.vapi.std.errors.StructDefinitions.invalidArgument;
                    }
                },
                new TypeReference<StructType>()  {
                    @Override
                    public com.vmware.vapi.bindings.type.StructType resolve() {
                        return com.vmware.vapi.std.errors.StructDefinitions.unauthenticated;
                    }
                }
            ), _cfg, callback);
    }
}
