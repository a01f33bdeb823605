/*
 * Server-side dispatch for a configuration service registered under the identifier
 * com.vmware.cis.component.service.configuration, with four operations: get, validate, update and
 * force_update. Each private inner class describes one operation: its wire name, its input and
 * output struct types from ConfigurationDefinitions, and two declared error types. When a call
 * arrives, the class's doInvoke unpacks the input StructValue into typed Java arguments and hands
 * them to the matching ConfigurationProvider method. It also passes an AsyncContextImpl tied to
 * the output type and the caller's AsyncHandle, through which the provider reports its result.
 */
package com.vmware.cis.component.service;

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

import org.apache.commons.lang.Validate;

/**
 * Every inner method class reads the outer impl field and calls the inherited getIdentifier and
 * getTypeConverter, so each must be built inside a fully constructed ConfigurationApiInterface.
 */
public class ConfigurationApiInterface
    extends ApiInterfaceSkeleton {

    // The methods in this class delegate to the provider implementation.

    private class GetApiMethod extends ApiMethodSkeleton {
        /**
         * Builds the descriptor for the get operation; the other three method classes follow the
         * same pattern with their own names and definitions.
         */
        public GetApiMethod() {
            // The arguments, in order, are the interface identifier, the operation name, its input
            // and output struct types, the shared type converter, and the list of error types this
            // operation declares.
            super(getIdentifier(),
                  "get",
                  ConfigurationDefinitions.__getInput,
                  ConfigurationDefinitions.__getOutput,
                  getTypeConverter(),
                  Arrays.<Type> asList(
                  new TypeReference<StructType>() {
                      // Each error type is wrapped in an anonymous TypeReference, so the error
                      // StructType is looked up only when resolve is called, not when this
                      // descriptor is built.
                      @Override
                      public StructType resolve() {
                          // The first declared error is the standard notFound error structure.
                          return com.vmware.vapi.std.errors.StructDefinitions.notFound;
                      }
                  },
                  new TypeReference<StructType>() {
                      @Override
                      public StructType resolve() {
                          // The second declared error is the standard internalServerError
                          // structure.
                          return com.vmware.vapi.std.errors.StructDefinitions.internalServerError;
                      }
                  }));
                  
        }

        /**
         * Runs once per incoming call. It extracts the arguments against __getInput and forwards
         * them to the provider, and it returns without a value because the provider answers later
         * through the context it is given.
         */
        public void doInvoke(InvocationContext invocationContext, StructValue inStruct, final AsyncHandle<MethodResult> asyncHandle) {
            StructValueExtractor extr = new StructValueExtractor(inStruct, ConfigurationDefinitions.__getInput, getTypeConverter());
            // Field names here are the wire names in snake_case, and they must match the fields of
            // __getInput. If the extracted value is not a String, the cast throws
            // ClassCastException.
            String serviceId = (String)extr.valueForField("service_id");
            String resourceKey = (String)extr.valueForField("resource_key");
            // The AsyncContextImpl pairs __getOutput with the caller's AsyncHandle, so whatever
            // the provider supplies as the result is handled against the get output type.
            impl.get(serviceId, resourceKey, (AsyncContext) new AsyncContextImpl(getTypeConverter(), ConfigurationDefinitions.__getOutput, invocationContext, asyncHandle, this));
        }
    }

    private class ValidateApiMethod extends ApiMethodSkeleton {
        public ValidateApiMethod() {
            super(getIdentifier(),
                  "validate",
                  ConfigurationDefinitions.__validateInput,
                  ConfigurationDefinitions.__validateOutput,
                  getTypeConverter(),
                  Arrays.<Type> asList(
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

        public void doInvoke(InvocationContext invocationContext, StructValue inStruct, final AsyncHandle<MethodResult> asyncHandle) {
            StructValueExtractor extr = new StructValueExtractor(inStruct, ConfigurationDefinitions.__validateInput, getTypeConverter());
            String serviceId = (String)extr.valueForField("service_id");
            // For struct arguments the extractor, given the type converter, is expected to yield
            // the bound ConfigurationTypes.UpdateSpec class; any other type makes this cast throw.
            ConfigurationTypes.UpdateSpec config = (ConfigurationTypes.UpdateSpec)extr.valueForField("config");
            impl.validate(serviceId, config, (AsyncContext) new AsyncContextImpl(getTypeConverter(), ConfigurationDefinitions.__validateOutput, invocationContext, asyncHandle, this));
        }
    }

    private class UpdateApiMethod extends ApiMethodSkeleton {
        public UpdateApiMethod() {
            super(getIdentifier(),
                  "update",
                  ConfigurationDefinitions.__updateInput,
                  ConfigurationDefinitions.__updateOutput,
                  getTypeConverter(),
                  Arrays.<Type> asList(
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

        public void doInvoke(InvocationContext invocationContext, StructValue inStruct, final AsyncHandle<MethodResult> asyncHandle) {
            StructValueExtractor extr = new StructValueExtractor(inStruct, ConfigurationDefinitions.__updateInput, getTypeConverter());
            String serviceId = (String)extr.valueForField("service_id");
            ConfigurationTypes.UpdateSpec config = (ConfigurationTypes.UpdateSpec)extr.valueForField("config");
            // Uses __updateOutput rather than the validate or get output, so each operation's
            // result is checked against its own definition.
            impl.update(serviceId, config, (AsyncContext) new AsyncContextImpl(getTypeConverter(), ConfigurationDefinitions.__updateOutput, invocationContext, asyncHandle, this));
        }
    }

    private class ForceUpdateApiMethod extends ApiMethodSkeleton {
        public ForceUpdateApiMethod() {
            // The wire name is snake_case force_update, while the provider method it calls is
            // forceUpdate.
            super(getIdentifier(),
                  "force_update",
                  ConfigurationDefinitions.__forceUpdateInput,
                  ConfigurationDefinitions.__forceUpdateOutput,
                  getTypeConverter(),
                  Arrays.<Type> asList(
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

        public void doInvoke(InvocationContext invocationContext, StructValue inStruct, final AsyncHandle<MethodResult> asyncHandle) {
            StructValueExtractor extr = new StructValueExtractor(inStruct, ConfigurationDefinitions.__forceUpdateInput, getTypeConverter());
            String serviceId = (String)extr.valueForField("service_id");
            ConfigurationTypes.UpdateSpec config = (ConfigurationTypes.UpdateSpec)extr.valueForField("config");
            impl.forceUpdate(serviceId, config, (AsyncContext) new AsyncContextImpl(getTypeConverter(), ConfigurationDefinitions.__forceUpdateOutput, invocationContext, asyncHandle, this));
        }
    }

 // The implementation object of type ConfigurationProvider
    private ConfigurationProvider impl;

    public ConfigurationApiInterface() {
        // The cast to Class selects the constructor that takes a class rather than the one that
        // takes a provider instance, since a bare null would match both.
        this((Class<? extends ConfigurationProvider>)null);
    }

    public ConfigurationApiInterface(Class<? extends ConfigurationProvider> implClass) {
        // Hands createImplInstance the requested class, the fallback class name
        // com.vmware.cis.component.service.impl.ConfigurationImpl, and the ConfigurationProvider
        // interface; the resulting instance goes to the main constructor.
        this(createImplInstance(implClass, "com.vmware.cis.component.service.impl.ConfigurationImpl", ConfigurationProvider.class));
    }

    public ConfigurationApiInterface(ConfigurationProvider impl) {
        super("com.vmware.cis.component.service.configuration");
        // A null provider fails here, before any operation is registered, instead of later inside
        // doInvoke.
        Validate.notNull(impl);
        // impl must be set before the operations are registered, because every doInvoke calls
        // methods on it.
        this.impl = impl;

        // Register the methods
        registerMethod(new GetApiMethod());
        registerMethod(new ValidateApiMethod());
        registerMethod(new UpdateApiMethod());
        registerMethod(new ForceUpdateApiMethod());
    }
}
