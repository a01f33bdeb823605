package com.vmware.cis.component;

import com.vmware.vapi.bindings.StubConfigurationBase;
import com.vmware.vapi.bindings.client.AsyncCallback;
import com.vmware.vapi.bindings.client.InvocationConfig;
import com.vmware.vapi.bindings.type.StructType;
import com.vmware.vapi.bindings.type.TypeReference;
import com.vmware.vapi.core.ApiProvider;
import com.vmware.vapi.core.InterfaceIdentifier;
import com.vmware.vapi.core.MethodIdentifier;
import com.vmware.vapi.internal.bindings.StructValueBuilder;
import com.vmware.vapi.internal.bindings.Stub;

import java.util.Arrays;
import java.util.List;

/**
 * Stub implementation for the com.vmware.cis.component.Site interface.
 */
public class SiteStub extends Stub implements Site {

    /**
     * Constructor
     * @param apiProvider VAPI core Api provider.
     * @param config Client configuration.
     */
    public SiteStub(ApiProvider apiProvider, StubConfigurationBase config) {
        // This interface id must match the name SiteSyncApiInterface registers under,
        // "com.vmware.cis.component.site", or the operation names below will not resolve on the
        // server.
        super(apiProvider, new InterfaceIdentifier("com.vmware.cis.component.site"), config);
    }

    /**
     * Add a vCenter Server Site to the System.
     * 
     * @param siteId The stable identifier of the new vCenter Site being added
     * to the System.
     * @param spec Specification for the new vCenter Site being added to the
     * System.
     * @throws AlreadyExists if a vCenter Site with the specified identifier
     * already exists in the System.
     */
    public void create(
            String siteId,
            CreateSpec spec) {
        // The cast is needed. An uncast null would match both create(String, CreateSpec,
        // InvocationConfig) and create(String, CreateSpec, AsyncCallback<Void>), and the call
        // would not compile.
        create(siteId, spec, (InvocationConfig) null);
    }

    /**
     * Add a vCenter Server Site to the System.
     * 
     * @param siteId The stable identifier of the new vCenter Site being added
     * to the System.
     * @param spec Specification for the new vCenter Site being added to the
     * System.
     * @param config Invocation configuration for this operation.
     * @throws AlreadyExists if a vCenter Site with the specified identifier
     * already exists in the System.
     */
    public void create(
            String siteId,
            CreateSpec spec, 
            InvocationConfig config) {
        // The names passed to addStructField must match the field names in
        // SiteDefinitions.__createInput. The same struct type is handed to invokeMethod to
        // describe the request.
        StructValueBuilder strBuilder = new StructValueBuilder(SiteDefinitions.__createInput, this.converter);
        strBuilder.addStructField("site_id", siteId);
        strBuilder.addStructField("spec", spec);
        // The list names the errors this call may report, here only alreadyExists. Each error type
        // is reached through a TypeReference, so it is looked up only when resolve() is called.
        invokeMethod(new MethodIdentifier(ifaceId, "create"),
                strBuilder, SiteDefinitions.__createInput, SiteDefinitions.__createOutput, Arrays.asList(
                        new TypeReference<StructType>() {
                            @Override
                            public StructType resolve() {
                                return com.vmware.vapi.std.errors.StructDefinitions.alreadyExists;
                            }
                        }), config);
    }

    /**
     * Add a vCenter Server Site to the System.
     * 
     * @param siteId The stable identifier of the new vCenter Site being added
     * to the System.
     * @param spec Specification for the new vCenter Site being added to the
     * System.
     * @param asyncCallback Callback handler to be called by VAPI runtime on
     * operation completion.
     * @throws AlreadyExists if a vCenter Site with the specified identifier
     * already exists in the System.
     */
    public void create(
            String siteId,
            CreateSpec spec, AsyncCallback<Void> asyncCallback
    ) {
        // Same request with a null config. Only one four-argument create exists, so the cast only
        // documents the parameter type.
        create(siteId, spec, asyncCallback, (InvocationConfig) null);
    }

