package com.vmware.cis.data.provider.metadata.vapi;

import com.vmware.vapi.bindings.server.InvocationContext;
import com.vmware.vapi.core.AsyncHandle;
import com.vmware.vapi.core.MethodDefinition;
import com.vmware.vapi.core.MethodResult;
import com.vmware.vapi.data.StructValue;
import com.vmware.vapi.internal.bindings.ApiInterfaceSkeleton;
import com.vmware.vapi.internal.bindings.ApiMethodSkeleton;
import com.vmware.vapi.internal.bindings.TypeConverter;
import com.vmware.vapi.internal.bindings.TypeConverterImpl;
import com.vmware.vapi.internal.util.Validate;

/**
 * The SchemaSyncApiInterface class is a common java representation of the
 * service interface: com.vmware.cis.data.provider.metadata.schema.
 * It is used to describe the metadata for the following operations: get
 */
public class SchemaSyncApiInterface extends ApiInterfaceSkeleton {
    /**
     * The SchemaSyncProvider interface is used to implement the operations in
     * the service.
     * {@link SchemaSyncProvider}
     */
    private SchemaSyncProvider impl;

    private class GetApiMethod extends ApiMethodSkeleton {
        public GetApiMethod() {
            super(SchemaSyncApiInterface.this.getIdentifier(), "get", SchemaDefinitions.__getInput,
                  SchemaDefinitions.__getOutput, SchemaSyncApiInterface.this.getTypeConverter(), null,
                  MethodDefinition.TaskSupport.NONE);
        }

        /**
         * Unlike the asynchronous variant, the provider returns the SchemaInfo and this method
         * sets the result on the handle itself. inputs is not read since get has no parameters.
         */
        public void doInvoke(InvocationContext ctx, StructValue inputs,
                             AsyncHandle<MethodResult> handle) {
            try {
                Object output = impl.get(ctx);
                // Conversion runs inside the try, so a RuntimeException raised while converting
                // the output also becomes an error result.
                handle.setResult(MethodResult.newResult(SchemaSyncApiInterface.this.getTypeConverter().convertToVapi(
                    output, SchemaDefinitions.__getOutput,
                    new TypeConverter.ConversionContext(ctx.getExecutionContext()))));
            } catch (RuntimeException e) {
                // A RuntimeException is reported through the handle as an error value rather than
                // propagated to the caller.
                handle.setResult(MethodResult.newErrorResult(
                    toErrorValue(e, ctx.getExecutionContext())));
            }
        }
    }


    /**
     * Base constructor.
     * @see SchemaSyncApiInterface#SchemaSyncApiInterface(Class)
     */
    public SchemaSyncApiInterface() {
        // The cast selects the Class overload. A bare null would be ambiguous.
        this((Class<? extends SchemaSyncProvider>) null);
    }


    /**
     * Base constructor.
     * {@link SchemaSyncApiInterface#SchemaSyncApiInterface(SchemaSyncProvider,
     *      TypeConverter)}
     * @param implClass implementation of the metadata service interface
     */
    public SchemaSyncApiInterface(Class<? extends SchemaSyncProvider> implClass) {
        // The implementation class name is the same as in SchemaApiInterface, but here the
        // instance is requested as SchemaSyncProvider.
        this(createImplInstance(implClass,
                "com.vmware.cis.data.provider.metadata.vapi.impl.SchemaImpl",
                SchemaSyncProvider.class));
    }


    /**
     * Base constructor.
     * {@link SchemaSyncApiInterface#SchemaSyncApiInterface(SchemaSyncProvider,
     *      TypeConverter)}
     * @param impl implementation of the metadata service interface
     */
    public SchemaSyncApiInterface(SchemaSyncProvider impl) {
        this(impl, new TypeConverterImpl());
    }


    /**
     * Base constructor.
     * @param impl implementation of the metadata service interface
     * @param typeConverter custom type converter used by the API interface
     */
    public SchemaSyncApiInterface(SchemaSyncProvider impl, TypeConverter typeConverter) {
        super("com.vmware.cis.data.provider.metadata.schema", typeConverter);
        Validate.notNull(impl);
        this.impl = impl;
        // Registered after impl is set, and after super has set the identifier and type converter
        // that GetApiMethod reads.
        registerMethod(new GetApiMethod());
    }


}
