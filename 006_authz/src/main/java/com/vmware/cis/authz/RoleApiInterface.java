/*
 * Exposes a role service as a vAPI interface by adapting each incoming call to a RoleProvider. The
 * constructors settle on one provider instance, then register five method objects, one each for
 * create, get, update, delete and list. When a method is invoked, its doInvoke reads the named
 * parameters from the input StructValue using the matching input type in RoleDefinitions. It then
 * calls the provider method of the same name, passing an AsyncContextImpl that wraps the caller's
 * result handle, so the provider reports its result or error through that context. Each method
 * object also declares the standard error structures it may report.
 */
package com.vmware.cis.authz;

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
import java.util.List;

import org.apache.commons.lang.Validate;

/**
 * APIs for managing Roles.
 */
public class RoleApiInterface extends ApiInterfaceSkeleton {

    /**
     * Implementation of the provider interface
     */
    private RoleProvider impl;

    /**
     * Implementation of the api method: 'create'.
     *
     */
    private class CreateApiMethod extends ApiMethodSkeleton {

        /**
         * Reads the interface identifier and type converter from the enclosing instance, so these
         * method objects can only be built after the enclosing constructor has called super. The
         * list passed last names the standard errors 'create' may report: already exists, invalid
         * argument and unauthorized.
         */
        public CreateApiMethod() {
            super(RoleApiInterface.this.getIdentifier(),  // interface identfier
                  "create",  // method name
                  RoleDefinitions.__createInput,  // input definition
                  RoleDefinitions.__createOutput,  // output definition
                  RoleApiInterface.this.getTypeConverter(),  // type converter
                  Arrays.asList(new Type[] {
                                new TypeReference<StructType>() {
                                    @Override
                                    public StructType resolve() {
                                        // Each resolve returns the shared error definition when it
                                        // is called rather than when the list is built.
                                        return com.vmware.vapi.std.errors.StructDefinitions.alreadyExists;
                                    }
                                },

                                new TypeReference<StructType>() {
                                    @Override
                                    public StructType resolve() {
                                        return com.vmware.vapi.std.errors.StructDefinitions.invalidArgument;
                                    }
                                },

                                new TypeReference<StructType>() {
                                    @Override
                                    public StructType resolve() {
                                        return com.vmware.vapi.std.errors.StructDefinitions.unauthorized;
                                    }
                                }
                                }));
        }

        /**
         * Runs once per call. The input struct is read with __createInput, the same type this
         * method was registered with, and its single parameter is handed to the provider. The
         * method returns when the provider call returns. The outcome reaches the caller through
         * the handle wrapped in the AsyncContextImpl, which uses __createOutput to convert the
         * provider's String role ID.
         */
        @Override
        public void doInvoke(
                InvocationContext ctx,
                StructValue inputValue,
                AsyncHandle<MethodResult> handle) {
            // Extract method parameters
            StructValueExtractor extractor =
                new StructValueExtractor(
                    inputValue,
                    RoleDefinitions.__createInput,
                    RoleApiInterface.this.getTypeConverter());
            // The key must match the field name in __createInput. The value is typed by
            // RoleDefinitions.createSpec, whose bound class is RoleTypes.CreateSpec, so the cast
            // matches input of that type.
            RoleTypes.CreateSpec create_specParam = (RoleTypes.CreateSpec) extractor.valueForField("create_spec");
            // Invoke method on the provider instance
            RoleApiInterface.this.impl.create(
                    create_specParam,
                    ((AsyncContext <String>)
                     new AsyncContextImpl <String>(
                        RoleApiInterface.this.getTypeConverter(),
                        RoleDefinitions.__createOutput,
                        ctx,
                        handle,
                        this)));
        }
    }

    /**
     * Implementation of the api method: 'get'.
     *
     */
    private class GetApiMethod extends ApiMethodSkeleton {

        /**
         * Declares only not found and unauthorized as errors for 'get'.
         */
        public GetApiMethod() {
            super(RoleApiInterface.this.getIdentifier(),  // interface identfier
                  "get",  // method name
                  RoleDefinitions.__getInput,  // input definition
                  RoleDefinitions.__getOutput,  // output definition
                  RoleApiInterface.this.getTypeConverter(),  // type converter
                  Arrays.asList(new Type[] {
                                new TypeReference<StructType>() {
                                    @Override
                                    public StructType resolve() {
                                        return com.vmware.vapi.std.errors.StructDefinitions.notFound;
                                    }
                                },

                                new TypeReference<StructType>() {
                                    @Override
                                    public StructType resolve() {
                                        return com.vmware.vapi.std.errors.StructDefinitions.unauthorized;
                                    }
                                }
                                }));
        }

