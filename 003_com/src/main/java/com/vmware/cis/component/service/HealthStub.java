package com.vmware.cis.component.service;

import com.vmware.vapi.bindings.StubConfigurationBase;
import com.vmware.vapi.bindings.client.AsyncCallback;
import com.vmware.vapi.bindings.client.InvocationConfig;
import com.vmware.vapi.core.ApiProvider;
import com.vmware.vapi.core.InterfaceIdentifier;
import com.vmware.vapi.core.MethodIdentifier;
import com.vmware.vapi.internal.bindings.StructValueBuilder;
import com.vmware.vapi.internal.bindings.Stub;

import java.util.List;
import java.util.Map;

/**
 * The implementation of {@link com.vmware.cis.component.service.Health} used
 * for remote invocation
 * 
 */
public class HealthStub extends Stub implements Health {

    /**
     * Client-side implementation of the com.vmware.cis.component.service.health
     * interface
     */
    public HealthStub(ApiProvider apiProvider, StubConfigurationBase config) {
        // The interface name must equal the one HealthSyncApiInterface passes to its super
        // constructor. Every call from this stub is addressed by that name plus a method name, so
        // a mismatch leaves the server with no matching interface.
        super(apiProvider, new InterfaceIdentifier("com.vmware.cis.component.service.health"), config);
    }

    /**
     * Get a service's health information.
     * @param id Identifier of the registered service whose health information
     *     is to be retrieved. Must be a canonical service identifier. Identifier
     *     of the service as published in the CIS control plane.
     * @return Health information of the registered service.
     * @throws com.vmware.cis.component.InvalidArgument
     *     If id does not match the identifier of any registered service.
     * @throws com.vmware.vapi.std.errors.Error
     *     if there is a generic error
     */
    @Override
    public HealthTypes.Info get(String id) {
        // The cast picks the InvocationConfig overload. A bare null would be ambiguous with
        // get(String, AsyncCallback), which takes the same position. Null means no per-call
        // configuration is supplied.
        return get(id, (InvocationConfig) null);
    }
    /**
     * Get a service's health information.
     * @param id Identifier of the registered service whose health information
     *     is to be retrieved. Must be a canonical service identifier. Identifier
     *     of the service as published in the CIS control plane.
     * @return Health information of the registered service.
     * @throws com.vmware.cis.component.InvalidArgument
     *     If id does not match the identifier of any registered service.
     * @throws com.vmware.vapi.std.errors.Error
     *     if there is a generic error
     */
    @Override
    public HealthTypes.Info get(
            String id, InvocationConfig invocationConfig) {
        // Create input parameter structure
        StructValueBuilder strBuilder = new StructValueBuilder(
                HealthDefinitions.__getInput,
                converter);
        // The field name "id" must match both the field in HealthDefinitions.__getInput and the
        // name GetApiMethod extracts on the server side. A different spelling leaves the server
        // reading a value that was never sent.
        strBuilder.addStructField("id", id);

        // The result stays null only if invokeMethod returns without assigning. Errors reported by
        // the server surface as exceptions from that call, not as a null result.
        HealthTypes.Info result = null;
        // Invoke the method
        result = invokeMethod(
                new MethodIdentifier(ifaceId, "get"),
                strBuilder,
                HealthDefinitions.__getInput, HealthDefinitions.__getOutput,
                null,
                invocationConfig);
        return result;
    }
    /**
     * Get a service's health information.
     * @param id Identifier of the registered service whose health information
     *     is to be retrieved. Must be a canonical service identifier. Identifier
     *     of the service as published in the CIS control plane.
     * @param asyncCallback Callback that will be invoked when the operation succeeds or
     *     fails.
     * 
     */
    @Override
    public void get(
            String id, AsyncCallback<HealthTypes.Info> asyncCallback) {
        get(id, asyncCallback, (InvocationConfig) null);
    }
    /**
     * Get a service's health information.
     * @param id Identifier of the registered service whose health information
     *     is to be retrieved. Must be a canonical service identifier. Identifier
     *     of the service as published in the CIS control plane.
     * @param asyncCallback Callback that will be invoked when the operation succeeds or
     *     fails.
     * 
     */
    @Override
    public void get(
            String id,
            AsyncCallback<HealthTypes.Info> asyncCallback, InvocationConfig invocationConfig) {
        // Create input parameter structure
        StructValueBuilder strBuilder = new StructValueBuilder(
                HealthDefinitions.__getInput,
                converter);
        // This is the same input as the blocking get. The outcome, a value or an error, reaches
        // the caller only through asyncCallback, since this method itself returns nothing.
        strBuilder.addStructField("id", id);

        // Invoke the method
        invokeMethodAsync(
                new MethodIdentifier(ifaceId, "get"),
                strBuilder,
                HealthDefinitions.__getInput, HealthDefinitions.__getOutput,
                null,
                invocationConfig, asyncCallback);
    }

