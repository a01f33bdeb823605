package com.vmware.cis.data.provider.metadata.vapi;

import com.vmware.vapi.bindings.server.AsyncContext;
import com.vmware.vapi.bindings.server.InvocationContext;
import com.vmware.vapi.core.AsyncHandle;
import com.vmware.vapi.core.MethodDefinition;
import com.vmware.vapi.core.MethodResult;
import com.vmware.vapi.data.StructValue;
import com.vmware.vapi.internal.bindings.ApiInterfaceSkeleton;
import com.vmware.vapi.internal.bindings.ApiMethodSkeleton;
import com.vmware.vapi.internal.bindings.TypeConverter;
import com.vmware.vapi.internal.bindings.TypeConverterImpl;
import com.vmware.vapi.internal.bindings.server.impl.AsyncContextImpl;
import com.vmware.vapi.internal.util.Validate;

/**
 * The SchemaApiInterface class is a common java representation of the service
 * interface: com.vmware.cis.data.provider.metadata.schema.
 * It is used to describe the metadata for the following operations: get
 */
public class SchemaApiInterface extends ApiInterfaceSkeleton {
    /**
     * The SchemaProvider interface is used to implement the operations in the
     * service.
     * {@link SchemaProvider}
     */
    private SchemaProvider impl;

    /**
     * Binds the get operation to the provider. The operation has no input fields, because
     * __getInput is empty, and it returns schema_info.
     */
    private class GetApiMethod extends ApiMethodSkeleton {
        public GetApiMethod() {
            super(SchemaApiInterface.this.getIdentifier(), "get", SchemaDefinitions.__getInput,
                  SchemaDefinitions.__getOutput, SchemaApiInterface.this.getTypeConverter(), null,
                  MethodDefinition.TaskSupport.NONE);
        }

        /**
         * inputs is not read because get has no parameters. No result is set here: the provider
         * completes the call through the AsyncContext, which converts the SchemaInfo using
         * __getOutput.
         */
        public void doInvoke(InvocationContext ctx, StructValue inputs,
                             AsyncHandle<MethodResult> handle) {
            impl.get((AsyncContext) new AsyncContextImpl(SchemaApiInterface.this.getTypeConverter(),
                    SchemaDefinitions.__getOutput, ctx, handle, this));
        }
    }


    /**
     * Base constructor.
     * @see SchemaApiInterface#SchemaApiInterface(Class)
     */
    public SchemaApiInterface() {
        // The cast selects the Class overload. A bare null would be ambiguous between the two
        // one-argument constructors.
        this((Class<? extends SchemaProvider>) null);
    }


    /**
     * Base constructor.
     * {@link SchemaApiInterface#SchemaApiInterface(SchemaProvider,
     *      TypeConverter)}
     * @param implClass implementation of the metadata service interface
     */
    public SchemaApiInterface(Class<? extends SchemaProvider> implClass) {
        this(createImplInstance(implClass,
                "com.vmware.cis.data.provider.metadata.vapi.impl.SchemaImpl",
                SchemaProvider.class));
    }


    /**
     * Base constructor.
     * {@link SchemaApiInterface#SchemaApiInterface(SchemaProvider,
     *      TypeConverter)}
     * @param impl implementation of the metadata service interface
     */
    public SchemaApiInterface(SchemaProvider impl) {
        this(impl, new TypeConverterImpl());
    }


    /**
     * Base constructor.
     * @param impl implementation of the metadata service interface
     * @param typeConverter custom type converter used by the API interface
     */
    public SchemaApiInterface(SchemaProvider impl, TypeConverter typeConverter) {
        super("com.vmware.cis.data.provider.metadata.schema", typeConverter);
        Validate.notNull(impl);
        this.impl = impl;
        // Registered last: GetApiMethod reads the identifier and type converter that super has
        // already set, and its doInvoke uses impl.
        registerMethod(new GetApiMethod());
    }


}
