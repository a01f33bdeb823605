package com.vmware.cis.component.service;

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
 * Client stub for the <code>Control</code> interface, which can start, stop or
 * restart a service and get information about it.
 */
public class ControlStub extends Stub implements Control {



    /**
     * Every call made through this stub is addressed to this interface identifier, the same string
     * ControlApiInterface registers under. The stub declares no fields of its own; each operation
     * builds its request afresh.
     */
    public ControlStub(ApiProvider apiProvider, StubConfigurationBase config) {
        super(apiProvider, new InterfaceIdentifier("com.vmware.cis.component.service.control"), config);
    }

    /**
     * Start a service
     *
     * @param serviceId (required) Service identifier.
     * The parameter must be
     * an identifier for the resource type: <tt>com.vmware.cis.component.Service</tt>.
     * When methods return results, the identifiers will be of the resource type:
     * <tt>com.vmware.cis.component.Service</tt>.
     * @throws com.vmware.vapi.std.errors.InvalidElementConfiguration
     * InvalidElementConfiguration
     * @throws com.vmware.vapi.std.errors.NotFound
     * serviceId is not recognized
     * @throws com.vmware.vapi.std.errors.TimedOut
     * Timeout when connecting service
     */
    public void start(
            java.lang.String serviceId
    ) {

	// Blocking form with default call configuration. The cast is required, because
	// start(serviceId, null) would match both the InvocationConfig and the AsyncCallback overloads
	// and fail to compile.
	start(serviceId, (InvocationConfig) null);
    }
    /**
     * Start a service
     *
     * @param serviceId (required) Service identifier.
     * The parameter must be
     * an identifier for the resource type: <tt>com.vmware.cis.component.Service</tt>.
     * When methods return results, the identifiers will be of the resource type:
     * <tt>com.vmware.cis.component.Service</tt>.
     * @param config Call configuration object. This can be null.
     * @throws com.vmware.vapi.std.errors.InvalidElementConfiguration
     * InvalidElementConfiguration
     * @throws com.vmware.vapi.std.errors.NotFound
     * serviceId is not recognized
     * @throws com.vmware.vapi.std.errors.TimedOut
     * Timeout when connecting service
     */
    public void start(
            java.lang.String serviceId,
            InvocationConfig config
    ) {

        // A new builder is made on every call from the __startInput definition, so calls never
        // share a request struct.
        StructValueBuilder strBuilder = new StructValueBuilder(ControlDefinitions.__startInput, converter);
	// The field name has to match __startInput and the name StartApiMethod reads back. serviceId
	// is passed on as given, with no null or format check here.
	strBuilder.addStructField("service_id", serviceId);

        // Synchronous call; its return value is dropped because start has no result. The error
        // list matches the one StartApiMethod registers, and each entry reads its
        // StructDefinitions field only when resolve() is called.
        invokeMethod(
			new MethodIdentifier(ifaceId, "start"),
			strBuilder,
			ControlDefinitions.__startInput,
			ControlDefinitions.__startOutput,
			Arrays.asList(new Type[]{
                    new TypeReference<StructType>() {@Override
                    	public StructType resolve() {
                        	return com.vmware.vapi.std.errors.StructDefinitions.notFound;
                    	}},
                    new TypeReference<StructType>() {@Override
                    	public StructType resolve() {
                        	return com.vmware.vapi.std.errors.StructDefinitions.timedOut;
                    	}},
                    new TypeReference<StructType>() {@Override
                    	public StructType resolve() {
                        	return com.vmware.vapi.std.errors.StructDefinitions.invalidElementConfiguration;
                    	}},
                    new TypeReference<StructType>() {@Override
                    	public StructType resolve() {
                        	return com.vmware.vapi.std.errors.StructDefinitions.internalServerError;
                    	}}}),
					config);
    }