    /**
     * Add a vCenter Server Site to the System.
     * 
     * @param siteId The stable identifier of the new vCenter Site being added
     * to the System.
     * @param spec Specification for the new vCenter Site being added to the
     * System.
     * @param asyncCallback Callback handler to be called by VAPI runtime on
     * operation completion.
     * @param config Invocation configuration for this operation.
     * @throws AlreadyExists if a vCenter Site with the specified identifier
     * already exists in the System.
     */
    public void create(
            String siteId,
            CreateSpec spec,
            AsyncCallback<Void> asyncCallback,
            InvocationConfig config) {
        // Builds exactly the same request as the blocking create. Only invokeMethodAsync differs:
        // the outcome, including alreadyExists, goes to asyncCallback instead of being returned or
        // thrown.
        StructValueBuilder strBuilder = new StructValueBuilder(SiteDefinitions.__createInput, this.converter);
        strBuilder.addStructField("site_id", siteId);
        strBuilder.addStructField("spec", spec);
        invokeMethodAsync(new MethodIdentifier(ifaceId, "create"),
                strBuilder, SiteDefinitions.__createInput, SiteDefinitions.__createOutput, Arrays.asList(
                        new TypeReference<StructType>() {
                            @Override
                            public StructType resolve() {
                                return com.vmware.vapi.std.errors.StructDefinitions.alreadyExists;
                            }
                        }), config, asyncCallback);
    }

    /**
     * Retrieve information about the specified vCenter Server Site.
     * 
     * @param siteId The stable identifier of the vCenter Site whose information
     * should be retrieved.
     * @return Info instance describing the specified vCenter Site.
     * @throws NotFound if the requested Site cannot be found.
     */
    public Info get(
            String siteId) {
        // The cast is needed. get(String, null) would match both get(String, InvocationConfig) and
        // get(String, AsyncCallback<Info>).
        return get(siteId, (InvocationConfig) null);
    }

    /**
     * Retrieve information about the specified vCenter Server Site.
     * 
     * @param siteId The stable identifier of the vCenter Site whose information
     * should be retrieved.
     * @param config Invocation configuration for this operation.
     * @return Info instance describing the specified vCenter Site.
     * @throws NotFound if the requested Site cannot be found.
     */
    public Info get(
             String siteId, 
             InvocationConfig config) {
        StructValueBuilder strBuilder = new StructValueBuilder(SiteDefinitions.__getInput, this.converter);
        // site_id is optional in __getInput, so the input type itself accepts a null siteId here.
        // Create, delete and update declare it as required.
        strBuilder.addStructField("site_id", siteId);
        Info _result = null;
        // The cast to Info holds because __getOutput resolves to info, whose binding class is
        // SiteTypes.Info.
        _result = (Info) invokeMethod(new MethodIdentifier(ifaceId, "get"),
                strBuilder, SiteDefinitions.__getInput, SiteDefinitions.__getOutput, Arrays.asList(
                        new TypeReference<StructType>() {
                            @Override
                            public StructType resolve() {
                                return com.vmware.vapi.std.errors.StructDefinitions.notFound;
                            }
                        }), config);
        return (_result);
    }

    /**
     * Retrieve information about the specified vCenter Server Site.
     * 
     * @param siteId The stable identifier of the vCenter Site whose information
     * should be retrieved.
     * @param asyncCallback Callback handler to be called by VAPI runtime on
     * operation completion.
     * @throws NotFound if the requested Site cannot be found.
     */
    public void get(
            String siteId, AsyncCallback<Info> asyncCallback
    ) {
        get(siteId, asyncCallback, (InvocationConfig) null);
    }

    /**
     * Retrieve information about the specified vCenter Server Site.
     * 
     * @param siteId The stable identifier of the vCenter Site whose information
     * should be retrieved.
     * @param asyncCallback Callback handler to be called by VAPI runtime on
     * operation completion.
     * @param config Invocation configuration for this operation.
     * @throws NotFound if the requested Site cannot be found.
     */
    public void get(
            String siteId,
            AsyncCallback<Info> asyncCallback,
            InvocationConfig config) {
        // Same request as the blocking get. The Info result or the notFound error is delivered to
        // asyncCallback.
        StructValueBuilder strBuilder = new StructValueBuilder(SiteDefinitions.__getInput, this.converter);
        strBuilder.addStructField("site_id", siteId);
        invokeMethodAsync(new MethodIdentifier(ifaceId, "get"),
                strBuilder, SiteDefinitions.__getInput, SiteDefinitions.__getOutput, Arrays.asList(
                        new TypeReference<StructType>() {
                            @Override
                            public StructType resolve() {
                                return com.vmware.vapi.std.errors.StructDefinitions.notFound;
                            }
                        }), config, asyncCallback);
    }

