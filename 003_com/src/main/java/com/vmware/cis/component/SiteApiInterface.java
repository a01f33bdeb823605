package com.vmware.cis.component;

import com.vmware.vapi.bindings.server.AsyncContext;
import com.vmware.vapi.bindings.server.InvocationContext;
import com.vmware.vapi.bindings.type.StructType;
import com.vmware.vapi.bindings.type.Type;
import com.vmware.vapi.bindings.type.TypeReference;
import com.vmware.vapi.core.AsyncHandle;
import com.vmware.vapi.core.MethodResult;
import com.vmware.vapi.data.StructValue;
import com.vmware.vapi.internal.bindings.ApiInterfaceSkeleton;
import com.vmware.vapi.internal.bindings.ApiMethodSkeleton;
import com.vmware.vapi.internal.bindings.StructValueExtractor;
import com.vmware.vapi.internal.bindings.server.impl.AsyncContextImpl;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.Validate;

/**
 * The <tt>SiteApiInterface</tt> class invokes the methods of the <tt>SiteProvider</tt> class
 * based on the data passed to the generic doInvoke method by the run-time. The interface ID
 * and the operation ID are identifiers of the method that needs to be invoked.
 */
public class SiteApiInterface extends ApiInterfaceSkeleton {
    /**
     * The provider that every site descriptor dispatches to. It is set once and null-checked in
     * the constructor.
     */
    private SiteProvider impl;
    /**
     * create Method Descriptor
     */
    private class CreateApiMethod extends ApiMethodSkeleton {
       /**
        * Public Constructor which Initializes the Identifier, Method Name,
        * Input, Output and Error Structure Definitions.
        */
        public CreateApiMethod() {
            // AlreadyExists is the only error declared for create. The TypeReference defers
            // reading the error definition until resolve is called.
            super(SiteApiInterface.this.getIdentifier(),
                  "create",
                  SiteDefinitions.__createInput,
                  SiteDefinitions.__createOutput,
                  SiteApiInterface.this.getTypeConverter(),
                   Arrays.asList((Type) new TypeReference<StructType>() {
                                     @Override public StructType resolve() {
                                         return com.vmware.vapi.std.errors.StructDefinitions.alreadyExists;
                                     }
                                 }));
        }

        /**
        * doInvoke method Definition which is executed by the run-time when the create method is called through
        * the ApiProvider.
        *
        * @param     invocationCtx    ctx encapsulates information required for the synchronous and asynchronous
        *                             invocation.
        * @param     inputValue      contains input parameters for the operation.
        * @param     setResult  callback to be called after the execution.
        */
        @Override
        public void doInvoke(InvocationContext invocationCtx,
                             StructValue inputValue,
                             AsyncHandle<MethodResult> setResult) {
            StructValueExtractor extr = new StructValueExtractor(
                    inputValue,
                    SiteDefinitions.__createInput,
                    SiteApiInterface.this.getTypeConverter());
            // "site_id" and "spec" must match the field names in the create input definition. The
            // casts rely on the converter producing a String and a CreateSpec for them.
            String siteId = (String) extr.valueForField("site_id");
            SiteTypes.CreateSpec spec = (SiteTypes.CreateSpec) extr.valueForField("spec");
            AsyncContext<Void> ctx =
                    new AsyncContextImpl<Void>(
                        SiteApiInterface.this.getTypeConverter(),
                        SiteDefinitions.__createOutput,
                        invocationCtx,
                        setResult,
                        this);
            // The provider receives the extracted arguments plus ctx. The call is answered only
            // when the provider completes ctx.
            SiteApiInterface.this.impl.create(siteId, spec, ctx);
        }
    }

    /**
     * get Method Descriptor
     */
    private class GetApiMethod extends ApiMethodSkeleton {
       /**
        * Public Constructor which Initializes the Identifier, Method Name,
        * Input, Output and Error Structure Definitions.
        */
        public GetApiMethod() {
            // NotFound is the only error declared for get, matching the error listed in the Site
            // interface.
            super(SiteApiInterface.this.getIdentifier(),
                  "get",
                  SiteDefinitions.__getInput,
                  SiteDefinitions.__getOutput,
                  SiteApiInterface.this.getTypeConverter(),
                   Arrays.asList((Type) new TypeReference<StructType>() {
                                     @Override public StructType resolve() {
                                         return com.vmware.vapi.std.errors.StructDefinitions.notFound;
                                     }
                                 }));
        }

