package com.vmware.cis.component;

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
import com.vmware.vapi.std.errors.StructDefinitions;

import java.util.Arrays;
import java.util.List;

/**
 * Interface for managing registered services.
 */
public class ServiceStub extends Stub implements Service {

    /**
     * Construct a new ServiceStub.
     *
     * @param provider
     *  API provider representing the underlying infrastructure. The provider is
     *  used to invoke service operations based on vAPI infrastructure
     * @param config
     *  Configuration data for the stub
     */
    public ServiceStub(ApiProvider provider, StubConfigurationBase config) {
        // The interface identifier must equal the one ServiceSyncApiInterface passes to its
        // superclass. With any other value, every call from this stub is addressed to an interface
        // the server does not expose.
        super(provider, new InterfaceIdentifier("com.vmware.cis.component.service"), config);
    }

    /**
     * Registers a service
     *
     * @param serviceId Identifier of the service. Service ID has to be unique.
     * @param serviceSpec Specification of the service.
     * @throws com.vmware.vapi.std.errors.AlreadyExists if service identifier has been registered
     *         in the system.
     * @throws com.vmware.vapi.std.errors.InvalidArgument if {@link ServiceTypes.CreateSpec#type} is not supported
     */
    public void create(String serviceId, ServiceTypes.CreateSpec serviceSpec) {
        // The cast to InvocationConfig is required. A bare null would fit both this overload and
        // create(String, CreateSpec, AsyncCallback), and the call would not compile. Null here
        // means no per-call configuration.
        this.create(serviceId, serviceSpec, (InvocationConfig)null);
    }

    /**
     * Registers a service
     *
     * @param serviceId Identifier of the service. Service ID has to be unique.
     * @param serviceSpec Specification of the service.
     * @throws com.vmware.vapi.std.errors.AlreadyExists if service identifier has been registered
     *         in the system.
     * @throws com.vmware.vapi.std.errors.InvalidArgument if {@link ServiceTypes.CreateSpec#type} is not supported
     */
    public void create(String serviceId, ServiceTypes.CreateSpec serviceSpec, InvocationConfig invocationConfig)  {
        // The builder is typed by __createInput, so each field added below must be a field of that
        // struct definition and hold a value the converter can map to it.
        StructValueBuilder strBuilder = new StructValueBuilder(
                ServiceDefinitions.__createInput, converter);
        // "service_id" and "service_spec" are wire names. They must match the fields of
        // __createInput and the names CreateApiMethod reads back with valueForField on the server.
        strBuilder.addStructField("service_id", serviceId);
        strBuilder.addStructField("service_spec", serviceSpec);
        // The method name, input and output definitions, and error list must stay the same as in
        // CreateApiMethod. When an error type is added to one side, add it to the other and to the
        // asynchronous overload too.
        invokeMethod(new MethodIdentifier(ifaceId,"create"),
                strBuilder, ServiceDefinitions.__createInput, ServiceDefinitions.__createOutput,
                Arrays.asList(new Type[] { new TypeReference<StructType>() {
                    // Each error type is wrapped in a TypeReference, so the StructDefinitions
                    // field is read only when resolve() is called, not when this list is built.
                    @Override
                    public StructType resolve() {
                        return StructDefinitions.alreadyExists;
                    }
                }, new TypeReference<StructType>() {
                    @Override
                    public StructType resolve() {
                        return StructDefinitions.invalidArgument;
                    }
                }, }), invocationConfig);
    }

    /**
     * Registers a service (Asynchronous)
     *
     * @param serviceId Identifier of the service. Service ID has to be unique.
     * @param serviceSpec Specification of the service.
     * @throws com.vmware.vapi.std.errors.AlreadyExists if service identifier has been registered
     *         in the system.
     * @throws com.vmware.vapi.std.errors.InvalidArgument if {@link ServiceTypes.CreateSpec#type} is not supported
     */
    public void create(String serviceId, ServiceTypes.CreateSpec serviceSpec, AsyncCallback<Void> asyncCallback) {
        // Null means no per-call configuration. The outcome, success or declared error, arrives
        // through asyncCallback rather than as a return value.
        this.create(serviceId, serviceSpec, asyncCallback, (InvocationConfig)null);
    }