    /**
     * Retrieve health information for services.
     * @param ids <code>List&lt;String&gt;</code> Identifiers of the registered
     *     services whose health information is to be retrieved. If empty, all
     *     services are returned.
     * @return <code>Map&lt;String, HealthTypes.Info&gt;</code> if no error
     * @throws com.vmware.cis.component.InvalidArgument
     *     if at least one of the service identifiers does not match any
     *     registered service.
     * @throws com.vmware.vapi.std.errors.Error
     *     if there is a generic error
     */
    @Override
    public Map<String, HealthTypes.Info> list(
            List<String> ids) {
        // The cast picks the InvocationConfig overload over list(List, AsyncCallback), because a
        // bare null fits both.
        return list(ids, (InvocationConfig) null);
    }
    /**
     * Retrieve health information for services.
     * @param ids <code>List&lt;String&gt;</code> Identifiers of the registered
     *     services whose health information is to be retrieved. If empty, all
     *     services are returned.
     * @return <code>Map&lt;String, HealthTypes.Info&gt;</code> if no error
     * @throws com.vmware.cis.component.InvalidArgument
     *     if at least one of the service identifiers does not match any
     *     registered service.
     * @throws com.vmware.vapi.std.errors.Error
     *     if there is a generic error
     */
    @Override
    public Map<String, HealthTypes.Info> list(
            List<String> ids, InvocationConfig invocationConfig) {
        // Create input parameter structure
        StructValueBuilder strBuilder = new StructValueBuilder(
                HealthDefinitions.__listInput,
                converter);
        // The field name "ids" must match HealthDefinitions.__listInput and the name ListApiMethod
        // extracts. An empty list is a request for every registered service, not for none.
        strBuilder.addStructField("ids", ids);

        Map<String, HealthTypes.Info> result = null;
        // Invoke the method
        result = invokeMethod(
                new MethodIdentifier(ifaceId, "list"),
                strBuilder,
                HealthDefinitions.__listInput, HealthDefinitions.__listOutput,
                null,
                invocationConfig);
        return result;
    }
    /**
     * Retrieve health information for services.
     * @param ids <code>List&lt;String&gt;</code> Identifiers of the registered
     *     services whose health information is to be retrieved. If empty, all
     *     services are returned.
     * @param asyncCallback Callback that will be invoked when the operation succeeds or
     *     fails.
     * 
     */
    @Override
    public void list(
            List<String> ids, AsyncCallback<Map<String, HealthTypes.Info>> asyncCallback) {
        // The cast resolves the overload ambiguity between InvocationConfig and AsyncCallback for
        // a null argument.
        list(ids, asyncCallback, (InvocationConfig) null);
    }
    /**
     * Retrieve health information for services.
     * @param ids <code>List&lt;String&gt;</code> Identifiers of the registered
     *     services whose health information is to be retrieved. If empty, all
     *     services are returned.
     * @param asyncCallback Callback that will be invoked when the operation succeeds or
     *     fails.
     * 
     */
    @Override
    public void list(
            List<String> ids,
            AsyncCallback<Map<String, HealthTypes.Info>> asyncCallback, InvocationConfig invocationConfig) {
        // Create input parameter structure
        StructValueBuilder strBuilder = new StructValueBuilder(
                HealthDefinitions.__listInput,
                converter);
        // The "ids" field name is shared with the blocking list and with the server skeleton. The
        // result map arrives only through asyncCallback.
        strBuilder.addStructField("ids", ids);

        // Invoke the method
        invokeMethodAsync(
                new MethodIdentifier(ifaceId, "list"),
                strBuilder,
                HealthDefinitions.__listInput, HealthDefinitions.__listOutput,
                null,
                invocationConfig, asyncCallback);
    }

}