    /**
     * Retrieve all vCenter Server Sites.
     * 
     * @return List of com.vmware.cis.component.SiteTypes.Info describing the
     * set of Sites.
     */
    public List<Info> list(
    ) {
        // The cast is needed. list(null) would match both list(InvocationConfig) and
        // list(AsyncCallback<List<Info>>).
        return list((InvocationConfig) null);
    }

    /**
     * Retrieve all vCenter Server Sites.
     * 
     * @param config Invocation configuration for this operation.
     * @return List of com.vmware.cis.component.SiteTypes.Info describing the
     * set of Sites.
     */
    public List<Info> list(InvocationConfig config) {
        // list has no input fields, but the builder is still created so the request matches the
        // empty __listInput struct.
        StructValueBuilder strBuilder = new StructValueBuilder(SiteDefinitions.__listInput, this.converter);
        List<Info> _result = null;
        // Unchecked cast. The elements are Info because __listOutput is a list whose element type
        // resolves to info.
        _result = (List<Info>) invokeMethod(new MethodIdentifier(ifaceId, "list"),
                strBuilder, SiteDefinitions.__listInput, SiteDefinitions.__listOutput, null, config);
        return (_result);
    }

    /**
     * Retrieve all vCenter Server Sites.
     * 
     * @param asyncCallback Callback handler to be called by VAPI runtime on
     * operation completion.
     */
    public void list(
            AsyncCallback<List<Info>> asyncCallback
    ) {
        list(asyncCallback, (InvocationConfig) null);
    }

    /**
     * Retrieve all vCenter Server Sites.
     * 
     * @param asyncCallback Callback handler to be called by VAPI runtime on
     * operation completion.
     * @param config Invocation configuration for this operation.
     */
    public void list(
            AsyncCallback<List<Info>> asyncCallback,
            InvocationConfig config) {
        StructValueBuilder strBuilder = new StructValueBuilder(SiteDefinitions.__listInput, this.converter);
        // Same empty request as the blocking list. The result list arrives through asyncCallback.
        invokeMethodAsync(new MethodIdentifier(ifaceId, "list"),
                strBuilder, SiteDefinitions.__listInput, SiteDefinitions.__listOutput, null, config, asyncCallback);
    }

    /**
     * Delete the specified vCenter Server Site.
     * 
     * @param siteId The stable identifier of the vCenter Site that should be
     * deleted.
     * @throws NotFound if the requested Site cannot be found.
     * @throws InternalServerError if the Site cannot be deleted.
     */
    public void delete(
            String siteId) {
        // The cast is needed. delete(String, null) would match both delete(String,
        // InvocationConfig) and delete(String, AsyncCallback<Void>).
        delete(siteId, (InvocationConfig) null);
    }

