/*
 * Serves the same "get" operation, under the same identifier, as the asynchronous interface, but
 * through a SchemaSyncProvider that returns SchemaInfo directly. GetApiMethod calls the provider
 * on the invoking thread and converts the result to a vAPI value using __getOutput. It then sets
 * the result on the handle, so the call is finished when doInvoke returns. Constructors end in the
 * instance constructor, which validates the provider, stores it and registers the method.
 */
package com.vmware.cis.data.provider.metadata;

import com.vmware.vapi.bindings.server.InvocationContext;
import com.vmware.vapi.core.AsyncHandle;
import com.vmware.vapi.core.MethodDefinition;
import com.vmware.vapi.core.MethodResult;
import com.vmware.vapi.data.StructValue;
import com.vmware.vapi.internal.bindings.ApiInterfaceSkeleton;
import com.vmware.vapi.internal.bindings.ApiMethodSkeleton;

import org.apache.commons.lang.Validate;

public class SchemaSyncApiInterface extends ApiInterfaceSkeleton {

    private class GetApiMethod extends ApiMethodSkeleton {

        public GetApiMethod() {
            super(SchemaSyncApiInterface.this.getIdentifier(), "get",
                  SchemaDefinitions.__getInput,
                  SchemaDefinitions.__getOutput,
                  SchemaSyncApiInterface.this.getTypeConverter(),
                  null,
                  MethodDefinition.TaskSupport.NONE);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void doInvoke(InvocationContext invocationContext,
                             StructValue inStruct,
                             AsyncHandle<MethodResult> asyncHandle) {
            // The provider call and the conversion are both inside the try, so a RuntimeException
            // from either becomes an error result instead of escaping to the caller. Errors and
            // other non-RuntimeException throwables are not caught.
            try {
                SchemaTypes.SchemaInfo result =
                    SchemaSyncApiInterface.this.impl.get(invocationContext);
                asyncHandle.setResult(MethodResult.newResult(
                    SchemaSyncApiInterface.this.getTypeConverter(
                        ).convertToVapi(result,
                        SchemaDefinitions.__getOutput)));
            } catch (RuntimeException ex) {
                asyncHandle.setResult(MethodResult.newErrorResult(
                    toErrorValue(ex)));
            }
        }
    }

    private SchemaSyncProvider impl;

    public SchemaSyncApiInterface() {
        // The cast resolves the ambiguity between the Class and SchemaSyncProvider constructors
        // for a null argument.
        this((Class<? extends SchemaSyncProvider>) null);
    }

    public SchemaSyncApiInterface(
                Class<? extends SchemaSyncProvider> implClass) {
        this(createImplInstance(implClass,
            "com.vmware.cis.data.provider.metadata.impl.SchemaImpl",
            SchemaSyncProvider.class));
    }

    public SchemaSyncApiInterface(SchemaSyncProvider impl) {
        super("com.vmware.cis.data.provider.metadata.schema");
        Validate.notNull(impl);
        this.impl = impl;
        // Registration comes last because doInvoke reads impl.
        this.registerMethod(new GetApiMethod());
    }
}