        /**
         * Same flow as create, but with an id in and a RoleTypes.Info out. __getOutput resolves to
         * RoleDefinitions.info, whose bound class is RoleTypes.Info, matching the context's type
         * parameter.
         */
        @Override
        public void doInvoke(
                InvocationContext ctx,
                StructValue inputValue,
                AsyncHandle<MethodResult> handle) {
            // Extract method parameters
            StructValueExtractor extractor =
                new StructValueExtractor(
                    inputValue,
                    RoleDefinitions.__getInput,
                    RoleApiInterface.this.getTypeConverter());
            // The role ID is declared as an IdType in __getInput and is passed to the provider as
            // a String.
            String idParam = (String) extractor.valueForField("id");
            // Invoke method on the provider instance
            RoleApiInterface.this.impl.get(
                    idParam,
                    ((AsyncContext <RoleTypes.Info>)
                     new AsyncContextImpl <RoleTypes.Info>(
                        RoleApiInterface.this.getTypeConverter(),
                        RoleDefinitions.__getOutput,
                        ctx,
                        handle,
                        this)));
        }
    }

    /**
     * Implementation of the api method: 'update'.
     *
     */
    private class UpdateApiMethod extends ApiMethodSkeleton {

        /**
         * 'update' declares the widest error set of the five methods: not found, invalid argument,
         * unsupported, already exists and unauthorized.
         */
        public UpdateApiMethod() {
            super(RoleApiInterface.this.getIdentifier(),  // interface identfier
                  "update",  // method name
                  RoleDefinitions.__updateInput,  // input definition
                  RoleDefinitions.__updateOutput,  // output definition
                  RoleApiInterface.this.getTypeConverter(),  // type converter
                  Arrays.asList(new Type[] {
                                new TypeReference<StructType>() {
                                    @Override
                                    public StructType resolve() {
                                        return com.vmware.vapi.std.errors.StructDefinitions.notFound;
                                    }
                                },

                                new TypeReference<StructType>() {
                                    @Override
                                    public StructType resolve() {
                                        return com.vmware.vapi.std.errors.StructDefinitions.invalidArgument;
                                    }
                                },

                                new TypeReference<StructType>() {
                                    @Override
                                    public StructType resolve() {
                                        return com.vmware.vapi.std.errors.StructDefinitions.unsupported;
                                    }
                                },

                                new TypeReference<StructType>() {
                                    @Override
                                    public StructType resolve() {
                                        return com.vmware.vapi.std.errors.StructDefinitions.alreadyExists;
                                    }
                                },

                                new TypeReference<StructType>() {
                                    @Override
                                    public StructType resolve() {
                                        return com.vmware.vapi.std.errors.StructDefinitions.unauthorized;
                                    }
                                }
                                }));
        }

        /**
         * Both parameters are read from one extractor before the provider is called. The result
         * type is Void because __updateOutput is a VoidType, so the provider only signals
         * completion or an error.
         */
        @Override
        public void doInvoke(
                InvocationContext ctx,
                StructValue inputValue,
                AsyncHandle<MethodResult> handle) {
            // Extract method parameters
            StructValueExtractor extractor =
                new StructValueExtractor(
                    inputValue,
                    RoleDefinitions.__updateInput,
                    RoleApiInterface.this.getTypeConverter());
            String idParam = (String) extractor.valueForField("id");
            // Every UpdateSpec field is optional in RoleDefinitions.updateSpec, so the provider
            // may receive a spec in which any of name, description and the privilege list is
            // absent.
            RoleTypes.UpdateSpec update_specParam = (RoleTypes.UpdateSpec) extractor.valueForField("update_spec");
            // Invoke method on the provider instance
            RoleApiInterface.this.impl.update(
                    idParam,
                    update_specParam,
                    ((AsyncContext <Void>)
                     new AsyncContextImpl <Void>(
                        RoleApiInterface.this.getTypeConverter(),
                        RoleDefinitions.__updateOutput,
                        ctx,
                        handle,
                        this)));
        }
    }

    /**
     * Implementation of the api method: 'delete'.
     *
     */
    private class DeleteApiMethod extends ApiMethodSkeleton {

        /**
         * Declares not found, unsupported and unauthorized for 'delete'.
         */
        public DeleteApiMethod() {
            super(RoleApiInterface.this.getIdentifier(),  // interface identfier
                  "delete",  // method name
                  RoleDefinitions.__deleteInput,  // input definition
                  RoleDefinitions.__deleteOutput,  // output definition
                  RoleApiInterface.this.getTypeConverter(),  // type converter
                  Arrays.asList(new Type[] {
                                new TypeReference<StructType>() {
                                    @Override
                                    public StructType resolve() {
                                        return com.vmware.vapi.std.errors.StructDefinitions.notFound;
                                    }
                                },

                                new TypeReference<StructType>() {
                                    @Override
                                    public StructType resolve() {
                                        return com.vmware.vapi.std.errors.StructDefinitions.unsupported;
                                    }
                                },

                                new TypeReference<StructType>() {
                                    @Override
                                    public StructType resolve() {
                                        return com.vmware.vapi.std.errors.StructDefinitions.unauthorized;
                                    }
                                }
                                }));
        }

