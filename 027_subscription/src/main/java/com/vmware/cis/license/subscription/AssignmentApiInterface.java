/*
 * Serves the server side of the assignment service by binding its three operations, get, update
 * and delete, to an AssignmentProvider. The constructors chain down to the two-argument one, which
 * stores the provider and registers one method object per operation. Each method object declares
 * its input and output types from AssignmentDefinitions, the standard error structs it may report,
 * and whether it runs as a task. When a call arrives, its doInvoke hands the provider a context
 * built around the invocation and the async handle, and the provider answers through that context
 * rather than by returning a value. get runs directly, while update and delete are task-only and
 * get a task context tied to the inherited task manager.
 */
package com.vmware.cis.license.subscription;

import com.vmware.vapi.bindings.server.AsyncContext;
import com.vmware.vapi.bindings.server.InvocationContext;
import com.vmware.vapi.bindings.type.StructType;
import com.vmware.vapi.bindings.type.Type;
import com.vmware.vapi.bindings.type.TypeReference;
import com.vmware.vapi.core.AsyncHandle;
import com.vmware.vapi.core.MethodDefinition;
import com.vmware.vapi.core.MethodResult;
import com.vmware.vapi.data.StructValue;
import com.vmware.vapi.internal.bindings.ApiMethodSkeleton;
import com.vmware.vapi.internal.bindings.StructValueExtractor;
import com.vmware.vapi.internal.bindings.TypeConverter;
import com.vmware.vapi.internal.bindings.TypeConverterImpl;
import com.vmware.vapi.internal.bindings.server.impl.AsyncContextImpl;
import com.vmware.vapi.internal.util.Validate;
import com.vmware.vapi.task.bindings.server.AsyncTaskContext;
import com.vmware.vapi.task.internal.bindings.server.TaskApiInterfaceSkeleton;
import com.vmware.vapi.task.internal.bindings.server.impl.AsyncTaskContextImpl;

import java.util.Arrays;

