/*
 * Serves the com.vmware.cis.authz.role interface on the server side by turning each incoming call
 * into a call on a RoleSyncProvider. The constructor registers one method object per operation
 * (create, get, update, delete, list). Each one reads the input StructValue by field name against
 * its RoleDefinitions input type. It then calls the provider held in impl with the caller's
 * InvocationContext and converts the return value using the matching output type. Runtime
 * exceptions from the provider or from that conversion are reported through the AsyncHandle as
 * error results built by toErrorValue.
 */
package com.vmware.cis.authz;

import com.vmware.vapi.bindings.server.InvocationContext;
import com.vmware.vapi.bindings.type.Type;
import com.vmware.vapi.bindings.type.TypeReference;
import com.vmware.vapi.core.AsyncHandle;
import com.vmware.vapi.core.MethodResult;
import com.vmware.vapi.data.StructValue;
import com.vmware.vapi.data.VoidValue;
import com.vmware.vapi.internal.bindings.ApiInterfaceSkeleton;
import com.vmware.vapi.internal.bindings.ApiMethodSkeleton;
import com.vmware.vapi.internal.bindings.StructValueExtractor;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.Validate;

public class RoleSyncApiInterface extends ApiInterfaceSkeleton {

    /**
     * The single provider that every registered method delegates to; it is assigned once in the
     * constructor after a null check.
     */
    private RoleSyncProvider impl;

    /**
     * Dispatches "create": the error types it declares (alreadyExists, invalidArgument,
     * unauthorized) are the same three that RoleStub lists for create, so both sides agree on
     * which errors can come back.
     */
    private class CreateApiMethod extends ApiMethodSkeleton {

        public CreateApiMethod() {
            super(RoleSyncApiInterface.this.getIdentifier(), "create",
                  RoleDefinitions.__createInput, RoleDefinitions.__createOutput,
                  RoleSyncApiInterface.this.getTypeConverter(), Arrays.<Type>asList(new TypeReference<com.vmware.vapi.bindings.type.StructType>() {public com.vmware.vapi.bindings.type.StructType resolve() {return com.vmware.vapi.std.errors.StructDefinitions.alreadyExists;}}, new TypeReference<com.vmware.vapi.bindings.type.StructType>() {public com.vmware.vapi.bindings.type.StructType resolve() {return com.vmware.vapi.std.errors.StructDefinitions.invalidArgument;}}, new TypeReference<com.vmware.vapi.bindings.type.StructType>() {public com.vmware.vapi.bindings.type.StructType resolve() {return com.vmware.vapi.std.errors.StructDefinitions.unauthorized;}}));
        }

        @Override
        public void doInvoke(InvocationContext ctx,
                StructValue input,
                AsyncHandle<MethodResult> handle) {
            // The extractor is built and read outside the try block, so a failure while reading
            // the input propagates from doInvoke instead of becoming an error result.
            StructValueExtractor extractor = new StructValueExtractor(input, RoleDefinitions.__createInput, RoleSyncApiInterface.this.getTypeConverter());

            // The field name "create_spec" must match the name RoleStub uses when it builds the
            // request, or the value read here will not be the caller's spec.
            RoleTypes.CreateSpec createSpec = (RoleTypes.CreateSpec)
                    extractor.valueForField("create_spec");


            // Conversion of the returned id sits inside the try, so a RuntimeException during
            // convertToVapi is also reported as an error result rather than thrown.
            try {
                String res = impl.create(createSpec, ctx);
                handle.setResult(MethodResult.newResult(RoleSyncApiInterface.this.getTypeConverter().convertToVapi(res, RoleDefinitions.__createOutput)));
            } catch (RuntimeException e) {
                handle.setResult(MethodResult.newErrorResult(toErrorValue(e)));
            }
        }
    }

    /**
     * Dispatches "get": the input field "id" becomes the role argument, and the returned Info is
     * converted with __getOutput.
     */
    private class GetApiMethod extends ApiMethodSkeleton {

