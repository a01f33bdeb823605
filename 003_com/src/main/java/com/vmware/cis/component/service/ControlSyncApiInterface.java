/*
 * Exposes a synchronous service-control provider as four remote operations: start, stop, restart
 * and get, each addressed by a service id. The last constructor checks and stores the provider,
 * then registers one method skeleton per operation with the base interface. When a skeleton is
 * invoked, it reads the "service_id" field from the incoming structure and calls the matching
 * provider method on the calling thread. It then completes the async handle with either a result
 * or an error value. The three action operations answer with a void value, while get converts the
 * provider's Info into a data value using the output type from ControlDefinitions.
 */
package com.vmware.cis.component.service;

import com.vmware.vapi.internal.bindings.StructValueExtractor;

import org.apache.commons.lang.Validate;

/**
 * Server-side skeleton for 'com.vmware.cis.component.service.control' <p>
 *
 * Dispatches incoming calls to a {@link ControlSyncProvider}.
 */
public class ControlSyncApiInterface extends com.vmware.vapi.internal.bindings.ApiInterfaceSkeleton {
    /**
     * Provider that every skeleton below delegates to. It is assigned once, in the last
     * constructor after a non-null check, and read anew on each invocation rather than captured
     * when a skeleton is built.
     */
    private com.vmware.cis.component.service.ControlSyncProvider impl;

    /**
     * Describes the "start" operation to the base skeleton: its name, its input and output types
     * from ControlDefinitions, and the error structures it may report.
     */
    private class StartApiMethod extends com.vmware.vapi.internal.bindings.ApiMethodSkeleton {
        public StartApiMethod() {
            // The operation is registered under the outer interface's identifier. The same
            // converter is reused by doInvoke, so argument extraction and result conversion follow
            // the same Java-to-data mapping.
            super(ControlSyncApiInterface.this.getIdentifier(),
                  "start",
                  ControlDefinitions.__startInput,
                  ControlDefinitions.__startOutput,
                  ControlSyncApiInterface.this.getTypeConverter(),
                  java.util.Arrays.asList(
                          new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>() {
                              @Override
                              public com.vmware.vapi.bindings.type.StructType resolve() {
                                  // The error types are wrapped in TypeReferences, so each
                                  // StructType is fetched when resolve is called rather than when
                                  // this skeleton is built; this list holds notFound, timedOut,
                                  // invalidElementConfiguration and internalServerError.
                                  return com.vmware.vapi.std.errors.StructDefinitions.notFound;
                              }
                          }
                          ,
                          new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>() {
                              @Override
                              public com.vmware.vapi.bindings.type.StructType resolve() {
                                  return com.vmware.vapi.std.errors.StructDefinitions.timedOut;
                              }
                          }
                          ,
                          new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>() {
                              @Override
                              public com.vmware.vapi.bindings.type.StructType resolve() {
                                  return com.vmware.vapi.std.errors.StructDefinitions.invalidElementConfiguration;
                              }
                          }
                          ,
                          new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>() {
                              @Override
                              public com.vmware.vapi.bindings.type.StructType resolve() {
                                  return com.vmware.vapi.std.errors.StructDefinitions.internalServerError;
                              }
                          }
                    ));
        }

        /**
         * Completes the handle before returning, so the base skeleton sees a finished result as
         * soon as this call ends.
         */
        @Override
        public void doInvoke(
                com.vmware.vapi.bindings.server.InvocationContext invocationContext,
                com.vmware.vapi.data.StructValue inStruct,
                com.vmware.vapi.core.AsyncHandle<com.vmware.vapi.core.MethodResult> asyncHandle) {
            // The extractor reads inStruct according to __startInput, so the field names used
            // below must match that input definition.
            StructValueExtractor  extr = new StructValueExtractor(inStruct, ControlDefinitions.__startInput, ControlSyncApiInterface.this.getTypeConverter());
            // The extraction and the cast sit before the try block, so an exception raised here is
            // not turned into an error result by this method.
            String serviceId = (String) extr.valueForField("service_id");
            try {
                // The provider runs on the current thread; any RuntimeException it throws is
                // caught below and reported as the operation's error.
                ControlSyncApiInterface.this.impl.start(
                        serviceId
                        , invocationContext);
                // Success carries the shared void value because the provider's start returns
                // nothing to send back.
                asyncHandle.setResult(com.vmware.vapi.core.MethodResult.newResult(
                        com.vmware.vapi.data.VoidValue.getInstance()));
            } catch (java.lang.RuntimeException ex) {
                // toErrorValue, inherited from the base skeleton, turns the exception into an
                // error data value. Only RuntimeException is caught, so an Error thrown by the
                // provider propagates out of doInvoke with the handle unset.
                asyncHandle.setResult(com.vmware.vapi.core.MethodResult.newErrorResult(
                        this.toErrorValue(ex)));
            }
        }
    }
    /**
     * Same shape as the start skeleton, but bound to the name "stop", the stop input and output
     * types and the provider's stop method, with the same four declared error structures.
     */
    private class StopApiMethod extends com.vmware.vapi.internal.bindings.ApiMethodSkeleton {
        public StopApiMethod() {
            super(ControlSyncApiInterface.this.getIdentifier(),
                  "stop",
                  ControlDefinitions.__stopInput,
                  ControlDefinitions.__stopOutput,
                  ControlSyncApiInterface.this.getTypeConverter(),
                  java.util.Arrays.asList(
                          new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>() {
                              @Override
                              public com.vmware.vapi.bindings.type.StructType resolve() {
                                  return com.vmware.vapi.std.errors.StructDefinitions.notFound;
                              }
                          }
                          ,
                          new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>() {
                              @Override
                              public com.vmware.vapi.bindings.type.StructType resolve() {
                                  return com.vmware.vapi.std.errors.StructDefinitions.timedOut;
                              }
                          }
                          ,
                          new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>() {
                              @Override
                              public com.vmware.vapi.bindings.type.StructType resolve() {
                                  return com.vmware.vapi.std.errors.StructDefinitions.invalidElementConfiguration;
                              }
                          }
                          ,
                          new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>() {
                              @Override
                              public com.vmware.vapi.bindings.type.StructType resolve() {
                                  return com.vmware.vapi.std.errors.StructDefinitions.internalServerError;
                              }
                          }
                    ));
        }