        /**
        * doInvoke method Definition which is executed by the run-time when the get method is called through
        * the ApiProvider.
        *
        * @param     invocationCtx    ctx encapsulates information required for the synchronous and asynchronous
        *                             invocation.
        * @param     inputValue      contains input parameters for the operation.
        * @param     setResult  callback to be called after the execution.
        */
        @Override
        public void doInvoke(InvocationContext invocationCtx,
                             StructValue inputValue,
                             AsyncHandle<MethodResult> setResult) {
            StructValueExtractor extr = new StructValueExtractor(
                    inputValue,
                    SiteDefinitions.__getInput,
                    SiteApiInterface.this.getTypeConverter());
            String siteId = (String) extr.valueForField("site_id");
            // The provider completes ctx with a SiteTypes.Info. It is converted using the get
            // output definition.
            AsyncContext<SiteTypes.Info> ctx =
                    new AsyncContextImpl<SiteTypes.Info>(
                        SiteApiInterface.this.getTypeConverter(),
                        SiteDefinitions.__getOutput,
                        invocationCtx,
                        setResult,
                        this);
            SiteApiInterface.this.impl.get(siteId, ctx);
        }
    }

    /**
     * list Method Descriptor
     */
    private class ListApiMethod extends ApiMethodSkeleton {
       /**
        * Public Constructor which Initializes the Identifier, Method Name,
        * Input, Output and Error Structure Definitions.
        */
        public ListApiMethod() {
            // list declares no errors and takes no input fields, so null is passed where the
            // others give an error list.
            super(SiteApiInterface.this.getIdentifier(),
                  "list",
                  SiteDefinitions.__listInput,
                  SiteDefinitions.__listOutput,
                  SiteApiInterface.this.getTypeConverter(),
                   null);
        }

        /**
        * doInvoke method Definition which is executed by the run-time when the list method is called through
        * the ApiProvider.
        *
        * @param     invocationCtx    ctx encapsulates information required for the synchronous and asynchronous
        *                             invocation.
        * @param     inputValue      contains input parameters for the operation.
        * @param     setResult  callback to be called after the execution.
        */
        @Override
        public void doInvoke(InvocationContext invocationCtx,
                             StructValue inputValue,
                             AsyncHandle<MethodResult> setResult) {
            StructValueExtractor extr = new StructValueExtractor(
                    inputValue,
                    SiteDefinitions.__listInput,
                    SiteApiInterface.this.getTypeConverter());
            // The context type is a list of Info values, matching the list output definition.
            AsyncContext<List<SiteTypes.Info>> ctx =
                    new AsyncContextImpl<List<SiteTypes.Info>>(
                        SiteApiInterface.this.getTypeConverter(),
                        SiteDefinitions.__listOutput,
                        invocationCtx,
                        setResult,
                        this);
            SiteApiInterface.this.impl.list(ctx);
        }
    }

    /**
     * delete Method Descriptor
     */
    private class DeleteApiMethod extends ApiMethodSkeleton {
       /**
        * Public Constructor which Initializes the Identifier, Method Name,
        * Input, Output and Error Structure Definitions.
        */
        public DeleteApiMethod() {
            // Two errors are declared for delete, NotFound and InternalServerError, each resolved
            // lazily through its own TypeReference.
            super(SiteApiInterface.this.getIdentifier(),
                  "delete",
                  SiteDefinitions.__deleteInput,
                  SiteDefinitions.__deleteOutput,
                  SiteApiInterface.this.getTypeConverter(),
                   Arrays.asList((Type) new TypeReference<StructType>() {
                                     @Override public StructType resolve() {
                                         return com.vmware.vapi.std.errors.StructDefinitions.notFound;
                                     }
                                 },
                                 (Type) new TypeReference<StructType>() {
                                     @Override public StructType resolve() {
                                         return com.vmware.vapi.std.errors.StructDefinitions.internalServerError;
                                     }
                                 }));
        }

