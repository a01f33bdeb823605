/*
 * Serves the schema "get" operation under the identifier
 * com.vmware.cis.data.provider.metadata.schema by handing each call to an asynchronous
 * SchemaProvider. Every constructor ends in the one that takes a provider instance; that
 * constructor rejects null, stores the provider and registers GetApiMethod. On a call,
 * GetApiMethod wraps the invocation context and result handle in an AsyncContext and passes it to
 * the provider. The provider finishes the call through that context instead of returning a value.
 */
package com.vmware.cis.data.provider.metadata;

import com.vmware.vapi.bindings.server.AsyncContext;
import com.vmware.vapi.bindings.server.InvocationContext;
import com.vmware.vapi.core.AsyncHandle;
import com.vmware.vapi.core.MethodDefinition;
import com.vmware.vapi.core.MethodResult;
import com.vmware.vapi.data.StructValue;
import com.vmware.vapi.internal.bindings.ApiInterfaceSkeleton;
import com.vmware.vapi.internal.bindings.ApiMethodSkeleton;
import com.vmware.vapi.internal.bindings.server.impl.AsyncContextImpl;

import org.apache.commons.lang.Validate;

public class SchemaApiInterface extends ApiInterfaceSkeleton {

    /**
     * Inner, non-static class, because it reads the enclosing identifier, type converter and impl
     * field.
     */
    private class GetApiMethod extends ApiMethodSkeleton {

        public GetApiMethod() {
            // __getInput has no fields, so the operation takes no arguments.
            super(SchemaApiInterface.this.getIdentifier(), "get",
                  SchemaDefinitions.__getInput,
                  SchemaDefinitions.__getOutput,
                  SchemaApiInterface.this.getTypeConverter(),
                  null,
                  MethodDefinition.TaskSupport.NONE);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void doInvoke(InvocationContext invocationContext,
                             StructValue inStruct,
                             AsyncHandle<MethodResult> asyncHandle) {
            // AsyncContextImpl is a raw type here, which is why the method suppresses unchecked
            // warnings; passing __getOutput lets the SchemaInfo supplied by the provider be
            // converted with the schema_info struct type.
            AsyncContext<SchemaTypes.SchemaInfo> context =
                new AsyncContextImpl(
                    SchemaApiInterface.this.getTypeConverter(),
                    SchemaDefinitions.__getOutput,
                    invocationContext,
                    asyncHandle,
                    this);
            // inStruct is not read because the input struct is empty.
            SchemaApiInterface.this.impl.get(context);
        }
    }

    private SchemaProvider impl;

    public SchemaApiInterface() {
        // The cast picks the Class overload, since a bare null would also match the SchemaProvider
        // constructor.
        this((Class<? extends SchemaProvider>) null);
    }

    public SchemaApiInterface(
                Class<? extends SchemaProvider> implClass) {
        this(createImplInstance(implClass,
            "com.vmware.cis.data.provider.metadata.impl.SchemaImpl",
            SchemaProvider.class));
    }

    public SchemaApiInterface(SchemaProvider impl) {
        super("com.vmware.cis.data.provider.metadata.schema");
        Validate.notNull(impl);
        this.impl = impl;
        // Registration comes after impl is assigned because doInvoke reads impl.
        this.registerMethod(new GetApiMethod());
    }
}
