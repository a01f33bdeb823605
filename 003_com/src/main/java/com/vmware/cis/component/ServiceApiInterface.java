/*
 * Server-side dispatch for the "com.vmware.cis.component.service" interface, passing incoming
 * calls to a ServiceProvider. The constructor registers one handler per operation: create, delete,
 * set, get and list. When a handler's doInvoke runs, it unpacks the request StructValue against
 * that operation's input definition, casts each field to its binding type, and calls the matching
 * provider method. Results are not returned from doInvoke. They go back through an
 * AsyncContextImpl built from the output definition, the invocation context and the async handle.
 */
package com.vmware.cis.component;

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

import org.apache.commons.lang.Validate;

public class ServiceApiInterface extends ApiInterfaceSkeleton {

    /**
     * Shared by every handler through the enclosing instance; assigned once in the constructor,
     * before any handler is registered.
     */
    private ServiceProvider impl;
    
    /**
     * Declares that create may report alreadyExists and invalidArgument errors, alongside its
     * input and output definitions from ServiceDefinitions.
     */
    private class CreateApiMethod extends ApiMethodSkeleton {
        public CreateApiMethod() {
            super(ServiceApiInterface.this.getIdentifier(),
                  "create",
                  ServiceDefinitions.__createInput,
                  ServiceDefinitions.__createOutput,
                  ServiceApiInterface.this.getTypeConverter(),
        		  Arrays.<Type>asList(
                      new TypeReference<StructType>() {
                          // The error type is wrapped in a TypeReference, so the StructDefinitions
                          // field is read when resolve() is called rather than when this handler
                          // is constructed.
                          public StructType resolve() {
                              return com.vmware.vapi.std.errors.StructDefinitions.alreadyExists;
                          }
                      }
                      ,new TypeReference<StructType>() {
                          public StructType resolve() {
                              return com.vmware.vapi.std.errors.StructDefinitions.invalidArgument;
                          }
                      }
                  ));
        }

        @Override
        public void doInvoke(InvocationContext invocationContext,
                             StructValue inStruct,
                             final AsyncHandle<MethodResult> asyncHandle) {
            // The extractor reads fields by their wire names in __createInput and turns them into
            // binding objects with the interface's type converter.
            StructValueExtractor extr = new StructValueExtractor(
                              inStruct, ServiceDefinitions.__createInput, ServiceApiInterface.this.getTypeConverter());
            String serviceId = (String) extr.valueForField("service_id");
            // The casts depend on the converter yielding exactly these binding types; any other
            // type would raise a ClassCastException here, before the provider is called.
            ServiceTypes.CreateSpec serviceSpec = (ServiceTypes.CreateSpec) extr.valueForField("service_spec");
        
            
            // The handler itself is passed as the last argument, tying the completion context to
            // this operation; doInvoke returns at once and the provider completes the call through
            // that context, possibly later.
            impl.create(serviceId, serviceSpec, new AsyncContextImpl(ServiceApiInterface.this.getTypeConverter(), ServiceDefinitions.__createOutput, invocationContext, asyncHandle, this));
        }
    }
    
    /**
     * Delete takes only the service id and declares notFound and unauthorized as its errors.
     */
    private class DeleteApiMethod extends ApiMethodSkeleton {
        public DeleteApiMethod() {
            super(ServiceApiInterface.this.getIdentifier(),
                  "delete",
                  ServiceDefinitions.__deleteInput,
                  ServiceDefinitions.__deleteOutput,
                  ServiceApiInterface.this.getTypeConverter(),
        		  Arrays.<Type>asList(
                      new TypeReference<StructType>() {
                          public StructType resolve() {
                              return com.vmware.vapi.std.errors.StructDefinitions.notFound;
                          }
                      }
                      ,new TypeReference<StructType>() {
                          public StructType resolve() {
                              return com.vmware.vapi.std.errors.StructDefinitions.unauthorized;
                          }
                      }
                  ));
        }

        @Override
        public void doInvoke(InvocationContext invocationContext,
                             StructValue inStruct,
                             final AsyncHandle<MethodResult> asyncHandle) {
            StructValueExtractor extr = new StructValueExtractor(
                              inStruct, ServiceDefinitions.__deleteInput, ServiceApiInterface.this.getTypeConverter());
            String serviceId = (String) extr.valueForField("service_id");
        
            
            impl.delete(serviceId, new AsyncContextImpl(ServiceApiInterface.this.getTypeConverter(), ServiceDefinitions.__deleteOutput, invocationContext, asyncHandle, this));
        }
    }
    
    /**
     * Set follows the same flow as create but casts service_spec to SetSpec, and declares
     * notFound, invalidArgument and unauthorized.
     */
    private class SetApiMethod extends ApiMethodSkeleton {
        public SetApiMethod() {
            super(ServiceApiInterface.this.getIdentifier(),
                  "set",
                  ServiceDefinitions.__setInput,
                  ServiceDefinitions.__setOutput,
                  ServiceApiInterface.this.getTypeConverter(),
        		  Arrays.<Type>asList(
                      new TypeReference<StructType>() {
                          public StructType resolve() {
                              return com.vmware.vapi.std.errors.StructDefinitions.notFound;
                          }
                      }
                      ,new TypeReference<StructType>() {
                          public StructType resolve() {
                              return com.vmware.vapi.std.errors.StructDefinitions.invalidArgument;
                          }
                      }
                      ,new TypeReference<StructType>() {
                          public StructType resolve() {
                              return com.vmware.vapi.std.errors.StructDefinitions.unauthorized;
                          }
                      }
                  ));
        }