        /**
        * doInvoke method Definition which is executed by the run-time when the delete method is called through
        * the ApiProvider.
        *
        * @param     invocationCtx    ctx encapsulates information required for the synchronous and asynchronous
        *                             invocation.
        * @param     inputValue      contains input parameters for the operation.
        * @param     setResult  callback to be called after the execution.
        */
        @Override
        public void doInvoke(InvocationContext invocationCtx,
                             StructValue inputValue,
                             AsyncHandle<MethodResult> setResult) {
            StructValueExtractor extr = new StructValueExtractor(
                    inputValue,
                    SiteDefinitions.__deleteInput,
                    SiteApiInterface.this.getTypeConverter());
            // delete reads only site_id. Its input definition has no spec field.
            String siteId = (String) extr.valueForField("site_id");
            AsyncContext<Void> ctx =
                    new AsyncContextImpl<Void>(
                        SiteApiInterface.this.getTypeConverter(),
                        SiteDefinitions.__deleteOutput,
                        invocationCtx,
                        setResult,
                        this);
            SiteApiInterface.this.impl.delete(siteId, ctx);
        }
    }

    /**
     * update Method Descriptor
     */
    private class UpdateApiMethod extends ApiMethodSkeleton {
       /**
        * Public Constructor which Initializes the Identifier, Method Name,
        * Input, Output and Error Structure Definitions.
        */
        public UpdateApiMethod() {
            // As with get, only NotFound is declared. update has no AlreadyExists case.
            super(SiteApiInterface.this.getIdentifier(),
                  "update",
                  SiteDefinitions.__updateInput,
                  SiteDefinitions.__updateOutput,
                  SiteApiInterface.this.getTypeConverter(),
                   Arrays.asList((Type) new TypeReference<StructType>() {
                                     @Override public StructType resolve() {
                                         return com.vmware.vapi.std.errors.StructDefinitions.notFound;
                                     }
                                 }));
        }

        /**
        * doInvoke method Definition which is executed by the run-time when the update method is called through
        * the ApiProvider.
        *
        * @param     invocationCtx    ctx encapsulates information required for the synchronous and asynchronous
        *                             invocation.
        * @param     inputValue      contains input parameters for the operation.
        * @param     setResult  callback to be called after the execution.
        */
        @Override
        public void doInvoke(InvocationContext invocationCtx,
                             StructValue inputValue,
                             AsyncHandle<MethodResult> setResult) {
            StructValueExtractor extr = new StructValueExtractor(
                    inputValue,
                    SiteDefinitions.__updateInput,
                    SiteApiInterface.this.getTypeConverter());
            // Same field names as create. spec is cast to UpdateSpec, so the update input
            // definition must describe that type.
            String siteId = (String) extr.valueForField("site_id");
            SiteTypes.UpdateSpec spec = (SiteTypes.UpdateSpec) extr.valueForField("spec");
            AsyncContext<Void> ctx =
                    new AsyncContextImpl<Void>(
                        SiteApiInterface.this.getTypeConverter(),
                        SiteDefinitions.__updateOutput,
                        invocationCtx,
                        setResult,
                        this);
            SiteApiInterface.this.impl.update(siteId, spec, ctx);
        }
    }

    /**
     * Public Constructor which creates the implementation instance and
     * initializes the apiInterface with it.
     *
     * @param impl     Site implementation class.
     */
    public SiteApiInterface(Class<? extends SiteProvider> impl) {
        // The default implementation class is SiteImpl. The created instance must implement
        // SiteProvider, or createImplInstance fails.
        this(createImplInstance(
              impl,
              "com.vmware.cis.component.impl.SiteImpl",
              SiteProvider.class));
    }

    /**
     * Public Constructor which initializes the apiInterface with the default
     * implementation.
     */
    public SiteApiInterface() {
        // The cast selects the Class overload. A bare null would be ambiguous with the provider
        // constructor.
        this((Class<? extends SiteProvider>) null);
    }

    /**
     * Public Constructor which initializes the apiInterface with its Identifier
     * and registers its method descriptors.
     *
     * @param impl     Site implementation.
     */
    public SiteApiInterface(SiteProvider impl) {
        // This identifier must match the one used by clients of the Site interface. It is separate
        // from the session manager identifier.
        super("com.vmware.cis.component.site");
        // Verify that the supplied impl is not null
        Validate.notNull(impl);
        this.impl = impl;
        // One descriptor is registered per operation. Each descriptor constructor reads the
        // identifier set by super(...).
        registerMethod(new CreateApiMethod());
        registerMethod(new GetApiMethod());
        registerMethod(new ListApiMethod());
        registerMethod(new DeleteApiMethod());
        registerMethod(new UpdateApiMethod());
    }
}