    /**
     * Registers a service (Asynchronous)
     *
     * @param serviceId Identifier of the service. Service ID has to be unique.
     * @param serviceSpec Specification of the service.
     * @throws com.vmware.vapi.std.errors.AlreadyExists if service identifier has been registered
     *         in the system.
     * @throws com.vmware.vapi.std.errors.InvalidArgument if {@link ServiceTypes.CreateSpec#type} is not supported
     */
    public void create(String serviceId, ServiceTypes.CreateSpec serviceSpec, AsyncCallback<Void> asyncCallback, InvocationConfig invocationConfig)  {
        StructValueBuilder strBuilder = new StructValueBuilder(
                ServiceDefinitions.__createInput, converter);
        strBuilder.addStructField("service_id", serviceId);
        strBuilder.addStructField("service_spec", serviceSpec);
        // This builds the same request as the synchronous create. The callback is typed Void
        // because the server answers create with VoidValue.
        invokeMethodAsync(new MethodIdentifier(ifaceId,"create"),
                strBuilder, ServiceDefinitions.__createInput, ServiceDefinitions.__createOutput,
                Arrays.asList(new Type[] { new TypeReference<StructType>() {
                    @Override
                    public StructType resolve() {
                        return StructDefinitions.alreadyExists;
                    }
                }, new TypeReference<StructType>() {
                    @Override
                    public StructType resolve() {
                        return StructDefinitions.invalidArgument;
                    }
                }, }), invocationConfig, asyncCallback);
    }

    /**
     * Unregisters a service.
     *
     * {@link com.vmware.vapi.std.errors.NotFound} exception occurs when the service is already
     * unregistered and is retried. But it may be happening in normal transient case
     * where the unregister operation has been successful but because of connection
     * failures there are retries. So it is better to ignore this exception and log an
     * information message.
     *
     * @param serviceId Identifier of the service to be unregistered
     * @throws com.vmware.vapi.std.errors.NotFound if no service can be found for the given ID
     * @throws com.vmware.vapi.std.errors.Unauthorized
     *         $UNAUTHENTICATED_ERROR_DOC
     */
    public void delete(String serviceId) {
        // The cast is needed because delete(String, AsyncCallback) also takes one reference after
        // serviceId, so a bare null would be ambiguous.
        this.delete(serviceId, (InvocationConfig)null);
    }

    /**
     * Unregisters a service.
     *
     * {@link com.vmware.vapi.std.errors.NotFound} exception occurs when the service is already
     * unregistered and is retried. But it may be happening in normal transient case
     * where the unregister operation has been successful but because of connection
     * failures there are retries. So it is better to ignore this exception and log an
     * information message.
     *
     * @param serviceId Identifier of the service to be unregistered
     * @throws com.vmware.vapi.std.errors.NotFound if no service can be found for the given ID
     * @throws com.vmware.vapi.std.errors.Unauthorized
     *         $UNAUTHENTICATED_ERROR_DOC
     */
    public void delete(String serviceId, InvocationConfig invocationConfig)  {
        // delete sends only "service_id". That name must match __deleteInput and the field
        // DeleteApiMethod extracts.
        StructValueBuilder strBuilder = new StructValueBuilder(
                ServiceDefinitions.__deleteInput, converter);
        strBuilder.addStructField("service_id", serviceId);
        // The declared errors, NotFound and Unauthorized, mirror DeleteApiMethod's list. A retried
        // delete can surface NotFound even though an earlier attempt removed the service.
        invokeMethod(new MethodIdentifier(ifaceId,"delete"),
                strBuilder, ServiceDefinitions.__deleteInput, ServiceDefinitions.__deleteOutput,
                Arrays.asList(new Type[] { new TypeReference<StructType>() {
                    @Override
                    public StructType resolve() {
                        return StructDefinitions.notFound;
                    }
                }, new TypeReference<StructType>() {
                    @Override
                    public StructType resolve() {
                        return StructDefinitions.unauthorized;
                    }
                }, }), invocationConfig);
    }