        @Override
        public void doInvoke(
                com.vmware.vapi.bindings.server.InvocationContext invocationContext,
                com.vmware.vapi.data.StructValue inStruct,
                com.vmware.vapi.core.AsyncHandle<com.vmware.vapi.core.MethodResult> asyncHandle) {
            // Uses __stopInput, whose input field is read under the same "service_id" name as for
            // start.
            StructValueExtractor  extr = new StructValueExtractor(inStruct, ControlDefinitions.__stopInput, ControlSyncApiInterface.this.getTypeConverter());
            String serviceId = (String) extr.valueForField("service_id");
            try {
                // As with start, the handle gets a void value on return and an error value on a
                // RuntimeException.
                ControlSyncApiInterface.this.impl.stop(
                        serviceId
                        , invocationContext);
                asyncHandle.setResult(com.vmware.vapi.core.MethodResult.newResult(
                        com.vmware.vapi.data.VoidValue.getInstance()));
            } catch (java.lang.RuntimeException ex) {
                asyncHandle.setResult(com.vmware.vapi.core.MethodResult.newErrorResult(
                        this.toErrorValue(ex)));
            }
        }
    }
    /**
     * Skeleton for "restart", again identical in flow to start apart from the operation name, the
     * types and the provider method it calls.
     */
    private class RestartApiMethod extends com.vmware.vapi.internal.bindings.ApiMethodSkeleton {
        public RestartApiMethod() {
            super(ControlSyncApiInterface.this.getIdentifier(),
                  "restart",
                  ControlDefinitions.__restartInput,
                  ControlDefinitions.__restartOutput,
                  ControlSyncApiInterface.this.getTypeConverter(),
                  java.util.Arrays.asList(
                          new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>() {
                              @Override
                              public com.vmware.vapi.bindings.type.StructType resolve() {
                                  return com.vmware.vapi.std.errors.StructDefinitions.notFound;
                              }
                          }
                          ,
                          new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>() {
                              @Override
                              public com.vmware.vapi.bindings.type.StructType resolve() {
                                  return com.vmware.vapi.std.errors.StructDefinitions.timedOut;
                              }
                          }
                          ,
                          new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>() {
                              @Override
                              public com.vmware.vapi.bindings.type.StructType resolve() {
                                  return com.vmware.vapi.std.errors.StructDefinitions.invalidElementConfiguration;
                              }
                          }
                          ,
                          new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>() {
                              @Override
                              public com.vmware.vapi.bindings.type.StructType resolve() {
                                  return com.vmware.vapi.std.errors.StructDefinitions.internalServerError;
                              }
                          }
                    ));
        }

