/*
 * Client-side proxy for the com.vmware.cis.data.resource_model interface, forwarding calls to the
 * ApiProvider given at construction. Each of its two operations, query and retrieve, packs its
 * single argument into a struct with StructValueBuilder and sends it through the inherited
 * invocation methods. Each operation has four entry points: the two without an InvocationConfig
 * delegate with null, and the async pair hands the outcome to an AsyncCallback instead of
 * returning it. The method names and field names used here match the ones the server skeleton
 * registers and extracts, so renaming them on one side alone breaks the call.
 */
package com.vmware.cis.data;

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

/**
 * The stub for the
 * <code>com.vmware.cis.data.resource_model</code>
 * interface.
 */
public class ResourceModelStub extends Stub
                               implements ResourceModel {

    /**
     * Initialize the stub instance.
     *
     * @param apiProvider the provider used to invoke the methods
     * @param stubConfiguration the stub configuration
     */
    public ResourceModelStub(ApiProvider apiProvider, StubConfigurationBase stubConfiguration) {
        // The interface identifier set here becomes the inherited ifaceId that every
        // MethodIdentifier below is built from, so all four calls target
        // com.vmware.cis.data.resource_model.
        super(apiProvider, new InterfaceIdentifier("com.vmware.cis.data.resource_model"), stubConfiguration);
    }

    @Override
    public ResourceModelTypes.ResultSet query(
            ResourceModelTypes.QuerySpec querySpec) {
        // The cast selects the InvocationConfig overload; a bare null would be ambiguous, since it
        // also fits query(QuerySpec, AsyncCallback).
        return query(querySpec, (InvocationConfig) null);
        }

    @Override
    public ResourceModelTypes.ResultSet query(
            ResourceModelTypes.QuerySpec querySpec,
                                InvocationConfig _invocationConfig) {
        // The builder is typed by __queryInput and uses the inherited converter, so querySpec is
        // converted to a data value according to that struct's field definitions.
        StructValueBuilder strBuilder = new StructValueBuilder(ResourceModelDefinitions.__queryInput, converter);
        // The field name query_spec must match the input struct definition and the name
        // QueryApiMethod reads back with valueForField on the server side.
        strBuilder.addStructField("query_spec", querySpec);

        ResourceModelTypes.ResultSet result = null;

        // invokeMethod returns an untyped object produced through __queryOutput, and the cast
        // relies on that definition mapping to ResourceModelTypes.ResultSet; the declared error
        // list has one entry, invalidArgument, supplied through a TypeReference's resolve().
        result = (ResourceModelTypes.ResultSet) invokeMethod(
                new MethodIdentifier(ifaceId, "query"),
                strBuilder,
                ResourceModelDefinitions.__queryInput,
                ResourceModelDefinitions.__queryOutput,
                Arrays.<Type>asList(
                    new TypeReference<StructType>() {
                        @Override
                        public StructType resolve() {
                            return  com.vmware.vapi.std.errors.StructDefinitions.invalidArgument;
                        }
                    }
                ),
                _invocationConfig);

        return result;
    }

    @Override
    public void query(ResourceModelTypes.QuerySpec querySpec, AsyncCallback<ResourceModelTypes.ResultSet> _callback) {
        // Same null delegation as the synchronous form; the cast keeps this call apart from the
        // overload taking no callback.
        query(querySpec, _callback, (InvocationConfig) null);
    }

    @Override
    public void query(ResourceModelTypes.QuerySpec querySpec,
            AsyncCallback<ResourceModelTypes.ResultSet> _callback, InvocationConfig _invocationConfig) {
        StructValueBuilder strBuilder = new StructValueBuilder(ResourceModelDefinitions.__queryInput, converter);
        strBuilder.addStructField("query_spec", querySpec);

        // Builds the same input as the synchronous query, but the result or error reaches
        // _callback rather than being returned from this method.
        invokeMethodAsync(
                new MethodIdentifier(ifaceId, "query"),
                strBuilder,
                ResourceModelDefinitions.__queryInput,
                ResourceModelDefinitions.__queryOutput,
                Arrays.<Type>asList(
                    new TypeReference<StructType>() {
                        @Override
                        public StructType resolve() {
                            return  com.vmware.vapi.std.errors.StructDefinitions.invalidArgument;
                        }
                    }
                ),
                _invocationConfig,
                _callback);
    }

    @Override
    public com.vmware.cis.data.ResultSet retrieve(
            Query query) {
        // The cast separates this overload from retrieve(Query, AsyncCallback), which a bare null
        // would also match.
        return retrieve(query, (InvocationConfig) null);
        }

    @Override
    public com.vmware.cis.data.ResultSet retrieve(
            Query query,
                                InvocationConfig _invocationConfig) {
        StructValueBuilder strBuilder = new StructValueBuilder(ResourceModelDefinitions.__retrieveInput, converter);
        // The field name query matches what RetrieveApiMethod extracts on the server side.
        strBuilder.addStructField("query", query);

        com.vmware.cis.data.ResultSet result = null;

        // The result is the top-level com.vmware.cis.data.ResultSet, written out in full to keep
        // it apart from the nested ResourceModelTypes.ResultSet that query returns.
        result = (com.vmware.cis.data.ResultSet) invokeMethod(
                new MethodIdentifier(ifaceId, "retrieve"),
                strBuilder,
                ResourceModelDefinitions.__retrieveInput,
                ResourceModelDefinitions.__retrieveOutput,
                Arrays.<Type>asList(
                    new TypeReference<StructType>() {
                        @Override
                        public StructType resolve() {
                            return  com.vmware.vapi.std.errors.StructDefinitions.invalidArgument;
                        }
                    }
                ),
                _invocationConfig);

        return result;
    }

    @Override
    public void retrieve(Query query, AsyncCallback<com.vmware.cis.data.ResultSet> _callback) {
        retrieve(query, _callback, (InvocationConfig) null);
    }

    @Override
    public void retrieve(Query query,
            AsyncCallback<com.vmware.cis.data.ResultSet> _callback, InvocationConfig _invocationConfig) {
        StructValueBuilder strBuilder = new StructValueBuilder(ResourceModelDefinitions.__retrieveInput, converter);
        strBuilder.addStructField("query", query);

        // Asynchronous twin of the retrieve above: same method identifier, input and output
        // definitions, with the outcome delivered to _callback.
        invokeMethodAsync(
                new MethodIdentifier(ifaceId, "retrieve"),
                strBuilder,
                ResourceModelDefinitions.__retrieveInput,
                ResourceModelDefinitions.__retrieveOutput,
                Arrays.<Type>asList(
                    new TypeReference<StructType>() {
                        @Override
                        public StructType resolve() {
                            return  com.vmware.vapi.std.errors.StructDefinitions.invalidArgument;
                        }
                    }
                ),
                _invocationConfig,
                _callback);
    }
}