    /**
     * Start a service
     *
     * @param serviceId (required) Service identifier.
     * The parameter must be
     * an identifier for the resource type: <tt>com.vmware.cis.component.Service</tt>.
     * When methods return results, the identifiers will be of the resource type:
     * <tt>com.vmware.cis.component.Service</tt>.
     * @param callback Callback that will be invoked upon completion of the call.
     * The parameter is nullable.
     */
    public void start(
            java.lang.String serviceId,
            AsyncCallback<Void> callback
    ) {

	// Asynchronous form with default call configuration. Only one three-argument start exists, so
	// the cast is not needed to choose an overload.
	start(serviceId, callback, (InvocationConfig) null);
    }

    /**
     * Start a service
     *
     * @param serviceId (required) Service identifier.
     * The parameter must be
     * an identifier for the resource type: <tt>com.vmware.cis.component.Service</tt>.
     * When methods return results, the identifiers will be of the resource type:
     * <tt>com.vmware.cis.component.Service</tt>.
     * @param callback Callback that will be invoked upon completion of the call.
     * The parameter is nullable.
     * @param config Call configuration object. This can be null.
     */
    public void start(
            java.lang.String serviceId,
            AsyncCallback<Void> callback,
            InvocationConfig config
    ) {

        // The request is built exactly as in the blocking form, so both paths send the same
        // struct.
        StructValueBuilder strBuilder = new StructValueBuilder(ControlDefinitions.__startInput, converter);
	strBuilder.addStructField("service_id", serviceId);

        // Returns without waiting for the outcome, which is delivered to callback. The interface
        // documents callback as nullable.
        invokeMethodAsync(
			new MethodIdentifier(ifaceId, "start"),
			strBuilder,
			ControlDefinitions.__startInput,
			ControlDefinitions.__startOutput,
			Arrays.asList(new Type[]{
                    new TypeReference<StructType>() {@Override
                    	public StructType resolve() {
                        	return com.vmware.vapi.std.errors.StructDefinitions.notFound;
                    	}},
                    new TypeReference<StructType>() {@Override
                    	public StructType resolve() {
                        	return com.vmware.vapi.std.errors.StructDefinitions.timedOut;
                    	}},
                    new TypeReference<StructType>() {@Override
                    	public StructType resolve() {
                        	return com.vmware.vapi.std.errors.StructDefinitions.invalidElementConfiguration;
                    	}},
                    new TypeReference<StructType>() {@Override
                    	public StructType resolve() {
                        	return com.vmware.vapi.std.errors.StructDefinitions.internalServerError;
                    	}}}),
					config,
					callback);
    }

