/*
 * Server-side dispatch for the interface identified as "com.vmware.cis.component.service", the
 * same identifier the client stub sends calls to. Each of the five inner method classes declares
 * its operation name, input and output definitions and allowed error types. On invocation it
 * unpacks the incoming StructValue into Java values and calls the matching ServiceSyncProvider
 * method. It then reports either a converted result or an error on the AsyncHandle. All of them
 * share the single provider held in impl and the outer instance's type converter. The constructors
 * chain from no argument, to an implementation class, to a ready provider instance.
 */
package com.vmware.cis.component;

import com.vmware.vapi.bindings.server.InvocationContext;
import com.vmware.vapi.bindings.type.StructType;
import com.vmware.vapi.bindings.type.Type;
import com.vmware.vapi.bindings.type.TypeReference;
import com.vmware.vapi.core.AsyncHandle;
import com.vmware.vapi.core.MethodResult;
import com.vmware.vapi.data.StructValue;
import com.vmware.vapi.data.VoidValue;
import com.vmware.vapi.internal.bindings.ApiInterfaceSkeleton;
import com.vmware.vapi.internal.bindings.ApiMethodSkeleton;
import com.vmware.vapi.internal.bindings.StructValueExtractor;
import com.vmware.vapi.std.errors.StructDefinitions;

import java.util.Arrays;

import org.apache.commons.lang.Validate;

public  class ServiceSyncApiInterface extends ApiInterfaceSkeleton {
    
    /**
     * Provider that every doInvoke forwards to; it is assigned once in the constructor after a
     * non-null check and never reassigned.
     */
    private ServiceSyncProvider impl;

    /**
     * Handles "create"; the error list names alreadyExists and invalidArgument as the standard
     * errors this operation may report.
     */
    private class CreateApiMethod extends ApiMethodSkeleton {
        public CreateApiMethod() {
            super(ServiceSyncApiInterface.this.getIdentifier(), "create",
                    ServiceDefinitions.__createInput,
                    ServiceDefinitions.__createOutput,
                    ServiceSyncApiInterface.this.getTypeConverter(), 
                    Arrays.asList(new Type[] { new TypeReference<StructType>() {
                    	// Each error type is supplied through a TypeReference whose resolve()
                    	// returns the shared definition from StructDefinitions, rather than
                    	// passing the struct type directly.
                    	@Override
                    	public StructType resolve() {
                    		return StructDefinitions.alreadyExists;
                    	}
                    }, new TypeReference<StructType>() {
                    	@Override
                    	public StructType resolve() {
                    		return StructDefinitions.invalidArgument;
                    	}
                    }, }));
        }

        /**
         * Field names "service_id" and "service_spec" must match those in __createInput and the
         * ones the stub adds. Extraction and the casts run before the try block, so a failure
         * there is not turned into an error result here.
         */
        public void doInvoke(InvocationContext invocationContext, StructValue inStruct,
                AsyncHandle<MethodResult> asyncHandle){
            StructValueExtractor extr = new StructValueExtractor(
                                                inStruct,
                                                ServiceDefinitions.__createInput,
                                                ServiceSyncApiInterface.this.getTypeConverter());
            String serviceId = (String)extr.valueForField("service_id");
            ServiceTypes.CreateSpec serviceSpec = (ServiceTypes.CreateSpec)extr.valueForField("service_spec");
            try {
                impl.create(serviceId,
                            serviceSpec,
                            invocationContext);
                // A void operation still completes the handle, using the VoidValue singleton as
                // its success value.
                asyncHandle.setResult(MethodResult.newResult(VoidValue.getInstance()));
            } catch (RuntimeException ex) {
                // Any RuntimeException thrown by the provider becomes an error result through
                // toErrorValue, so the handle receives exactly one result on either path.
                asyncHandle.setResult(MethodResult.newErrorResult(toErrorValue(ex)));
            }
        }

    }
    
