/*
 * Exposes a configuration provider as a vAPI interface with four operations: get, validate, update
 * and force_update. The constructor stores a ConfigurationSyncProvider and registers one
 * descriptor per operation under this interface's identifier. When a descriptor's doInvoke runs,
 * it reads typed parameters from the incoming StructValue using the operation's input definition.
 * It then calls the matching provider method synchronously with the invocation context and
 * converts the returned binding object with the output definition. The result goes to the async
 * handle, and a RuntimeException thrown inside the try block is instead turned into an error
 * result on the same handle.
 */
package com.vmware.cis.component.service;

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

import java.util.Arrays;

import org.apache.commons.lang.Validate;

/**
 * Synchronous proxy interface implementation for interface Configuration
 */
public class ConfigurationSyncApiInterface
        extends ApiInterfaceSkeleton {
    // Actual instance of the abstract interface
    private ConfigurationSyncProvider impl;

    // Method Descriptor for get
    private class GetApiMethod
            extends ApiMethodSkeleton {

        /**
         * Binds the operation name "get" to its input and output definitions and to the two
         * declared error types; getIdentifier and getTypeConverter are read from the enclosing
         * instance, so this must run after that instance's super constructor, as it does in the
         * registering constructor.
         */
        public GetApiMethod() {
            super(ConfigurationSyncApiInterface.this.getIdentifier(),
                      "get",
                      ConfigurationDefinitions.__getInput,
                      ConfigurationDefinitions.__getOutput,
                      ConfigurationSyncApiInterface.this.getTypeConverter(),
                      Arrays.<Type>asList(
                          new TypeReference<StructType>() {
                              // The error type is wrapped in a TypeReference so the
                              // StructDefinitions field is read only when resolve is called, not
                              // when the descriptor is constructed.
                              @Override public StructType resolve() {
                                  return com.vmware.vapi.std.errors.StructDefinitions.notFound;
                              }
                          },
                          new TypeReference<StructType>() {
                              @Override public StructType resolve() {
                                  return com.vmware.vapi.std.errors.StructDefinitions.internalServerError;
                              }
                          }
                      )
                      );
        }

        /**
         * Handles one get call, and it either sets a normal result or an error result on
         * asyncHandle whenever control reaches the try block.
         */
        @Override
        public void doInvoke(
                InvocationContext invocationContext,
                StructValue inStruct,
                AsyncHandle<MethodResult> asyncHandle) {
            // The extractor looks fields up by their wire names against __getInput, so
            // "service_id" and "resource_key" must match the names in that definition.
            StructValueExtractor extr =
                    new StructValueExtractor(inStruct,
                                             ConfigurationDefinitions.__getInput,
                                             ConfigurationSyncApiInterface.this.getTypeConverter());
            // Params
            String serviceId = (String)extr.valueForField("service_id");
            // Both casts run before the try block, so an exception from extraction or casting
            // leaves doInvoke instead of becoming an error result.
            String resourceKey = (String)extr.valueForField("resource_key");

            // Only RuntimeException is caught, which covers exceptions from the provider call and
            // from converting its return value.
            try {
                // The provider's Info return value is converted to a vAPI data value against
                // __getOutput and wrapped as a successful MethodResult.
                asyncHandle.setResult(
                    MethodResult.newResult(
                            ConfigurationSyncApiInterface.this.getTypeConverter().convertToVapi(
                                    impl.get(serviceId,
                                             resourceKey,
                                             invocationContext),
                                    ConfigurationDefinitions.__getOutput)));
            } catch (RuntimeException ex) {
                // toErrorValue, inherited from the skeleton, turns the exception into the error
                // data value carried by the result.
                asyncHandle.setResult(
                    MethodResult.newErrorResult(toErrorValue(ex)));
            }
        }
    }

    // Method Descriptor for validate
    private class ValidateApiMethod
            extends ApiMethodSkeleton {

        /**
         * Same shape as the get descriptor, but bound to "validate" and its own input and output
         * definitions.
         */
        public ValidateApiMethod() {
            super(ConfigurationSyncApiInterface.this.getIdentifier(),
                      "validate",
                      ConfigurationDefinitions.__validateInput,
                      ConfigurationDefinitions.__validateOutput,
                      ConfigurationSyncApiInterface.this.getTypeConverter(),
                      Arrays.<Type>asList(
                          new TypeReference<StructType>() {
                              @Override public StructType resolve() {
                                  return com.vmware.vapi.std.errors.StructDefinitions.notFound;
                              }
                          },
                          new TypeReference<StructType>() {
                              @Override public StructType resolve() {
                                  return com.vmware.vapi.std.errors.StructDefinitions.internalServerError;
                              }
                          }
                      )
                      );
        }

        @Override
        public void doInvoke(
                InvocationContext invocationContext,
                StructValue inStruct,
                AsyncHandle<MethodResult> asyncHandle) {
            // Extraction uses __validateInput, whose fields are "service_id" and "config".
            StructValueExtractor extr =
                    new StructValueExtractor(inStruct,
                                             ConfigurationDefinitions.__validateInput,
                                             ConfigurationSyncApiInterface.this.getTypeConverter());
            // Params
            String serviceId = (String)extr.valueForField("service_id");
            // The type converter turns the "config" field into an UpdateSpec binding object before
            // the provider sees it.
            ConfigurationTypes.UpdateSpec config = (ConfigurationTypes.UpdateSpec)extr.valueForField("config");

            try {
                // The provider's Response is converted against __validateOutput; validate shares
                // its parameter list and return type with update and force_update.
                asyncHandle.setResult(
                    MethodResult.newResult(
                            ConfigurationSyncApiInterface.this.getTypeConverter().convertToVapi(
                                    impl.validate(serviceId,
                                             config,
                                             invocationContext),
                                    ConfigurationDefinitions.__validateOutput)));
            } catch (RuntimeException ex) {
                asyncHandle.setResult(
                    MethodResult.newErrorResult(toErrorValue(ex)));
            }
        }
    }

    // Method Descriptor for update
    private class UpdateApiMethod
            extends ApiMethodSkeleton {

        /**
         * Descriptor for "update", with the same declared error types as the other three
         * operations.
         */
        public UpdateApiMethod() {
            super(ConfigurationSyncApiInterface.this.getIdentifier(),
                      "update",
                      ConfigurationDefinitions.__updateInput,
                      ConfigurationDefinitions.__updateOutput,
                      ConfigurationSyncApiInterface.this.getTypeConverter(),
                      Arrays.<Type>asList(
                          new TypeReference<StructType>() {
                              @Override public StructType resolve() {
                                  return com.vmware.vapi.std.errors.StructDefinitions.notFound;
                              }
                          },
                          new TypeReference<StructType>() {
                              @Override public StructType resolve() {
                                  return com.vmware.vapi.std.errors.StructDefinitions.internalServerError;
                              }
                          }
                      )
                      );
        }

        @Override
        public void doInvoke(
                InvocationContext invocationContext,
                StructValue inStruct,
                AsyncHandle<MethodResult> asyncHandle) {
            // Reads the same two fields as validate, but checks them against __updateInput.
            StructValueExtractor extr =
                    new StructValueExtractor(inStruct,
                                             ConfigurationDefinitions.__updateInput,
                                             ConfigurationSyncApiInterface.this.getTypeConverter());
            // Params
            String serviceId = (String)extr.valueForField("service_id");
            ConfigurationTypes.UpdateSpec config = (ConfigurationTypes.UpdateSpec)extr.valueForField("config");

            try {
                // Differs from the validate path only in calling impl.update and converting with
                // __updateOutput.
                asyncHandle.setResult(
                    MethodResult.newResult(
                            ConfigurationSyncApiInterface.this.getTypeConverter().convertToVapi(
                                    impl.update(serviceId,
                                             config,
                                             invocationContext),
                                    ConfigurationDefinitions.__updateOutput)));
            } catch (RuntimeException ex) {
                asyncHandle.setResult(
                    MethodResult.newErrorResult(toErrorValue(ex)));
            }
        }
    }

    // Method Descriptor for force_update
    private class ForceUpdateApiMethod
            extends ApiMethodSkeleton {

        /**
         * Descriptor for the wire name "force_update", which maps to the provider's forceUpdate
         * method.
         */
        public ForceUpdateApiMethod() {
            super(ConfigurationSyncApiInterface.this.getIdentifier(),
                      "force_update",
                      ConfigurationDefinitions.__forceUpdateInput,
                      ConfigurationDefinitions.__forceUpdateOutput,
                      ConfigurationSyncApiInterface.this.getTypeConverter(),
                      Arrays.<Type>asList(
                          new TypeReference<StructType>() {
                              @Override public StructType resolve() {
                                  return com.vmware.vapi.std.errors.StructDefinitions.notFound;
                              }
                          },
                          new TypeReference<StructType>() {
                              @Override public StructType resolve() {
                                  return com.vmware.vapi.std.errors.StructDefinitions.internalServerError;
                              }
                          }
                      )
                      );
        }

        @Override
        public void doInvoke(
                InvocationContext invocationContext,
                StructValue inStruct,
                AsyncHandle<MethodResult> asyncHandle) {
            // Extraction is checked against __forceUpdateInput.
            StructValueExtractor extr =
                    new StructValueExtractor(inStruct,
                                             ConfigurationDefinitions.__forceUpdateInput,
                                             ConfigurationSyncApiInterface.this.getTypeConverter());
            // Params
            String serviceId = (String)extr.valueForField("service_id");
            ConfigurationTypes.UpdateSpec config = (ConfigurationTypes.UpdateSpec)extr.valueForField("config");

            try {
                // Calls impl.forceUpdate and converts its Response with __forceUpdateOutput.
                asyncHandle.setResult(
                    MethodResult.newResult(
                            ConfigurationSyncApiInterface.this.getTypeConverter().convertToVapi(
                                    impl.forceUpdate(serviceId,
                                             config,
                                             invocationContext),
                                    ConfigurationDefinitions.__forceUpdateOutput)));
            } catch (RuntimeException ex) {
                // Provider failures on this path are reported the same way as on the other three
                // operations.
                asyncHandle.setResult(
                    MethodResult.newErrorResult(toErrorValue(ex)));
            }
        }
    }

    /**
     * Create a Synchronous proxy interface which use the default framework provided
     * implementation of the interface.
     */
    @SuppressWarnings("unchecked")
    public ConfigurationSyncApiInterface() {
        // The cast makes a bare null pick the Class overload, because null would otherwise match
        // both the Class and the provider-object constructors and the call would not compile.
        this((Class<ConfigurationSyncProvider>)null);
    }

    /**
     * Create a Synchronous proxy interface which use a provided implementation
     * of the interface.
     *
     * @param implClass Custom implementation to wrap with this proxy interface.
     */
    public ConfigurationSyncApiInterface(Class<? extends ConfigurationSyncProvider> implClass) {
        // Whatever createImplInstance returns is null-checked
        // by the constructor it delegates to.
        this(createImplInstance(
                implClass, "com.vmware.cis.component.service.impl.ConfigurationImpl", ConfigurationSyncProvider.class));
    }

    /**
     * Create a Synchronous proxy interface with a provided implementation of
     * the interface.
     *
     * @param impl Custom implementation to wrap with this proxy interface.
     */
    public ConfigurationSyncApiInterface(ConfigurationSyncProvider impl) {
        // This identifier is the value each descriptor later reads through getIdentifier.
        super("com.vmware.cis.component.service.configuration");
        // A null provider is rejected here with IllegalArgumentException from Validate, so each
        // descriptor can call impl without a null check.
        Validate.notNull(impl);
        // impl is assigned before any descriptor is registered, so it is in place before any
        // doInvoke can use it.
        this.impl = impl;
        // Each descriptor is created here, after super has run, because its constructor reads the
        // identifier and type converter from this instance.
        registerMethod(new GetApiMethod());
        registerMethod(new ValidateApiMethod());
        registerMethod(new UpdateApiMethod());
        registerMethod(new ForceUpdateApiMethod());
    }

}