    /**
     * Stop a service
     *
     * @param serviceId (required) Service identifier.
     * The parameter must be
     * an identifier for the resource type: <tt>com.vmware.cis.component.Service</tt>.
     * When methods return results, the identifiers will be of the resource type:
     * <tt>com.vmware.cis.component.Service</tt>.
     * @throws com.vmware.vapi.std.errors.InvalidElementConfiguration
     * InvalidElementConfiguration
     * @throws com.vmware.vapi.std.errors.NotFound
     * serviceId is not recognized
     * @throws com.vmware.vapi.std.errors.TimedOut
     * Timeout when connecting service
     */
    public void stop(
            java.lang.String serviceId
    ) {

	// Blocking form with default configuration. The cast avoids the ambiguity between the
	// InvocationConfig and AsyncCallback two-argument overloads.
	stop(serviceId, (InvocationConfig) null);
    }
    /**
     * Stop a service
     *
     * @param serviceId (required) Service identifier.
     * The parameter must be
     * an identifier for the resource type: <tt>com.vmware.cis.component.Service</tt>.
     * When methods return results, the identifiers will be of the resource type:
     * <tt>com.vmware.cis.component.Service</tt>.
     * @param config Call configuration object. This can be null.
     * @throws com.vmware.vapi.std.errors.InvalidElementConfiguration
     * InvalidElementConfiguration
     * @throws com.vmware.vapi.std.errors.NotFound
     * serviceId is not recognized
     * @throws com.vmware.vapi.std.errors.TimedOut
     * Timeout when connecting service
     */
    public void stop(
            java.lang.String serviceId,
            InvocationConfig config
    ) {

        // A fresh request struct for each call, built from the __stopInput definition.
        StructValueBuilder strBuilder = new StructValueBuilder(ControlDefinitions.__stopInput, converter);
	// Must use the same field name that StopApiMethod extracts.
	strBuilder.addStructField("service_id", serviceId);

        // Synchronous call whose return value is dropped, because stop has no result. The error
        // list mirrors the one StopApiMethod registers.
        invokeMethod(
			new MethodIdentifier(ifaceId, "stop"),
			strBuilder,
			ControlDefinitions.__stopInput,
			ControlDefinitions.__stopOutput,
			Arrays.asList(new Type[]{
                    new TypeReference<StructType>() {@Override
                    	public StructType resolve() {
                        	return com.vmware.vapi.std.errors.StructDefinitions.notFound;
                    	}},
                    new TypeReference<StructType>() {@Override
                    	public StructType resolve() {
                        	return com.vmware.vapi.std.errors.StructDefinitions.timedOut;
                    	}},
                    new TypeReference<StructType>() {@Override
                    	public StructType resolve() {
                        	return com.vmware.vapi.std.errors.StructDefinitions.invalidElementConfiguration;
                    	}},
                    new TypeReference<StructType>() {@Override
                    	public StructType resolve() {
                        	return com.vmware.vapi.std.errors.StructDefinitions.internalServerError;
                    	}}}),
					config);
    }

    /**
     * Stop a service
     *
     * @param serviceId (required) Service identifier.
     * The parameter must be
     * an identifier for the resource type: <tt>com.vmware.cis.component.Service</tt>.
     * When methods return results, the identifiers will be of the resource type:
     * <tt>com.vmware.cis.component.Service</tt>.
     * @param callback Callback that will be invoked upon completion of the call.
     * The parameter is nullable.
     */
    public void stop(
            java.lang.String serviceId,
            AsyncCallback<Void> callback
    ) {

	// Asynchronous form with a null, default configuration.
	stop(serviceId, callback, (InvocationConfig) null);
    }

    /**
     * Stop a service
     *
     * @param serviceId (required) Service identifier.
     * The parameter must be
     * an identifier for the resource type: <tt>com.vmware.cis.component.Service</tt>.
     * When methods return results, the identifiers will be of the resource type:
     * <tt>com.vmware.cis.component.Service</tt>.
     * @param callback Callback that will be invoked upon completion of the call.
     * The parameter is nullable.
     * @param config Call configuration object. This can be null.
     */
    public void stop(
            java.lang.String serviceId,
            AsyncCallback<Void> callback,
            InvocationConfig config
    ) {

        StructValueBuilder strBuilder = new StructValueBuilder(ControlDefinitions.__stopInput, converter);
	strBuilder.addStructField("service_id", serviceId);

        // Returns at once; the outcome is reported only through callback.
        invokeMethodAsync(
			new MethodIdentifier(ifaceId, "stop"),
			strBuilder,
			ControlDefinitions.__stopInput,
			ControlDefinitions.__stopOutput,
			Arrays.asList(new Type[]{
                    new TypeReference<StructType>() {@Override
                    	public StructType resolve() {
                        	return com.vmware.vapi.std.errors.StructDefinitions.notFound;
                    	}},
                    new TypeReference<StructType>() {@Override
                    	public StructType resolve() {
                        	return com.vmware.vapi.std.errors.StructDefinitions.timedOut;
                    	}},
                    new TypeReference<StructType>() {@Override
                    	public StructType resolve() {
                        	return com.vmware.vapi.std.errors.StructDefinitions.invalidElementConfiguration;
                    	}},
                    new TypeReference<StructType>() {@Override
                    	public StructType resolve() {
                        	return com.vmware.vapi.std.errors.StructDefinitions.internalServerError;
                    	}}}),
					config,
					callback);
    }