    /**
     * Unregisters a service. (Asynchronous)
     *
     * {@link com.vmware.vapi.std.errors.NotFound} exception occurs when the service is already
     * unregistered and is retried. But it may be happening in normal transient case
     * where the unregister operation has been successful but because of connection
     * failures there are retries. So it is better to ignore this exception and log an
     * information message.
     *
     * @param serviceId Identifier of the service to be unregistered
     * @throws com.vmware.vapi.std.errors.NotFound if no service can be found for the given ID
     * @throws com.vmware.vapi.std.errors.Unauthorized
     *         $UNAUTHENTICATED_ERROR_DOC
     */
    public void delete(String serviceId, AsyncCallback<Void> asyncCallback) {
        this.delete(serviceId, asyncCallback, (InvocationConfig)null);
    }

    /**
     * Unregisters a service. (Asynchronous)
     *
     * {@link com.vmware.vapi.std.errors.NotFound} exception occurs when the service is already
     * unregistered and is retried. But it may be happening in normal transient case
     * where the unregister operation has been successful but because of connection
     * failures there are retries. So it is better to ignore this exception and log an
     * information message.
     *
     * @param serviceId Identifier of the service to be unregistered
     * @throws com.vmware.vapi.std.errors.NotFound if no service can be found for the given ID
     * @throws com.vmware.vapi.std.errors.Unauthorized
     *         $UNAUTHENTICATED_ERROR_DOC
     */
    public void delete(String serviceId, AsyncCallback<Void> asyncCallback, InvocationConfig invocationConfig)  {
        StructValueBuilder strBuilder = new StructValueBuilder(
                ServiceDefinitions.__deleteInput, converter);
        strBuilder.addStructField("service_id", serviceId);
        // This is the asynchronous twin of the synchronous delete. Keep its field name and error
        // list identical so both paths report the same errors.
        invokeMethodAsync(new MethodIdentifier(ifaceId,"delete"),
                strBuilder, ServiceDefinitions.__deleteInput, ServiceDefinitions.__deleteOutput,
                Arrays.asList(new Type[] { new TypeReference<StructType>() {
                    @Override
                    public StructType resolve() {
                        return StructDefinitions.notFound;
                    }
                }, new TypeReference<StructType>() {
                    @Override
                    public StructType resolve() {
                        return StructDefinitions.unauthorized;
                    }
                }, }), invocationConfig, asyncCallback);
    }

    /**
     * Modifies a service.
     *
     * @param serviceId Id of the service
     * @param serviceSpec Specification of the service with the field to modify
     * @throws com.vmware.vapi.std.errors.NotFound if no service can be found for the given ID
     * @throws com.vmware.vapi.std.errors.InvalidArgument if {@link ServiceTypes.SetSpec#name} is invalid.
     * @throws com.vmware.vapi.std.errors.Unauthorized
     *         $UNAUTHENTICATED_ERROR_DOC
     */
    public void set(String serviceId, ServiceTypes.SetSpec serviceSpec) {
        // The cast is needed because set(String, SetSpec, AsyncCallback) would otherwise also
        // accept a bare null.
        this.set(serviceId, serviceSpec, (InvocationConfig)null);
    }

