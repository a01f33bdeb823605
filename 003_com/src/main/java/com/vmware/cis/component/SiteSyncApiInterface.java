/*
 * Server-side skeleton that receives site requests as StructValue data, unpacks them with the
 * types in SiteDefinitions, calls the matching method on a SiteSyncProvider and reports the
 * outcome through an AsyncHandle. Construction obtains the provider and then registers one method
 * object per operation, each passing its input type, output type and error list to
 * ApiMethodSkeleton. The provider runs inside doInvoke, and the handle is set before doInvoke
 * returns. A RuntimeException from the provider becomes an error result, while a failure during
 * argument extraction, which happens before the try, propagates out of doInvoke.
 */
package com.vmware.cis.component;

import com.vmware.vapi.bindings.server.InvocationContext;
import com.vmware.vapi.bindings.type.StructType;
import com.vmware.vapi.bindings.type.TypeReference;
import com.vmware.vapi.core.AsyncHandle;
import com.vmware.vapi.core.MethodResult;
import com.vmware.vapi.data.StructValue;
import com.vmware.vapi.data.VoidValue;
import com.vmware.vapi.internal.bindings.ApiInterfaceSkeleton;
import com.vmware.vapi.internal.bindings.ApiMethodSkeleton;
import com.vmware.vapi.internal.bindings.StructValueExtractor;

import java.util.Arrays;

import org.apache.commons.lang.Validate;

/**
 * API interface skeleton that dispatches the site operations to a synchronous
 * provider.
 */
public class SiteSyncApiInterface extends ApiInterfaceSkeleton {

    /**
     * Handles create, whose only declared error is alreadyExists; since create returns nothing,
     * success is answered with the shared VoidValue instance.
     */
    private class CreateApiMethod extends ApiMethodSkeleton {
        public CreateApiMethod() {
            super(SiteSyncApiInterface.this.getIdentifier(), "create",
                    SiteDefinitions.__createInput, SiteDefinitions.__createOutput, SiteSyncApiInterface.this.getTypeConverter(), Arrays.asList(
                            new TypeReference<StructType>() {

                                @Override
                                public StructType resolve() {
                                    return com.vmware.vapi.std.errors.StructDefinitions.alreadyExists;
                                }
                            }));
        }

        @Override
        public void doInvoke(InvocationContext invocationContext, StructValue inStruct, AsyncHandle<MethodResult> asyncHandle) {
            // Extraction and the casts run outside the try, so an argument that fails here throws
            // out of doInvoke instead of becoming an error result.
            StructValueExtractor extr = new StructValueExtractor(inStruct, SiteDefinitions.__createInput, SiteSyncApiInterface.this.getTypeConverter());
            String siteId = (String) extr.valueForField("site_id");
            SiteTypes.CreateSpec spec = (SiteTypes.CreateSpec) extr.valueForField("spec");
            try {
                impl.create(siteId, spec, invocationContext);
                // Reached only if impl.create returns normally; otherwise the catch sets an error
                // result, so a failed create never reports success.
                asyncHandle.setResult(MethodResult.newResult(VoidValue.getInstance()));
            } catch (RuntimeException ex) {
                // toErrorValue, inherited from ApiInterfaceSkeleton, turns the exception into an
                // error value; only RuntimeException is caught, and the provider methods declare
                // no checked exceptions.
                asyncHandle.setResult(MethodResult.newErrorResult(toErrorValue(ex)));
            }
        }
    }

    private class GetApiMethod extends ApiMethodSkeleton {
        public GetApiMethod() {
            super(SiteSyncApiInterface.this.getIdentifier(), "get",
                    SiteDefinitions.__getInput, SiteDefinitions.__getOutput, SiteSyncApiInterface.this.getTypeConverter(), Arrays.asList(
                            new TypeReference<StructType>() {

                                @Override
                                public StructType resolve() {
                                    return com.vmware.vapi.std.errors.StructDefinitions.notFound;
                                }
                            }));
        }

        @Override
        public void doInvoke(InvocationContext invocationContext, StructValue inStruct, AsyncHandle<MethodResult> asyncHandle) {
            StructValueExtractor extr = new StructValueExtractor(inStruct, SiteDefinitions.__getInput, SiteSyncApiInterface.this.getTypeConverter());
            String siteId = (String) extr.valueForField("site_id");
            try {
                // The Info from the provider is converted back to VAPI data against __getOutput,
                // which resolves to info; because the conversion is inside the try, a
                // RuntimeException from it is reported as an error result as well.
                asyncHandle.setResult(MethodResult.newResult(SiteSyncApiInterface.this.getTypeConverter().convertToVapi(impl.get(siteId, invocationContext), SiteDefinitions.__getOutput)));
            } catch (RuntimeException ex) {
                asyncHandle.setResult(MethodResult.newErrorResult(toErrorValue(ex)));
            }
        }
    }

    private class ListApiMethod extends ApiMethodSkeleton {
        public ListApiMethod() {
            // list passes null instead of an error list, as the stub's list does.
            super(SiteSyncApiInterface.this.getIdentifier(), "list",
                    SiteDefinitions.__listInput, SiteDefinitions.__listOutput, SiteSyncApiInterface.this.getTypeConverter(), null);
        }