    /**
     * Restart a service
     *
     * @param serviceId (required) Service identifier.
     * The parameter must be
     * an identifier for the resource type: <tt>com.vmware.cis.component.Service</tt>.
     * When methods return results, the identifiers will be of the resource type:
     * <tt>com.vmware.cis.component.Service</tt>.
     * @throws com.vmware.vapi.std.errors.InvalidElementConfiguration
     * InvalidElementConfiguration
     * @throws com.vmware.vapi.std.errors.NotFound
     * serviceId is not recognized
     * @throws com.vmware.vapi.std.errors.TimedOut
     * Timeout when connecting service
     */
    public void restart(
            java.lang.String serviceId
    ) {

	// Blocking form with default configuration. The cast chooses the InvocationConfig overload
	// over the AsyncCallback one.
	restart(serviceId, (InvocationConfig) null);
    }
    /**
     * Restart a service
     *
     * @param serviceId (required) Service identifier.
     * The parameter must be
     * an identifier for the resource type: <tt>com.vmware.cis.component.Service</tt>.
     * When methods return results, the identifiers will be of the resource type:
     * <tt>com.vmware.cis.component.Service</tt>.
     * @param config Call configuration object. This can be null.
     * @throws com.vmware.vapi.std.errors.InvalidElementConfiguration
     * InvalidElementConfiguration
     * @throws com.vmware.vapi.std.errors.NotFound
     * serviceId is not recognized
     * @throws com.vmware.vapi.std.errors.TimedOut
     * Timeout when connecting service
     */
    public void restart(
            java.lang.String serviceId,
            InvocationConfig config
    ) {

        // A fresh request struct for each call, built from the __restartInput definition.
        StructValueBuilder strBuilder = new StructValueBuilder(ControlDefinitions.__restartInput, converter);
	// Must use the same field name that RestartApiMethod extracts.
	strBuilder.addStructField("service_id", serviceId);

        // Synchronous call whose return value is dropped, because restart has no result. The error
        // list mirrors the one RestartApiMethod registers.
        invokeMethod(
			new MethodIdentifier(ifaceId, "restart"),
			strBuilder,
			ControlDefinitions.__restartInput,
			ControlDefinitions.__restartOutput,
			Arrays.asList(new Type[]{
                    new TypeReference<StructType>() {@Override
                    	public StructType resolve() {
                        	return com.vmware.vapi.std.errors.StructDefinitions.notFound;
                    	}},
                    new TypeReference<StructType>() {@Override
                    	public StructType resolve() {
                        	return com.vmware.vapi.std.errors.StructDefinitions.timedOut;
                    	}},
                    new TypeReference<StructType>() {@Override
                    	public StructType resolve() {
                        	return com.vmware.vapi.std.errors.StructDefinitions.invalidElementConfiguration;
                    	}},
                    new TypeReference<StructType>() {@Override
                    	public StructType resolve() {
                        	return com.vmware.vapi.std.errors.StructDefinitions.internalServerError;
                    	}}}),
					config);
    }

    /**
     * Restart a service
     *
     * @param serviceId (required) Service identifier.
     * The parameter must be
     * an identifier for the resource type: <tt>com.vmware.cis.component.Service</tt>.
     * When methods return results, the identifiers will be of the resource type:
     * <tt>com.vmware.cis.component.Service</tt>.
     * @param callback Callback that will be invoked upon completion of the call.
     * The parameter is nullable.
     */
    public void restart(
            java.lang.String serviceId,
            AsyncCallback<Void> callback
    ) {

	// Asynchronous form with a null, default configuration.
	restart(serviceId, callback, (InvocationConfig) null);
    }