    /**
     * Delete the specified vCenter Server Site.
     * 
     * @param siteId The stable identifier of the vCenter Site that should be
     * deleted.
     * @param config Invocation configuration for this operation.
     * @throws NotFound if the requested Site cannot be found.
     * @throws InternalServerError if the Site cannot be deleted.
     */
    public void delete(
            String siteId,
            InvocationConfig config) {
        StructValueBuilder strBuilder = new StructValueBuilder(SiteDefinitions.__deleteInput, this.converter);
        strBuilder.addStructField("site_id", siteId);
        // delete declares two errors, notFound and internalServerError. This list must stay in
        // step with the one in SiteSyncApiInterface.DeleteApiMethod.
        invokeMethod(new MethodIdentifier(ifaceId, "delete"),
                strBuilder, SiteDefinitions.__deleteInput, SiteDefinitions.__deleteOutput, Arrays.asList(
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
                        }), config);
    }

    /**
     * Delete the specified vCenter Server Site.
     * 
     * @param siteId The stable identifier of the vCenter Site that should be
     * deleted.
     * @param asyncCallback Callback handler to be called by VAPI runtime on
     * operation completion.
     * @throws NotFound if the requested Site cannot be found.
     * @throws InternalServerError if the Site cannot be deleted.
     */
    public void delete(
            String siteId, AsyncCallback<Void> asyncCallback
    ) {
        delete(siteId, asyncCallback, (InvocationConfig) null);
    }

    /**
     * Delete the specified vCenter Server Site.
     * 
     * @param siteId The stable identifier of the vCenter Site that should be
     * deleted.
     * @param asyncCallback Callback handler to be called by VAPI runtime on
     * operation completion.
     * @param config Invocation configuration for this operation.
     * @throws NotFound if the requested Site cannot be found.
     * @throws InternalServerError if the Site cannot be deleted.
     */
    public void delete(
            String siteId,
            AsyncCallback<Void> asyncCallback,
            InvocationConfig config) {
        StructValueBuilder strBuilder = new StructValueBuilder(SiteDefinitions.__deleteInput, this.converter);
        strBuilder.addStructField("site_id", siteId);
        // Same request and the same two declared errors as the blocking delete, reported through
        // asyncCallback.
        invokeMethodAsync(new MethodIdentifier(ifaceId, "delete"),
                strBuilder, SiteDefinitions.__deleteInput, SiteDefinitions.__deleteOutput, Arrays.asList(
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
                        }), config, asyncCallback);
    }

    /**
     * Update certain mutable properties of a vCenter Server Site.
     * 
     * @param siteId The stable identifier of the vCenter Site that should be
     * modified.
     * @param spec Site specification detailing how the targeted vCenter Site
     * should be modified.
     * @throws NotFound if the requested Site cannot be found.
     */
    public void update(
            String siteId,
            UpdateSpec spec) {
        // The cast is needed. update(String, UpdateSpec, null) would match both the
        // InvocationConfig and the AsyncCallback<Void> overloads.
        update(siteId, spec, (InvocationConfig) null);
    }

    /**
     * Update certain mutable properties of a vCenter Server Site.
     * 
     * @param siteId The stable identifier of the vCenter Site that should be
     * modified.
     * @param spec Site specification detailing how the targeted vCenter Site
     * should be modified.
     * @param config Invocation configuration for this operation.
     * @throws NotFound if the requested Site cannot be found.
     */
    public void update(
            String siteId,
            UpdateSpec spec,
            InvocationConfig config) {
        StructValueBuilder strBuilder = new StructValueBuilder(SiteDefinitions.__updateInput, this.converter);
        strBuilder.addStructField("site_id", siteId);
        strBuilder.addStructField("spec", spec);
        // update declares only notFound. Unlike create, it does not list alreadyExists.
        invokeMethod(new MethodIdentifier(ifaceId, "update"),
                strBuilder, SiteDefinitions.__updateInput, SiteDefinitions.__updateOutput, Arrays.asList(
                        new TypeReference<StructType>() {
                            @Override
                            public StructType resolve() {
                                return com.vmware.vapi.std.errors.StructDefinitions.notFound;
                            }
                        }), config);
    }

    /**
     * Update certain mutable properties of a vCenter Server Site.
     * 
     * @param siteId The stable identifier of the vCenter Site that should be
     * modified.
     * @param spec Site specification detailing how the targeted vCenter Site
     * should be modified.
     * @param asyncCallback Callback handler to be called by VAPI runtime on
     * operation completion.
     * @throws NotFound if the requested Site cannot be found.
     */
    public void update(
            String siteId,
            UpdateSpec spec, AsyncCallback<Void> asyncCallback
    ) {
        update(siteId, spec, asyncCallback, (InvocationConfig) null);
    }

    /**
     * Update certain mutable properties of a vCenter Server Site.
     * 
     * @param siteId The stable identifier of the vCenter Site that should be
     * modified.
     * @param spec Site specification detailing how the targeted vCenter Site
     * should be modified.
     * @param asyncCallback Callback handler to be called by VAPI runtime on
     * operation completion.
     * @param config Invocation configuration for this operation.
     * @throws NotFound if the requested Site cannot be found.
     */
    public void update(
            String siteId,
            UpdateSpec spec,
            AsyncCallback<Void> asyncCallback,
            InvocationConfig config) {
        StructValueBuilder strBuilder = new StructValueBuilder(SiteDefinitions.__updateInput, this.converter);
        strBuilder.addStructField("site_id", siteId);
        strBuilder.addStructField("spec", spec);
        // Same request as the blocking update, with the outcome delivered to asyncCallback.
        invokeMethodAsync(new MethodIdentifier(ifaceId, "update"),
                strBuilder, SiteDefinitions.__updateInput, SiteDefinitions.__updateOutput, Arrays.asList(
                        new TypeReference<StructType>() {
                            @Override
                            public StructType resolve() {
                                return com.vmware.vapi.std.errors.StructDefinitions.notFound;
                            }
                        }), config, asyncCallback);
    }
}