        @Override
        public void doInvoke(InvocationContext invocationContext, StructValue inStruct, AsyncHandle<MethodResult> asyncHandle) {
            // The extractor is created and discarded because list has no input fields to read.
            new StructValueExtractor(inStruct, SiteDefinitions.__listInput, SiteSyncApiInterface.this.getTypeConverter());
            try {
                // The provider's List of Info is converted against __listOutput, a list of info
                // structs.
                asyncHandle.setResult(MethodResult.newResult(SiteSyncApiInterface.this.getTypeConverter().convertToVapi(impl.list(invocationContext), SiteDefinitions.__listOutput)));
            } catch (RuntimeException ex) {
                asyncHandle.setResult(MethodResult.newErrorResult(toErrorValue(ex)));
            }
        }
    }

    private class DeleteApiMethod extends ApiMethodSkeleton {
        public DeleteApiMethod() {
            // delete declares two errors, notFound and internalServerError, in that order, the
            // same list the stub passes for delete.
            super(SiteSyncApiInterface.this.getIdentifier(), "delete",
                    SiteDefinitions.__deleteInput, SiteDefinitions.__deleteOutput, SiteSyncApiInterface.this.getTypeConverter(), Arrays.asList(
                            new TypeReference<StructType>() {

                                @Override
                                public StructType resolve() {
                                    return com.vmware.vapi.std.errors.StructDefinitions.notFound;
                                }
                            },
                            new TypeReference<StructType>() {

                                @Override
                                public StructType resolve() {
                                    return com.vmware.vapi.std.errors.StructDefinitions.internalServerError;
                                }
                            }));
        }

        @Override
        public void doInvoke(InvocationContext invocationContext, StructValue inStruct, AsyncHandle<MethodResult> asyncHandle) {
            StructValueExtractor extr = new StructValueExtractor(inStruct, SiteDefinitions.__deleteInput, SiteSyncApiInterface.this.getTypeConverter());
            String siteId = (String) extr.valueForField("site_id");
            try {
                // As with create, the void result is set only after impl.delete returns without
                // throwing.
                impl.delete(siteId, invocationContext);
                asyncHandle.setResult(MethodResult.newResult(VoidValue.getInstance()));
            } catch (RuntimeException ex) {
                asyncHandle.setResult(MethodResult.newErrorResult(toErrorValue(ex)));
            }
        }
    }

    private class UpdateApiMethod extends ApiMethodSkeleton {
        public UpdateApiMethod() {
            super(SiteSyncApiInterface.this.getIdentifier(), "update",
                    SiteDefinitions.__updateInput, SiteDefinitions.__updateOutput, SiteSyncApiInterface.this.getTypeConverter(), Arrays.asList(
                            new TypeReference<StructType>() {

                                @Override
                                public StructType resolve() {
                                    return com.vmware.vapi.std.errors.StructDefinitions.notFound;
                                }
                            }));
        }

        @Override
        public void doInvoke(InvocationContext invocationContext, StructValue inStruct, AsyncHandle<MethodResult> asyncHandle) {
            StructValueExtractor extr = new StructValueExtractor(inStruct, SiteDefinitions.__updateInput, SiteSyncApiInterface.this.getTypeConverter());
            String siteId = (String) extr.valueForField("site_id");
            // update follows the same path as create, but casts spec to UpdateSpec and declares
            // only notFound.
            SiteTypes.UpdateSpec spec = (SiteTypes.UpdateSpec) extr.valueForField("spec");
            try {
                impl.update(siteId, spec, invocationContext);
                asyncHandle.setResult(MethodResult.newResult(VoidValue.getInstance()));
            } catch (RuntimeException ex) {
                asyncHandle.setResult(MethodResult.newErrorResult(toErrorValue(ex)));
            }
        }
    }

    /**
     * Assigned by the provider-taking constructor before any method object is registered, so the
     * inner classes read a provider that is already set.
     */
    private SiteSyncProvider impl = null;

    /**
     * Creates the API interface for the default provider implementation
     * class, which has to implement the
     * {@link com.vmware.cis.component.SiteSyncProvider} interface.
     */
    public SiteSyncApiInterface() {
        // The null is cast to the Class type to select the next constructor, because a bare null
        // would match both the Class and the SiteSyncProvider overloads and fail to compile.
        this((Class<? extends SiteSyncProvider>) null);
    }

    /**
     * Creates the API interface for the specified provider type. The provider
     * type has to implement the
     * {@link com.vmware.cis.component.SiteSyncProvider} interface.
     * @param implClass Provider implementation class.
     */
    public SiteSyncApiInterface(Class<? extends SiteSyncProvider> implClass) {
        // createImplInstance receives the requested class, the default implementation class name
        // and the required interface; its result goes to the provider constructor, where a null
        // instance is rejected.
        this(createImplInstance(implClass, "com.vmware.cis.component.impl.SiteImpl", SiteSyncProvider.class));
    }

    /**
     * Creates the API interface for the specified provider. The provider has
     * to implement the {@link com.vmware.cis.component.SiteSyncProvider}
     * interface.
     * @param impl Provider implementation object.
     */
    public SiteSyncApiInterface(SiteSyncProvider impl) {
        super("com.vmware.cis.component.site");
        // Validate.notNull throws IllegalArgumentException for a null provider, and it runs before
        // registration, so no method object is created without a provider.
        Validate.notNull(impl);
        this.impl = impl;
        // One registration per operation; the names create, get, list, delete and update match the
        // names SiteStub puts in its MethodIdentifier.
        registerMethod(new CreateApiMethod());
        registerMethod(new GetApiMethod());
        registerMethod(new ListApiMethod());
        registerMethod(new DeleteApiMethod());
        registerMethod(new UpdateApiMethod());
    }
}