    /**
     * Restart a service
     *
     * @param serviceId (required) Service identifier.
     * The parameter must be
     * an identifier for the resource type: <tt>com.vmware.cis.component.Service</tt>.
     * When methods return results, the identifiers will be of the resource type:
     * <tt>com.vmware.cis.component.Service</tt>.
     * @param callback Callback that will be invoked upon completion of the call.
     * The parameter is nullable.
     * @param config Call configuration object. This can be null.
     */
    public void restart(
            java.lang.String serviceId,
            AsyncCallback<Void> callback,
            InvocationConfig config
    ) {

        StructValueBuilder strBuilder = new StructValueBuilder(ControlDefinitions.__restartInput, converter);
	strBuilder.addStructField("service_id", serviceId);

        // Returns at once; the outcome is reported only through callback.
        invokeMethodAsync(
			new MethodIdentifier(ifaceId, "restart"),
			strBuilder,
			ControlDefinitions.__restartInput,
			ControlDefinitions.__restartOutput,
			Arrays.asList(new Type[]{
                    new TypeReference<StructType>() {@Override
                    	public StructType resolve() {
                        	return com.vmware.vapi.std.errors.StructDefinitions.notFound;
                    	}},
                    new TypeReference<StructType>() {@Override
                    	public StructType resolve() {
                        	return com.vmware.vapi.std.errors.StructDefinitions.timedOut;
                    	}},
                    new TypeReference<StructType>() {@Override
                    	public StructType resolve() {
                        	return com.vmware.vapi.std.errors.StructDefinitions.invalidElementConfiguration;
                    	}},
                    new TypeReference<StructType>() {@Override
                    	public StructType resolve() {
                        	return com.vmware.vapi.std.errors.StructDefinitions.internalServerError;
                    	}}}),
					config,
					callback);
    }

    /**
     * Get information for a service
     *
     * @param serviceId (required) Service identifier.
     * The parameter must be
     * an identifier for the resource type: <tt>com.vmware.cis.component.Service</tt>.
     * When methods return results, the identifiers will be of the resource type:
     * <tt>com.vmware.cis.component.Service</tt>.
     * @return com.vmware.cis.component.service.ControlTypes.Info
     * com.vmware.cis.component.service.ControlTypes.Info
     * @throws com.vmware.vapi.std.errors.InvalidElementConfiguration
     * InvalidElementConfiguration
     * @throws com.vmware.vapi.std.errors.NotFound
     * serviceId is not recognized
     * @throws com.vmware.vapi.std.errors.TimedOut
     * Timeout when connecting service
     */
    public ControlTypes.Info get(
            java.lang.String serviceId
    ) {

	// Blocking form with default configuration, returning the Info from the two-argument form. The
	// cast keeps get(serviceId, null) from matching the AsyncCallback overload.
	return get(serviceId, (InvocationConfig) null);
    }
    /**
     * Get information for a service
     *
     * @param serviceId (required) Service identifier.
     * The parameter must be
     * an identifier for the resource type: <tt>com.vmware.cis.component.Service</tt>.
     * When methods return results, the identifiers will be of the resource type:
     * <tt>com.vmware.cis.component.Service</tt>.
     * @param config Call configuration object. This can be null.
     * @return com.vmware.cis.component.service.ControlTypes.Info
     * com.vmware.cis.component.service.ControlTypes.Info
     * @throws com.vmware.vapi.std.errors.InvalidElementConfiguration
     * InvalidElementConfiguration
     * @throws com.vmware.vapi.std.errors.NotFound
     * serviceId is not recognized
     * @throws com.vmware.vapi.std.errors.TimedOut
     * Timeout when connecting service
     */
    public ControlTypes.Info get(
            java.lang.String serviceId,
            InvocationConfig config
    ) {

        // A fresh request struct for each call, built from the __getInput definition.
        StructValueBuilder strBuilder = new StructValueBuilder(ControlDefinitions.__getInput, converter);
	// Must use the same field name that GetApiMethod extracts.
	strBuilder.addStructField("service_id", serviceId);
	ControlTypes.Info result = null;

        // The cast to ControlTypes.Info relies on __getOutput describing an Info structure. The
        // cast succeeds on a null return, so result can still be null afterwards.
        result = (ControlTypes.Info)invokeMethod(
			new MethodIdentifier(ifaceId, "get"),
			strBuilder,
			ControlDefinitions.__getInput,
			ControlDefinitions.__getOutput,
			Arrays.asList(new Type[]{
                    new TypeReference<StructType>() {@Override
                    	public StructType resolve() {
                        	return com.vmware.vapi.std.errors.StructDefinitions.notFound;
                    	}},
                    new TypeReference<StructType>() {@Override
                    	public StructType resolve() {
                        	return com.vmware.vapi.std.errors.StructDefinitions.timedOut;
                    	}},
                    new TypeReference<StructType>() {@Override
                    	public StructType resolve() {
                        	return com.vmware.vapi.std.errors.StructDefinitions.invalidElementConfiguration;
                    	}},
                    new TypeReference<StructType>() {@Override
                    	public StructType resolve() {
                        	return com.vmware.vapi.std.errors.StructDefinitions.internalServerError;
                    	}}}),
					config);
	// Whatever invokeMethod produced is returned unchanged, with no further checks.
	return result;
    }