public class AssignmentApiInterface
        extends
            TaskApiInterfaceSkeleton {

    /**
     * Set once in the four-argument constructor; all three method objects call through it, so
     * every operation goes to the same provider instance.
     */
    private AssignmentProvider impl;

    /**
     * Describes the "get" operation: an empty input struct, output resolving to the info struct,
     * four possible error structs, and TaskSupport.NONE so it is never run as a task.
     */
    private class GetApiMethod extends ApiMethodSkeleton {
        public GetApiMethod() {
            // The error entries are TypeReferences, so each standard error struct is looked up
            // when resolve is called rather than when this object is built.
            super(AssignmentApiInterface.this.getIdentifier(),
                   "get",
                   AssignmentDefinitions.__getInput,
                   AssignmentDefinitions.__getOutput,
                   AssignmentApiInterface.this.getTypeConverter(),
                   Arrays.asList(new Type[] {
                           new TypeReference<StructType>() {
                            @Override
                            public StructType resolve() {
                               return com.vmware.vapi.std.errors.StructDefinitions.error; };
                            },
                           new TypeReference<StructType>() {
                            @Override
                            public StructType resolve() {
                               return com.vmware.vapi.std.errors.StructDefinitions.notFound; };
                            },
                           new TypeReference<StructType>() {
                            @Override
                            public StructType resolve() {
                               return com.vmware.vapi.std.errors.StructDefinitions.unauthenticated; };
                            },
                           new TypeReference<StructType>() {
                            @Override
                            public StructType resolve() {
                               return com.vmware.vapi.std.errors.StructDefinitions.unauthorized; };
                            }
                   }),
                   MethodDefinition.TaskSupport.NONE);
        }

        /**
         * get has no parameters, so inStruct is not read; the context carries the converter,
         * __getOutput and asyncHandle, which is how the provider's Info or error reaches the
         * caller.
         */
        @SuppressWarnings("unchecked")
        public void doInvoke(InvocationContext invocationContext,
                StructValue inStruct,
                AsyncHandle<MethodResult> asyncHandle) {
            AssignmentApiInterface.this.impl.get(
                    (AsyncContext<AssignmentTypes.Info>)
                        new AsyncContextImpl<AssignmentTypes.Info>(AssignmentApiInterface.this.getTypeConverter(),
                                AssignmentDefinitions.__getOutput, invocationContext, asyncHandle,
                                 this));
        }
    }

    /**
     * The only operation with an input field; its error list swaps notFound for invalidArgument,
     * and TASK_ONLY means it is only started as a task.
     */
    private class UpdateApiMethod extends ApiMethodSkeleton {
        public UpdateApiMethod() {
            super(AssignmentApiInterface.this.getIdentifier(),
                   "update",
                   AssignmentDefinitions.__updateInput,
                   AssignmentDefinitions.__updateOutput,
                   AssignmentApiInterface.this.getTypeConverter(),
                   Arrays.asList(new Type[] {
                           new TypeReference<StructType>() {
                            @Override
                            public StructType resolve() {
                               return com.vmware.vapi.std.errors.StructDefinitions.error; };
                            },
                           new TypeReference<StructType>() {
                            @Override
                            public StructType resolve() {
                               return com.vmware.vapi.std.errors.StructDefinitions.invalidArgument; };
                            },
                           new TypeReference<StructType>() {
                            @Override
                            public StructType resolve() {
                               return com.vmware.vapi.std.errors.StructDefinitions.unauthenticated; };
                            },
                           new TypeReference<StructType>() {
                            @Override
                            public StructType resolve() {
                               return com.vmware.vapi.std.errors.StructDefinitions.unauthorized; };
                            }
                   }),
                    MethodDefinition.TaskSupport.TASK_ONLY);
        }

        @SuppressWarnings("unchecked")
        public void doInvoke(InvocationContext invocationContext,
                StructValue inStruct,
                AsyncHandle<MethodResult> asyncHandle) {
            // The extractor reads inStruct against __updateInput, so field names here must match
            // the keys defined in AssignmentDefinitions.__updateInputInit.
            StructValueExtractor extr = new StructValueExtractor(inStruct, AssignmentDefinitions.__updateInput, AssignmentApiInterface.this.getTypeConverter());
            com.vmware.cis.license.subscription.Assignment.UpdateSpec spec;
            // The cast holds because the updateSpec struct type is bound to Assignment.UpdateSpec,
            // so the converter yields that class for "spec".
            spec = (com.vmware.cis.license.subscription.Assignment.UpdateSpec) extr.valueForField("spec");
            // Unlike get, the context is an AsyncTaskContextImpl built with the superclass's
            // taskManager; the output type is void, so the provider reports only completion or
            // failure.
            AssignmentApiInterface.this.impl.update(spec,
                    (AsyncTaskContext<Void>)
                        new AsyncTaskContextImpl(AssignmentApiInterface.this.taskManager, AssignmentApiInterface.this.getTypeConverter(),
                                AssignmentDefinitions.__updateOutput, invocationContext, asyncHandle, this));
        }
    }

    /**
     * Same shape as GetApiMethod with no input, but task-only and with a void result.
     */
    private class DeleteApiMethod extends ApiMethodSkeleton {
        public DeleteApiMethod() {
            super(AssignmentApiInterface.this.getIdentifier(),
                   "delete",
                   AssignmentDefinitions.__deleteInput,
                   AssignmentDefinitions.__deleteOutput,
                   AssignmentApiInterface.this.getTypeConverter(),
                   Arrays.asList(new Type[] {
                           new TypeReference<StructType>() {
                            @Override
                            public StructType resolve() {
                               return com.vmware.vapi.std.errors.StructDefinitions.error; };
                            },
                           new TypeReference<StructType>() {
                            @Override
                            public StructType resolve() {
                               return com.vmware.vapi.std.errors.StructDefinitions.notFound; };
                            },
                           new TypeReference<StructType>() {
                            @Override
                            public StructType resolve() {
                               return com.vmware.vapi.std.errors.StructDefinitions.unauthenticated; };
                            },
                           new TypeReference<StructType>() {
                            @Override
                            public StructType resolve() {
                               return com.vmware.vapi.std.errors.StructDefinitions.unauthorized; };
                            }
                   }),
                   MethodDefinition.TaskSupport.TASK_ONLY);
        }

        @SuppressWarnings("unchecked")
        public void doInvoke(InvocationContext invocationContext,
                StructValue inStruct,
                AsyncHandle<MethodResult> asyncHandle) {
            // inStruct is ignored because __deleteInput defines no fields.
            AssignmentApiInterface.this.impl.delete(
                    (AsyncTaskContext<Void>)
                        new AsyncTaskContextImpl(AssignmentApiInterface.this.taskManager, AssignmentApiInterface.this.getTypeConverter(),
                                AssignmentDefinitions.__deleteOutput, invocationContext, asyncHandle, this));
        }
    }

    /**
     * Sets the implementation for all apis in this interface. The instance of
     * the implementation class is created reflectively from the default class
     * name "com.vmware.cis.license.subscription.impl.AssignmentImpl".
     */
    public AssignmentApiInterface() {
        // The cast picks the Class overload; a bare null would match both the Class and the
        // AssignmentProvider constructors and not compile.
        this((Class<? extends AssignmentProvider>) null);
    }

    /**
     * Allows injecting a custom implementation class at runtime.
     */
    public AssignmentApiInterface(Class<? extends AssignmentProvider> implClass) {
        // The created instance flows into the provider constructor, so it passes the same null
        // check and registration as an injected one.
        this(createImplInstance(implClass,
                "com.vmware.cis.license.subscription.impl.AssignmentImpl",
                AssignmentProvider.class));
    }

    /**
     * Sets the implementation for all APIs in this interface.
     *
     * @param impl implementation instance
     */
    public AssignmentApiInterface(AssignmentProvider impl) {
        // A new TypeConverterImpl is used; every method object and context later obtains this same
        // converter through getTypeConverter.
        this(impl, new TypeConverterImpl());
    }

    /**
     * All other constructors end here; the string is the service identifier that each method
     * object reads back through getIdentifier.
     */
    public AssignmentApiInterface(AssignmentProvider impl, TypeConverter converter) {
        super("com.vmware.cis.license.subscription.assignment", converter);
        // Checked before any method is registered, since each doInvoke calls impl without checking
        // it.
        Validate.notNull(impl);
        this.impl = impl;
        // The method objects read the identifier and converter from this instance in their
        // constructors, so they are created only after super has set both.
        registerMethod(new GetApiMethod());
        registerMethod(new UpdateApiMethod());
        registerMethod(new DeleteApiMethod());
    }
}