    /**
     * Modifies a service.
     *
     * @param serviceId Id of the service
     * @param serviceSpec Specification of the service with the field to modify
     * @throws com.vmware.vapi.std.errors.NotFound if no service can be found for the given ID
     * @throws com.vmware.vapi.std.errors.InvalidArgument if {@link ServiceTypes.SetSpec#name} is invalid.
     * @throws com.vmware.vapi.std.errors.Unauthorized
     *         $UNAUTHENTICATED_ERROR_DOC
     */
    public void set(String serviceId, ServiceTypes.SetSpec serviceSpec, InvocationConfig invocationConfig)  {
        // set takes the same two wire names as create, but service_spec here is a SetSpec typed by
        // __setInput, not a CreateSpec.
        StructValueBuilder strBuilder = new StructValueBuilder(
                ServiceDefinitions.__setInput, converter);
        strBuilder.addStructField("service_id", serviceId);
        strBuilder.addStructField("service_spec", serviceSpec);
        // set declares three errors: NotFound, InvalidArgument and Unauthorized. The same three
        // appear in SetApiMethod and in the asynchronous set below, and all three lists must
        // change together.
        invokeMethod(new MethodIdentifier(ifaceId,"set"),
                strBuilder, ServiceDefinitions.__setInput, ServiceDefinitions.__setOutput,
                Arrays.asList(new Type[] { new TypeReference<StructType>() {
                    @Override
                    public StructType resolve() {
                        return StructDefinitions.notFound;
                    }
                }, new TypeReference<StructType>() {
                    @Override
                    public StructType resolve() {
                        return StructDefinitions.invalidArgument;
                    }
                }, new TypeReference<StructType>() {
                    @Override
                    public StructType resolve() {
                        return StructDefinitions.unauthorized;
                    }
                }, }), invocationConfig);
    }

    /**
     * Modifies a service. (Asynchronous)
     *
     * @param serviceId Id of the service
     * @param serviceSpec Specification of the service with the field to modify
     * @throws com.vmware.vapi.std.errors.NotFound if no service can be found for the given ID
     * @throws com.vmware.vapi.std.errors.InvalidArgument if {@link ServiceTypes.SetSpec#name} is invalid.
     * @throws com.vmware.vapi.std.errors.Unauthorized
     *         $UNAUTHENTICATED_ERROR_DOC
     */
    public void set(String serviceId, ServiceTypes.SetSpec serviceSpec, AsyncCallback<Void> asyncCallback) {
        this.set(serviceId, serviceSpec, asyncCallback, (InvocationConfig)null);
    }

    /**
     * Modifies a service. (Asynchronous)
     *
     * @param serviceId Id of the service
     * @param serviceSpec Specification of the service with the field to modify
     * @throws com.vmware.vapi.std.errors.NotFound if no service can be found for the given ID
     * @throws com.vmware.vapi.std.errors.InvalidArgument if {@link ServiceTypes.SetSpec#name} is invalid.
     * @throws com.vmware.vapi.std.errors.Unauthorized
     *         $UNAUTHENTICATED_ERROR_DOC
     */
    public void set(String serviceId, ServiceTypes.SetSpec serviceSpec, AsyncCallback<Void> asyncCallback, InvocationConfig invocationConfig)  {
        StructValueBuilder strBuilder = new StructValueBuilder(
                ServiceDefinitions.__setInput, converter);
        strBuilder.addStructField("service_id", serviceId);
        strBuilder.addStructField("service_spec", serviceSpec);
        // This sends the same request and errors as the synchronous set. The callback receives
        // Void because the server answers set with VoidValue.
        invokeMethodAsync(new MethodIdentifier(ifaceId,"set"),
                strBuilder, ServiceDefinitions.__setInput, ServiceDefinitions.__setOutput,
                Arrays.asList(new Type[] { new TypeReference<StructType>() {
                    @Override
                    public StructType resolve() {
                        return StructDefinitions.notFound;
                    }
                }, new TypeReference<StructType>() {
                    @Override
                    public StructType resolve() {
                        return StructDefinitions.invalidArgument;
                    }
                }, new TypeReference<StructType>() {
                    @Override
                    public StructType resolve() {
                        return StructDefinitions.unauthorized;
                    }
                }, }), invocationConfig, asyncCallback);
    }