    /**
     * Get information for a service
     *
     * @param serviceId (required) Service identifier.
     * The parameter must be
     * an identifier for the resource type: <tt>com.vmware.cis.component.Service</tt>.
     * When methods return results, the identifiers will be of the resource type:
     * <tt>com.vmware.cis.component.Service</tt>.
     * @param callback Callback that will be invoked upon completion of the call.
     * The parameter is nullable.
     */
    public void get(
            java.lang.String serviceId,
            AsyncCallback<com.vmware.cis.component.service.ControlTypes.Info> callback
    ) {

	get(serviceId, callback, (InvocationConfig) null);
    }

    /**
     * Get information for a service
     *
     * @param serviceId (required) Service identifier.
     * The parameter must be
     * an identifier for the resource type: <tt>com.vmware.cis.component.Service</tt>.
     * When methods return results, the identifiers will be of the resource type:
     * <tt>com.vmware.cis.component.Service</tt>.
     * @param callback Callback that will be invoked upon completion of the call.
     * The parameter is nullable.
     * @param config Call configuration object. This can be null.
     */
    public void get(
            java.lang.String serviceId,
            AsyncCallback<com.vmware.cis.component.service.ControlTypes.Info> callback,
            InvocationConfig config
    ) {

        // The request is built exactly as in the blocking get, so both paths send the same struct.
        StructValueBuilder strBuilder = new StructValueBuilder(ControlDefinitions.__getInput, converter);
	strBuilder.addStructField("service_id", serviceId);

        // Returns at once. The Info value, or the error, reaches the caller only through callback,
        // typed as AsyncCallback of Info.
        invokeMethodAsync(
			new MethodIdentifier(ifaceId, "get"),
			strBuilder,
			ControlDefinitions.__getInput,
			ControlDefinitions.__getOutput,
			Arrays.asList(new Type[]{
                    new TypeReference<StructType>() {@Override
                    	public StructType resolve() {
                        	return com.vmware.vapi.std.errors.StructDefinitions.notFound;
                    	}},
                    new TypeReference<StructType>() {@Override
                    	public StructType resolve() {
                        	return com.vmware.vapi.std.errors.StructDefinitions.timedOut;
                    	}},
                    new TypeReference<StructType>() {@Override
                    	public StructType resolve() {
                        	return com.vmware.vapi.std.errors.StructDefinitions.invalidElementConfiguration;
                    	}},
                    new TypeReference<StructType>() {@Override
                    	public StructType resolve() {
                        	return com.vmware.vapi.std.errors.StructDefinitions.internalServerError;
                    	}}}),
					config,
					callback);
    }
}