        public GetApiMethod() {
            super(RoleSyncApiInterface.this.getIdentifier(), "get",
                  RoleDefinitions.__getInput, RoleDefinitions.__getOutput,
                  RoleSyncApiInterface.this.getTypeConverter(), Arrays.<Type>asList(new TypeReference<com.vmware.vapi.bindings.type.StructType>() {public com.vmware.vapi.bindings.type.StructType resolve() {return com.vmware.vapi.std.errors.StructDefinitions.notFound;}}, new TypeReference<com.vmware.vapi.bindings.type.StructType>() {public com.vmware.vapi.bindings.type.StructType resolve() {return com.vmware.vapi.std.errors.StructDefinitions.unauthorized;}}));
        }

        @Override
        public void doInvoke(InvocationContext ctx,
                StructValue input,
                AsyncHandle<MethodResult> handle) {
            StructValueExtractor extractor = new StructValueExtractor(input, RoleDefinitions.__getInput, RoleSyncApiInterface.this.getTypeConverter());

            String role = (String)
                    extractor.valueForField("id");


            try {
                RoleTypes.Info res = impl.get(role, ctx);
                handle.setResult(MethodResult.newResult(RoleSyncApiInterface.this.getTypeConverter().convertToVapi(res, RoleDefinitions.__getOutput)));
            } catch (RuntimeException e) {
                handle.setResult(MethodResult.newErrorResult(toErrorValue(e)));
            }
        }
    }

    /**
     * Dispatches "update", which has two input fields; both are read before the provider is
     * called.
     */
    private class UpdateApiMethod extends ApiMethodSkeleton {

        public UpdateApiMethod() {
            super(RoleSyncApiInterface.this.getIdentifier(), "update",
                  RoleDefinitions.__updateInput, RoleDefinitions.__updateOutput,
                  RoleSyncApiInterface.this.getTypeConverter(), Arrays.<Type>asList(new TypeReference<com.vmware.vapi.bindings.type.StructType>() {public com.vmware.vapi.bindings.type.StructType resolve() {return com.vmware.vapi.std.errors.StructDefinitions.notFound;}}, new TypeReference<com.vmware.vapi.bindings.type.StructType>() {public com.vmware.vapi.bindings.type.StructType resolve() {return com.vmware.vapi.std.errors.StructDefinitions.invalidArgument;}}, new TypeReference<com.vmware.vapi.bindings.type.StructType>() {public com.vmware.vapi.bindings.type.StructType resolve() {return com.vmware.vapi.std.errors.StructDefinitions.unsupported;}}, new TypeReference<com.vmware.vapi.bindings.type.StructType>() {public com.vmware.vapi.bindings.type.StructType resolve() {return com.vmware.vapi.std.errors.StructDefinitions.alreadyExists;}}, new TypeReference<com.vmware.vapi.bindings.type.StructType>() {public com.vmware.vapi.bindings.type.StructType resolve() {return com.vmware.vapi.std.errors.StructDefinitions.unauthorized;}}));
        }

        @Override
        public void doInvoke(InvocationContext ctx,
                StructValue input,
                AsyncHandle<MethodResult> handle) {
            StructValueExtractor extractor = new StructValueExtractor(input, RoleDefinitions.__updateInput, RoleSyncApiInterface.this.getTypeConverter());

            // "id" and "update_spec" are the names RoleStub writes for update; a mismatch would
            // break the exchange between client and server.
            String role = (String)
                    extractor.valueForField("id");

            RoleTypes.UpdateSpec updateSpec = (RoleTypes.UpdateSpec)
                    extractor.valueForField("update_spec");


            try {
                impl.update(role, updateSpec, ctx);
                // The provider returns nothing, so success is signalled with the shared VoidValue
                // instance as the result.
                handle.setResult(MethodResult.newResult(VoidValue.getInstance()));
            } catch (RuntimeException e) {
                handle.setResult(MethodResult.newErrorResult(toErrorValue(e)));
            }
        }
    }

    /**
     * Dispatches "delete" with a single "id" field and, like update, reports success as a
     * VoidValue.
     */
    private class DeleteApiMethod extends ApiMethodSkeleton {