    /**
     * Reads a service.
     *
     * @param serviceId Id of the service
     * @return Service registered in the service endpoint system
     * @throws com.vmware.vapi.std.errors.NotFound if no service can be found for the given ID
     */
    public ServiceTypes.Info get(String serviceId) {
        // The cast is needed because get(String, AsyncCallback) would otherwise also match a bare
        // null.
        return this.get(serviceId, (InvocationConfig)null);
    }

    /**
     * Reads a service.
     *
     * @param serviceId Id of the service
     * @return Service registered in the service endpoint system
     * @throws com.vmware.vapi.std.errors.NotFound if no service can be found for the given ID
     */
    public ServiceTypes.Info get(String serviceId, InvocationConfig invocationConfig)  {
        StructValueBuilder strBuilder = new StructValueBuilder(
                ServiceDefinitions.__getInput, converter);
        strBuilder.addStructField("service_id", serviceId);
        // The null initial value is never returned for a failed call. If invokeMethod throws, the
        // method exits before the assignment below.
        ServiceTypes.Info result =
                null;
        // The cast to ServiceTypes.Info assumes the converter produced that class for __getOutput.
        // If the output definition and Info diverge, the call fails here with a
        // ClassCastException.
        @SuppressWarnings("unchecked")
        ServiceTypes.Info tmpResult = (ServiceTypes.Info)invokeMethod(new MethodIdentifier(ifaceId,"get"),
                strBuilder, ServiceDefinitions.__getInput, ServiceDefinitions.__getOutput,
                Arrays.asList(new Type[] { new TypeReference<StructType>() {
                    @Override
                    public StructType resolve() {
                        return StructDefinitions.notFound;
                    }
                }, }), invocationConfig);
        result = tmpResult;
        return result;
    }

    /**
     * Reads a service. (Asynchronous)
     *
     * @param serviceId Id of the service
     * @return Service registered in the service endpoint system
     * @throws com.vmware.vapi.std.errors.NotFound if no service can be found for the given ID
     */
    public void get(String serviceId, AsyncCallback<ServiceTypes.Info> asyncCallback) {
        this.get(serviceId, asyncCallback, (InvocationConfig)null);
    }

    /**
     * Reads a service. (Asynchronous)
     *
     * @param serviceId Id of the service
     * @return Service registered in the service endpoint system
     * @throws com.vmware.vapi.std.errors.NotFound if no service can be found for the given ID
     */
    public void get(String serviceId, AsyncCallback<ServiceTypes.Info> asyncCallback, InvocationConfig invocationConfig)  {
        StructValueBuilder strBuilder = new StructValueBuilder(
                ServiceDefinitions.__getInput, converter);
        strBuilder.addStructField("service_id", serviceId);
        // The callback type AsyncCallback<ServiceTypes.Info> must agree with what __getOutput
        // converts to. Only NotFound is declared, as on the server.
        invokeMethodAsync(new MethodIdentifier(ifaceId,"get"),
                strBuilder, ServiceDefinitions.__getInput, ServiceDefinitions.__getOutput,
                Arrays.asList(new Type[] { new TypeReference<StructType>() {
                    @Override
                    public StructType resolve() {
                        return StructDefinitions.notFound;
                    }
                }, }), invocationConfig, asyncCallback);
    }

    /**
     * Lists the registered services in the endpoint system.
     *
     * @param filterCriteria Filter the services for a list operation. If {@link ServiceTypes.Filter#type} is not
     *  present, the result will be all the services. If the set is not empty, the
     *  result will be the services with the type from the set.
     * @return Filtered list of all services
     * @throws com.vmware.vapi.std.errors.Unauthorized
     *         $UNAUTHENTICATED_ERROR_DOC
     */
    public List<ServiceTypes.SearchResult> list(ServiceTypes.Filter filterCriteria) {
        // The cast is needed because list(Filter, AsyncCallback) would otherwise also match a bare
        // null.
        return this.list(filterCriteria, (InvocationConfig)null);
    }