        /**
         * Takes only the role ID and, like update, completes with Void via __deleteOutput.
         */
        @Override
        public void doInvoke(
                InvocationContext ctx,
                StructValue inputValue,
                AsyncHandle<MethodResult> handle) {
            // Extract method parameters
            StructValueExtractor extractor =
                new StructValueExtractor(
                    inputValue,
                    RoleDefinitions.__deleteInput,
                    RoleApiInterface.this.getTypeConverter());
            String idParam = (String) extractor.valueForField("id");
            // Invoke method on the provider instance
            RoleApiInterface.this.impl.delete(
                    idParam,
                    ((AsyncContext <Void>)
                     new AsyncContextImpl <Void>(
                        RoleApiInterface.this.getTypeConverter(),
                        RoleDefinitions.__deleteOutput,
                        ctx,
                        handle,
                        this)));
        }
    }

    /**
     * Implementation of the api method: 'list'.
     *
     */
    private class ListApiMethod extends ApiMethodSkeleton {

        /**
         * 'list' declares only unauthorized as an error.
         */
        public ListApiMethod() {
            super(RoleApiInterface.this.getIdentifier(),  // interface identfier
                  "list",  // method name
                  RoleDefinitions.__listInput,  // input definition
                  RoleDefinitions.__listOutput,  // output definition
                  RoleApiInterface.this.getTypeConverter(),  // type converter
                  Arrays.asList(new Type[] {
                                new TypeReference<StructType>() {
                                    @Override
                                    public StructType resolve() {
                                        return com.vmware.vapi.std.errors.StructDefinitions.unauthorized;
                                    }
                                }
                                }));
        }

        /**
         * __listInput has no fields, so no parameter is read and the provider receives only the
         * context. Its List<String> result is converted with __listOutput, a list of role IDs.
         */
        @Override
        public void doInvoke(
                InvocationContext ctx,
                StructValue inputValue,
                AsyncHandle<MethodResult> handle) {
            // Extract method parameters
            StructValueExtractor extractor =
                new StructValueExtractor(
                    inputValue,
                    RoleDefinitions.__listInput,
                    RoleApiInterface.this.getTypeConverter());
            // Invoke method on the provider instance
            RoleApiInterface.this.impl.list(
                    ((AsyncContext <List<String>>)
                     new AsyncContextImpl <List<String>>(
                        RoleApiInterface.this.getTypeConverter(),
                        RoleDefinitions.__listOutput,
                        ctx,
                        handle,
                        this)));
        }
    }

    /**
     * Create an instance of the provider implementation and instantiate the
     * api interface
     */
    public RoleApiInterface() {
        // The cast selects the Class overload. A bare null would match both the Class and the
        // RoleProvider constructors and would not compile.
        this((Class<? extends RoleProvider>) null);
    }

    /**
     * Instantiate the api interface instance with the specified provider
     * implementation
     *
     * @param implClass Provider implementation class
     */
    public RoleApiInterface(Class<? extends RoleProvider> implClass) {
        // createImplInstance receives the requested class, a fallback class name and the interface
        // the result must implement. Its result goes to the RoleProvider instance
        // constructor below.
        this(createImplInstance(implClass, "com.vmware.cis.authz.impl.RoleImpl", RoleProvider.class));
    }

    /**
     * Instantiate the api interface instance with the specified provider
     * instance
     *
     * @param impl Provider instance implementation
     */
    public RoleApiInterface(
            RoleProvider impl) {
        // The base class is given the interface identifier first. The method objects made below
        // read it back through getIdentifier(), along with getTypeConverter(), so this call must
        // come before any registration.
        super("com.vmware.cis.authz.role");
        // Validate.notNull throws IllegalArgumentException for a null provider, so the interface
        // is never built without one. The method objects read impl through the enclosing instance
        // each time they are invoked.
        Validate.notNull(impl);
        this.impl = impl;

        // Register methods
        registerMethod(new CreateApiMethod());
        // Each registration adds one method object, named by the string its constructor passes to
        // the base class.
        registerMethod(new GetApiMethod());
        registerMethod(new UpdateApiMethod());
        registerMethod(new DeleteApiMethod());
        registerMethod(new ListApiMethod());
    }
}