        @Override
        public void doInvoke(InvocationContext invocationContext,
                             StructValue inStruct,
                             final AsyncHandle<MethodResult> asyncHandle) {
            StructValueExtractor extr = new StructValueExtractor(
                              inStruct, ServiceDefinitions.__setInput, ServiceApiInterface.this.getTypeConverter());
            String serviceId = (String) extr.valueForField("service_id");
            ServiceTypes.SetSpec serviceSpec = (ServiceTypes.SetSpec) extr.valueForField("service_spec");
        
            
            impl.set(serviceId, serviceSpec, new AsyncContextImpl(ServiceApiInterface.this.getTypeConverter(), ServiceDefinitions.__setOutput, invocationContext, asyncHandle, this));
        }
    }
    
    /**
     * Get declares only notFound; the Info the provider supplies is converted through __getOutput
     * by the context built below.
     */
    private class GetApiMethod extends ApiMethodSkeleton {
        public GetApiMethod() {
            super(ServiceApiInterface.this.getIdentifier(),
                  "get",
                  ServiceDefinitions.__getInput,
                  ServiceDefinitions.__getOutput,
                  ServiceApiInterface.this.getTypeConverter(),
        		  Arrays.<Type>asList(
                      new TypeReference<StructType>() {
                          public StructType resolve() {
                              return com.vmware.vapi.std.errors.StructDefinitions.notFound;
                          }
                      }
                  ));
        }

        @Override
        public void doInvoke(InvocationContext invocationContext,
                             StructValue inStruct,
                             final AsyncHandle<MethodResult> asyncHandle) {
            StructValueExtractor extr = new StructValueExtractor(
                              inStruct, ServiceDefinitions.__getInput, ServiceApiInterface.this.getTypeConverter());
            String serviceId = (String) extr.valueForField("service_id");
        
            
            impl.get(serviceId, new AsyncContextImpl(ServiceApiInterface.this.getTypeConverter(), ServiceDefinitions.__getOutput, invocationContext, asyncHandle, this));
        }
    }
    
    /**
     * List declares only unauthorized and has no service id, only the filter_criteria field.
     */
    private class ListApiMethod extends ApiMethodSkeleton {
        public ListApiMethod() {
            super(ServiceApiInterface.this.getIdentifier(),
                  "list",
                  ServiceDefinitions.__listInput,
                  ServiceDefinitions.__listOutput,
                  ServiceApiInterface.this.getTypeConverter(),
        		  Arrays.<Type>asList(
                      new TypeReference<StructType>() {
                          public StructType resolve() {
                              return com.vmware.vapi.std.errors.StructDefinitions.unauthorized;
                          }
                      }
                  ));
        }

        @Override
        public void doInvoke(InvocationContext invocationContext,
                             StructValue inStruct,
                             final AsyncHandle<MethodResult> asyncHandle) {
            StructValueExtractor extr = new StructValueExtractor(
                              inStruct, ServiceDefinitions.__listInput, ServiceApiInterface.this.getTypeConverter());
            ServiceTypes.Filter filterCriteria = (ServiceTypes.Filter) extr.valueForField("filter_criteria");
        
            
            // The list result reaches the caller through the context, converted with __listOutput.
            impl.list(filterCriteria, new AsyncContextImpl(ServiceApiInterface.this.getTypeConverter(), ServiceDefinitions.__listOutput, invocationContext, asyncHandle, this));
        }
    }
    
    /**
     * The cast makes the null argument select the Class overload; a bare null would match both
     * single-argument constructors and fail to compile.
     */
    public ServiceApiInterface() {
        this((Class<? extends ServiceProvider>) null);
    }

    public ServiceApiInterface(Class<? extends ServiceProvider> implClass) {
        // Hands createImplInstance the given class together with the default class name and the
        // ServiceProvider type, then continues in the provider constructor.
        this(createImplInstance(implClass, "com.vmware.cis.component.impl.ServiceImpl", ServiceProvider.class));
    }

    /**
     * Every other constructor ends here, so this is the only place the provider is stored and the
     * handlers are registered.
     */
    public ServiceApiInterface(final ServiceProvider impl) {
        super("com.vmware.cis.component.service");
        // A null provider makes Validate throw IllegalArgumentException, so no handler is ever
        // registered without a provider to call.
        Validate.notNull(impl);
        this.impl = impl;
        // Each handler's constructor calls getIdentifier() and getTypeConverter() on this
        // instance, which is why registration follows the super call.
        this.registerMethod(new CreateApiMethod());
        this.registerMethod(new DeleteApiMethod());
        this.registerMethod(new SetApiMethod());
        this.registerMethod(new GetApiMethod());
        this.registerMethod(new ListApiMethod());
    }
}