        public DeleteApiMethod() {
            super(RoleSyncApiInterface.this.getIdentifier(), "delete",
                  RoleDefinitions.__deleteInput, RoleDefinitions.__deleteOutput,
                  RoleSyncApiInterface.this.getTypeConverter(), Arrays.<Type>asList(new TypeReference<com.vmware.vapi.bindings.type.StructType>() {public com.vmware.vapi.bindings.type.StructType resolve() {return com.vmware.vapi.std.errors.StructDefinitions.notFound;}}, new TypeReference<com.vmware.vapi.bindings.type.StructType>() {public com.vmware.vapi.bindings.type.StructType resolve() {return com.vmware.vapi.std.errors.StructDefinitions.unsupported;}}, new TypeReference<com.vmware.vapi.bindings.type.StructType>() {public com.vmware.vapi.bindings.type.StructType resolve() {return com.vmware.vapi.std.errors.StructDefinitions.unauthorized;}}));
        }

        @Override
        public void doInvoke(InvocationContext ctx,
                StructValue input,
                AsyncHandle<MethodResult> handle) {
            StructValueExtractor extractor = new StructValueExtractor(input, RoleDefinitions.__deleteInput, RoleSyncApiInterface.this.getTypeConverter());

            String role = (String)
                    extractor.valueForField("id");


            try {
                impl.delete(role, ctx);
                handle.setResult(MethodResult.newResult(VoidValue.getInstance()));
            } catch (RuntimeException e) {
                handle.setResult(MethodResult.newErrorResult(toErrorValue(e)));
            }
        }
    }

    /**
     * Dispatches "list", which takes no input fields; its only declared error type is
     * unauthorized.
     */
    private class ListApiMethod extends ApiMethodSkeleton {

        public ListApiMethod() {
            super(RoleSyncApiInterface.this.getIdentifier(), "list",
                  RoleDefinitions.__listInput, RoleDefinitions.__listOutput,
                  RoleSyncApiInterface.this.getTypeConverter(), Arrays.<Type>asList(new TypeReference<com.vmware.vapi.bindings.type.StructType>() {public com.vmware.vapi.bindings.type.StructType resolve() {return com.vmware.vapi.std.errors.StructDefinitions.unauthorized;}}));
        }

        @Override
        public void doInvoke(InvocationContext ctx,
                StructValue input,
                AsyncHandle<MethodResult> handle) {
            new StructValueExtractor(input, RoleDefinitions.__listInput, RoleSyncApiInterface.this.getTypeConverter());


            try {
                // The returned list of role identifiers is converted with __listOutput before it
                // is set on the handle.
                List<String> res = impl.list(ctx);
                handle.setResult(MethodResult.newResult(RoleSyncApiInterface.this.getTypeConverter().convertToVapi(res, RoleDefinitions.__listOutput)));
            } catch (RuntimeException e) {
                handle.setResult(MethodResult.newErrorResult(toErrorValue(e)));
            }
        }
    }

    /**
     * Passes a null class to the class-based constructor, so the choice of implementation is left
     * to createImplInstance.
     */
    public RoleSyncApiInterface() {
        this((Class<? extends RoleSyncProvider>) null);
    }

    @SuppressWarnings("unchecked")
    public RoleSyncApiInterface(Class<? extends RoleSyncProvider> implClass) {
        // createImplInstance receives the requested class, a default implementation class name and
        // the interface it must satisfy; its result goes to the provider constructor, which
        // rejects null.
        this(createImplInstance(implClass, "com.vmware.cis.authz.impl.RoleImpl", RoleSyncProvider.class));
    }

    public RoleSyncApiInterface(RoleSyncProvider impl) {
        // The interface name given to the base class is the same one RoleStub uses, which is how
        // client calls reach these method objects.
        super("com.vmware.cis.authz.role");
        // Validate.notNull throws IllegalArgumentException on null, so an instance never exists
        // without a provider.
        Validate.notNull(impl);
        this.impl = impl;

        // The method objects are registered only after super has run, because their constructors
        // call getIdentifier and getTypeConverter on this enclosing instance.
        registerMethod(new CreateApiMethod());
        registerMethod(new GetApiMethod());
        registerMethod(new UpdateApiMethod());
        registerMethod(new DeleteApiMethod());
        registerMethod(new ListApiMethod());
    }
}