    /**
     * Handles "delete", which takes only the service identifier and may report notFound or
     * unauthorized.
     */
    private class DeleteApiMethod extends ApiMethodSkeleton {
        public DeleteApiMethod() {
            super(ServiceSyncApiInterface.this.getIdentifier(), "delete",
                    ServiceDefinitions.__deleteInput,
                    ServiceDefinitions.__deleteOutput,
                    ServiceSyncApiInterface.this.getTypeConverter(), 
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
                    }, }));
        }

        /**
         * Only "service_id" is read; __deleteInput defines the struct it is read against.
         */
        public void doInvoke(InvocationContext invocationContext, StructValue inStruct,
                AsyncHandle<MethodResult> asyncHandle){
            StructValueExtractor extr = new StructValueExtractor(
                                                inStruct,
                                                ServiceDefinitions.__deleteInput,
                                                ServiceSyncApiInterface.this.getTypeConverter());
            String serviceId = (String)extr.valueForField("service_id");
            try {
                impl.delete(serviceId,
                            invocationContext);
                asyncHandle.setResult(MethodResult.newResult(VoidValue.getInstance()));
            } catch (RuntimeException ex) {
                asyncHandle.setResult(MethodResult.newErrorResult(toErrorValue(ex)));
            }
        }

    }
    
    /**
     * Handles "set"; its three declared errors are notFound, invalidArgument and unauthorized, in
     * that order, matching the list the stub passes.
     */
    private class SetApiMethod extends ApiMethodSkeleton {
        public SetApiMethod() {
            super(ServiceSyncApiInterface.this.getIdentifier(), "set",
                    ServiceDefinitions.__setInput,
                    ServiceDefinitions.__setOutput,
                    ServiceSyncApiInterface.this.getTypeConverter(), 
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
                    }, }));
        }

        /**
         * Same unpacking as create, except "service_spec" is cast to SetSpec instead of
         * CreateSpec.
         */
        public void doInvoke(InvocationContext invocationContext, StructValue inStruct,
                AsyncHandle<MethodResult> asyncHandle){
            StructValueExtractor extr = new StructValueExtractor(
                                                inStruct,
                                                ServiceDefinitions.__setInput,
                                                ServiceSyncApiInterface.this.getTypeConverter());
            String serviceId = (String)extr.valueForField("service_id");
            ServiceTypes.SetSpec serviceSpec = (ServiceTypes.SetSpec)extr.valueForField("service_spec");
            try {
                impl.set(serviceId,
                         serviceSpec,
                         invocationContext);
                asyncHandle.setResult(MethodResult.newResult(VoidValue.getInstance()));
            } catch (RuntimeException ex) {
                asyncHandle.setResult(MethodResult.newErrorResult(toErrorValue(ex)));
            }
        }

    }
    
    /**
     * Handles "get", the only operation here with a single declared error, notFound.
     */
    private class GetApiMethod extends ApiMethodSkeleton {
        public GetApiMethod() {
            super(ServiceSyncApiInterface.this.getIdentifier(), "get",
                    ServiceDefinitions.__getInput,
                    ServiceDefinitions.__getOutput,
                    ServiceSyncApiInterface.this.getTypeConverter(), 
                    Arrays.asList(new Type[] { new TypeReference<StructType>() {
                    	@Override
                    	public StructType resolve() {
                    		return StructDefinitions.notFound;
                    	}
                    }, }));
        }

        /**
         * The provider's Info result is converted back to a vAPI data value before it is placed on
         * the handle.
         */
        public void doInvoke(InvocationContext invocationContext, StructValue inStruct,
                AsyncHandle<MethodResult> asyncHandle){
            StructValueExtractor extr = new StructValueExtractor(
                                                inStruct,
                                                ServiceDefinitions.__getInput,
                                                ServiceSyncApiInterface.this.getTypeConverter());
            String serviceId = (String)extr.valueForField("service_id");
            try {
                // The provider call and the conversion against __getOutput both sit inside the
                // try, so a RuntimeException from either becomes an error result.
                asyncHandle.setResult(MethodResult.newResult( 
                        ServiceSyncApiInterface.this.getTypeConverter()
                        .convertToVapi( 
                            impl.get(serviceId,
                               invocationContext), 
                        ServiceDefinitions.__getOutput)));
            } catch (RuntimeException ex) {
                asyncHandle.setResult(MethodResult.newErrorResult(toErrorValue(ex)));
            }
        }

    }
    
    /**
     * Handles "list"; unauthorized is its only declared error.
     */
    private class ListApiMethod extends ApiMethodSkeleton {
        public ListApiMethod() {
            super(ServiceSyncApiInterface.this.getIdentifier(), "list",
                    ServiceDefinitions.__listInput,
                    ServiceDefinitions.__listOutput,
                    ServiceSyncApiInterface.this.getTypeConverter(), 
                    Arrays.asList(new Type[] { new TypeReference<StructType>() {
                    	@Override
                    	public StructType resolve() {
                    		return StructDefinitions.unauthorized;
                    	}
                    }, }));
        }

        public void doInvoke(InvocationContext invocationContext, StructValue inStruct,
                AsyncHandle<MethodResult> asyncHandle){
            StructValueExtractor extr = new StructValueExtractor(
                                                inStruct,
                                                ServiceDefinitions.__listInput,
                                                ServiceSyncApiInterface.this.getTypeConverter());
            // The filter arrives as one struct field, "filter_criteria", cast to Filter.
            ServiceTypes.Filter filterCriteria = (ServiceTypes.Filter)extr.valueForField("filter_criteria");
            try {
                // The provider's list of SearchResult values is converted as a whole using the
                // __listOutput definition.
                asyncHandle.setResult(MethodResult.newResult( 
                        ServiceSyncApiInterface.this.getTypeConverter()
                        .convertToVapi( 
                            impl.list(filterCriteria,
                               invocationContext), 
                        ServiceDefinitions.__listOutput)));
            } catch (RuntimeException ex) {
                asyncHandle.setResult(MethodResult.newErrorResult(toErrorValue(ex)));
            }
        }

    }
    
    /**
     * The cast on null picks the Class overload; a bare null would be ambiguous between the Class
     * and ServiceSyncProvider constructors.
     */
    public ServiceSyncApiInterface() {
    	this((Class<? extends ServiceSyncProvider>)null);
    }

    public ServiceSyncApiInterface(Class<? extends ServiceSyncProvider> implClass) {
        // createImplInstance receives the requested class, the default implementation name and the
        // interface the instance must satisfy. Its result goes to the ServiceSyncProvider constructor.
        this(createImplInstance(implClass, "com.vmware.cis.component.impl.ServiceImpl", ServiceSyncProvider.class));
    }

    public ServiceSyncApiInterface(ServiceSyncProvider impl) {
        // The identifier passed here must equal the one ServiceStub builds its InterfaceIdentifier
        // from, or client calls will not reach these methods.
        super("com.vmware.cis.component.service");
        // Validate.notNull throws IllegalArgumentException for a null provider before any method
        // is registered.
        Validate.notNull(impl);

        // Methods are registered only after super() has run, because each inner constructor calls
        // getIdentifier() and getTypeConverter() on this outer instance.
        this.impl = impl;
        
        // Register the methods
        registerMethod(new CreateApiMethod());
        // Each registered name ("create", "delete", "set", "get", "list") corresponds to a
        // MethodIdentifier name used by ServiceStub.
        registerMethod(new DeleteApiMethod());
        registerMethod(new SetApiMethod());
        registerMethod(new GetApiMethod());
        registerMethod(new ListApiMethod());
        
    }


}