        @Override
        public void doInvoke(
                com.vmware.vapi.bindings.server.InvocationContext invocationContext,
                com.vmware.vapi.data.StructValue inStruct,
                com.vmware.vapi.core.AsyncHandle<com.vmware.vapi.core.MethodResult> asyncHandle) {
            // Reads the service id according to __restartInput.
            StructValueExtractor  extr = new StructValueExtractor(inStruct, ControlDefinitions.__restartInput, ControlSyncApiInterface.this.getTypeConverter());
            String serviceId = (String) extr.valueForField("service_id");
            try {
                ControlSyncApiInterface.this.impl.restart(
                        serviceId
                        , invocationContext);
                asyncHandle.setResult(com.vmware.vapi.core.MethodResult.newResult(
                        com.vmware.vapi.data.VoidValue.getInstance()));
            } catch (java.lang.RuntimeException ex) {
                asyncHandle.setResult(com.vmware.vapi.core.MethodResult.newErrorResult(
                        this.toErrorValue(ex)));
            }
        }
    }
    /**
     * Skeleton for "get". Unlike the three action operations, it returns the provider's result,
     * converted with __getOutput, instead of a void value.
     */
    private class GetApiMethod extends com.vmware.vapi.internal.bindings.ApiMethodSkeleton {
        public GetApiMethod() {
            super(ControlSyncApiInterface.this.getIdentifier(),
                  "get",
                  ControlDefinitions.__getInput,
                  ControlDefinitions.__getOutput,
                  ControlSyncApiInterface.this.getTypeConverter(),
                  java.util.Arrays.asList(
                          new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>() {
                              @Override
                              public com.vmware.vapi.bindings.type.StructType resolve() {
                                  return com.vmware.vapi.std.errors.StructDefinitions.notFound;
                              }
                          }
                          ,
                          new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>() {
                              @Override
                              public com.vmware.vapi.bindings.type.StructType resolve() {
                                  return com.vmware.vapi.std.errors.StructDefinitions.timedOut;
                              }
                          }
                          ,
                          new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>() {
                              @Override
                              public com.vmware.vapi.bindings.type.StructType resolve() {
                                  return com.vmware.vapi.std.errors.StructDefinitions.invalidElementConfiguration;
                              }
                          }
                          ,
                          new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>() {
                              @Override
                              public com.vmware.vapi.bindings.type.StructType resolve() {
                                  return com.vmware.vapi.std.errors.StructDefinitions.internalServerError;
                              }
                          }
                    ));
        }

        @Override
        public void doInvoke(
                com.vmware.vapi.bindings.server.InvocationContext invocationContext,
                com.vmware.vapi.data.StructValue inStruct,
                com.vmware.vapi.core.AsyncHandle<com.vmware.vapi.core.MethodResult> asyncHandle) {
            StructValueExtractor  extr = new StructValueExtractor(inStruct, ControlDefinitions.__getInput, ControlSyncApiInterface.this.getTypeConverter());
            String serviceId = (String) extr.valueForField("service_id");
            try {
                // Both the provider call and the conversion of its Info into a data value with
                // __getOutput run inside the try. A RuntimeException from either one becomes an
                // error result rather than escaping doInvoke.
                asyncHandle.setResult(com.vmware.vapi.core.MethodResult.newResult(
                        ControlSyncApiInterface.this.getTypeConverter().convertToVapi(
                                ControlSyncApiInterface.this.impl.get(
                                        serviceId
                                        , invocationContext),
                                        ControlDefinitions.__getOutput)));
            } catch (java.lang.RuntimeException ex) {
                asyncHandle.setResult(com.vmware.vapi.core.MethodResult.newErrorResult(
                        this.toErrorValue(ex)));
            }
        }
    }

    /**
     * Construct an interface using a default implementation.
     */
    public ControlSyncApiInterface() {
        // The cast picks the Class overload; a bare null would match both the Class and the
        // ControlSyncProvider constructors and would not compile.
        this((Class<? extends ControlSyncProvider>) null);
    }

    /**
     * Construct an interface with a custom implementation passed via a class which
     * extends {@link com.vmware.cis.component.service.ControlSyncProvider}.
     * An instance of that class will be created using the default constructor.
     *
     * @param implClass Implementation class
     */
    public ControlSyncApiInterface(Class<? extends ControlSyncProvider> implClass) {
        // createImplInstance is given the supplied class (null when reached from the no-argument
        // constructor), a fallback class name and the expected provider type. Whatever it returns
        // is passed to the last constructor, where it is checked for null.
        this(createImplInstance(
                implClass,
                "com.vmware.cis.component.service.impl.ControlImpl",
                ControlSyncProvider.class));
    }

    /**
     * Constructs an interface with the given implementation.
     *
     * @param impl Implementation instance
     */
    public ControlSyncApiInterface(ControlSyncProvider impl) {
        // The base class is keyed by this service name; the skeleton constructors below read it
        // back through getIdentifier.
        super("com.vmware.cis.component.service.control");
        // Validate.notNull throws IllegalArgumentException for a null provider, so no skeleton is
        // registered without one.
        Validate.notNull(impl);
        this.impl = impl;
        // Registration follows the impl assignment. Each skeleton dereferences impl only inside
        // doInvoke, when it is invoked.
        this.registerMethod(new StartApiMethod());
        this.registerMethod(new StopApiMethod());
        this.registerMethod(new RestartApiMethod());
        this.registerMethod(new GetApiMethod());
    }
}