    /**
     * Lists the registered services in the endpoint system.
     *
     * @param filterCriteria Filter the services for a list operation. If {@link ServiceTypes.Filter#type} is not
     *  present, the result will be all the services. If the set is not empty, the
     *  result will be the services with the type from the set.
     * @return Filtered list of all services
     * @throws com.vmware.vapi.std.errors.Unauthorized
     *         $UNAUTHENTICATED_ERROR_DOC
     */
    public List<ServiceTypes.SearchResult> list(ServiceTypes.Filter filterCriteria, InvocationConfig invocationConfig)  {
        StructValueBuilder strBuilder = new StructValueBuilder(
                ServiceDefinitions.__listInput, converter);
        strBuilder.addStructField("filter_criteria", filterCriteria);
        List<ServiceTypes.SearchResult> result =
                null;
        // The cast to List<SearchResult> cannot check element types at run time. An element of
        // another type would fail only where it is read as a SearchResult.
        @SuppressWarnings("unchecked")
        List<ServiceTypes.SearchResult> tmpResult = (List<ServiceTypes.SearchResult>)invokeMethod(new MethodIdentifier(ifaceId,"list"),
                strBuilder, ServiceDefinitions.__listInput, ServiceDefinitions.__listOutput,
                Arrays.asList(new Type[] { new TypeReference<StructType>() {
                    @Override
                    public StructType resolve() {
                        return StructDefinitions.unauthorized;
                    }
                }, }), invocationConfig);
        result = tmpResult;
        return result;
    }

    /**
     * Lists the registered services in the endpoint system. (Asynchronous)
     *
     * @param filterCriteria Filter the services for a list operation. If {@link ServiceTypes.Filter#type} is not
     *  present, the result will be all the services. If the set is not empty, the
     *  result will be the services with the type from the set.
     * @return Filtered list of all services
     * @throws com.vmware.vapi.std.errors.Unauthorized
     *         $UNAUTHENTICATED_ERROR_DOC
     */
    public void list(ServiceTypes.Filter filterCriteria, AsyncCallback<List<ServiceTypes.SearchResult>> asyncCallback) {
        this.list(filterCriteria, asyncCallback, (InvocationConfig)null);
    }

    /**
     * Lists the registered services in the endpoint system. (Asynchronous)
     *
     * @param filterCriteria Filter the services for a list operation. If {@link ServiceTypes.Filter#type} is not
     *  present, the result will be all the services. If the set is not empty, the
     *  result will be the services with the type from the set.
     * @return Filtered list of all services
     * @throws com.vmware.vapi.std.errors.Unauthorized
     *         $UNAUTHENTICATED_ERROR_DOC
     */
    public void list(ServiceTypes.Filter filterCriteria, AsyncCallback<List<ServiceTypes.SearchResult>> asyncCallback, InvocationConfig invocationConfig)  {
        StructValueBuilder strBuilder = new StructValueBuilder(
                ServiceDefinitions.__listInput, converter);
        strBuilder.addStructField("filter_criteria", filterCriteria);
        // list declares only Unauthorized, matching ListApiMethod. Results reach the callback as
        // List<SearchResult> converted from __listOutput.
        invokeMethodAsync(new MethodIdentifier(ifaceId,"list"),
                strBuilder, ServiceDefinitions.__listInput, ServiceDefinitions.__listOutput,
                Arrays.asList(new Type[] { new TypeReference<StructType>() {
                    @Override
                    public StructType resolve() {
                        return StructDefinitions.unauthorized;
                    }
                }, }), invocationConfig, asyncCallback);
    }
}
