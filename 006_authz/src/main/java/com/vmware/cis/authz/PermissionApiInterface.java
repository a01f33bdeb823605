/*
 * Exposes a PermissionProvider as the vAPI service "com.vmware.cis.authz.permission" with eight
 * operations. Each private inner class describes one operation: its wire name, its input and
 * output types from PermissionDefinitions, and the standard error structs it declares. Its
 * doInvoke pulls typed arguments out of the incoming StructValue and calls the matching provider
 * method. Results go back asynchronously through an AsyncContextImpl that wraps the caller's
 * handle, not through return values. The shared state is the impl field, assigned in the
 * constructor before any operation object is registered and read by every inner class on each
 * invocation.
 */
package com.vmware.cis.authz;

import com.vmware.vapi.bindings.server.InvocationContext;
import com.vmware.vapi.bindings.type.StructType;
import com.vmware.vapi.bindings.type.TypeReference;
import com.vmware.vapi.core.AsyncHandle;
import com.vmware.vapi.core.MethodResult;
import com.vmware.vapi.data.StructValue;
import com.vmware.vapi.internal.bindings.ApiMethodSkeleton;
import com.vmware.vapi.internal.bindings.StructValueExtractor;
import com.vmware.vapi.internal.bindings.server.impl.AsyncContextImpl;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.Validate;

/**
 * APIs related to permission assignment.
 */
public class  PermissionApiInterface
    extends com.vmware.vapi.internal.bindings.ApiInterfaceSkeleton {


    /**
     * Interface implementation.
     */
    private PermissionProvider impl;

    /**
     * Operation "create": takes one create_spec argument and answers with the new permission's ID
     * as a String; it declares invalid_argument and unauthorized errors.
     */
    private class CreateApiMethod extends ApiMethodSkeleton {
        public CreateApiMethod() {
            // getIdentifier and getTypeConverter belong to the enclosing instance; inner method
            // objects are built only in the outer constructor, after super(...) has set the
            // service identifier.
            super(getIdentifier(),
                  "create",
                  PermissionDefinitions.__createInput,
                  PermissionDefinitions.__createOutput,
                  getTypeConverter(),
                  Arrays.asList(
                      new TypeReference<StructType>() {
                          // The TypeReference wrapper delays reading the std errors
                          // StructDefinitions field until resolve() is called, rather than reading
                          // it while this constructor runs.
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
                ));
        }

        /**
         * The cast to CreateSpec holds because PermissionDefinitions.createSpec is bound to
         * PermissionTypes.CreateSpec.class. The key "create_spec" must match the field name in
         * __createInput.
         */
        @Override
        public void doInvoke(InvocationContext context,
                             StructValue input,
                             AsyncHandle<MethodResult> handle) {
            // Extract the method input
            PermissionTypes.CreateSpec createSpec = (PermissionTypes.CreateSpec)
                new StructValueExtractor(input, PermissionDefinitions.__createInput, getTypeConverter()).valueForField("create_spec");

            // Invoke the service
            impl.create(createSpec, new AsyncContextImpl<String>(getTypeConverter(), PermissionDefinitions.__createOutput, context, handle, this));
        }
    }

    /**
     * Operation "get": takes a permission ID and answers with a PermissionTypes.Info; it declares
     * not_found and unauthorized errors.
     */
    private class GetApiMethod extends ApiMethodSkeleton {
        public GetApiMethod() {
            super(getIdentifier(),
                  "get",
                  PermissionDefinitions.__getInput,
                  PermissionDefinitions.__getOutput,
                  getTypeConverter(),
                  Arrays.asList(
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
                ));
        }

        /**
         * The result type Info matches __getOutput, which resolves to PermissionDefinitions.info,
         * the struct bound to PermissionTypes.Info.
         */
        @Override
        public void doInvoke(InvocationContext context,
                             StructValue input,
                             AsyncHandle<MethodResult> handle) {
            // Extract the method input
            String permissionId = (String)
                new StructValueExtractor(input, PermissionDefinitions.__getInput, getTypeConverter()).valueForField("id");

            // Invoke the service
            impl.get(permissionId, new AsyncContextImpl<PermissionTypes.Info>(getTypeConverter(), PermissionDefinitions.__getOutput, context, handle, this));
        }
    }

    /**
     * Operation "update": takes an ID plus an update_spec and answers with no value (VoidType); it
     * declares not_found, invalid_argument and unauthorized errors.
     */
    private class UpdateApiMethod extends ApiMethodSkeleton {
        public UpdateApiMethod() {
            super(getIdentifier(),
                  "update",
                  PermissionDefinitions.__updateInput,
                  PermissionDefinitions.__updateOutput,
                  getTypeConverter(),
                  Arrays.asList(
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
                              return com.vmware.vapi.std.errors.StructDefinitions.unauthorized;
                          }
                      }
                ));
        }

        /**
         * Unlike the single-argument operations, this builds one extractor and reads both "id" and
         * "update_spec" from it; both names must match __updateInput.
         */
        @Override
        public void doInvoke(InvocationContext context,
                             StructValue input,
                             AsyncHandle<MethodResult> handle) {
            // Extract the method input
            StructValueExtractor inExtractor = new StructValueExtractor(input, PermissionDefinitions.__updateInput, getTypeConverter());
            String permissionId = (String)
                inExtractor.valueForField("id");
            // The cast relies on updateSpec being bound to PermissionTypes.UpdateSpec.class; that
            // spec's fields are optional, so parts of it may be unset.
            PermissionTypes.UpdateSpec updateSpec = (PermissionTypes.UpdateSpec)
                inExtractor.valueForField("update_spec");

            // Invoke the service
            impl.update(permissionId, updateSpec, new AsyncContextImpl<Void>(getTypeConverter(), PermissionDefinitions.__updateOutput, context, handle, this));
        }
    }

    /**
     * Operation "delete": takes only an ID and answers with Void; it declares not_found and
     * unauthorized errors.
     */
    private class DeleteApiMethod extends ApiMethodSkeleton {
        public DeleteApiMethod() {
            super(getIdentifier(),
                  "delete",
                  PermissionDefinitions.__deleteInput,
                  PermissionDefinitions.__deleteOutput,
                  getTypeConverter(),
                  Arrays.asList(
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
                ));
        }

        /**
         * The extracted ID is passed to impl.delete unchanged; this layer does no existence check,
         * so a not_found error would come from the provider.
         */
        @Override
        public void doInvoke(InvocationContext context,
                             StructValue input,
                             AsyncHandle<MethodResult> handle) {
            // Extract the method input
            String permissionId = (String)
                new StructValueExtractor(input, PermissionDefinitions.__deleteInput, getTypeConverter()).valueForField("id");

            // Invoke the service
            impl.delete(permissionId, new AsyncContextImpl<Void>(getTypeConverter(), PermissionDefinitions.__deleteOutput, context, handle, this));
        }
    }

    /**
     * Operation "list": no arguments; it answers with a List<String> of permission IDs and
     * declares only unauthorized.
     */
    private class ListApiMethod extends ApiMethodSkeleton {
        public ListApiMethod() {
            super(getIdentifier(),
                  "list",
                  PermissionDefinitions.__listInput,
                  PermissionDefinitions.__listOutput,
                  getTypeConverter(),
                  Arrays.asList(
                      new TypeReference<StructType>() {
                          @Override
                          public StructType resolve() {
                              return com.vmware.vapi.std.errors.StructDefinitions.unauthorized;
                          }
                      }
                ));
        }

        /**
         * __listInput has an empty field map, so the extractor is built but no field is read from
         * it.
         */
        @Override
        public void doInvoke(InvocationContext context,
                             StructValue input,
                             AsyncHandle<MethodResult> handle) {
            // Extract the method input
            new StructValueExtractor(input, PermissionDefinitions.__listInput, getTypeConverter());

            // Invoke the service
            impl.list(new AsyncContextImpl<List<String>>(getTypeConverter(), PermissionDefinitions.__listOutput, context, handle, this));
        }
    }

    /**
     * Operation "query": filters by a query_spec and answers with matching IDs only; it declares
     * only unauthorized.
     */
    private class QueryApiMethod extends ApiMethodSkeleton {
        public QueryApiMethod() {
            super(getIdentifier(),
                  "query",
                  PermissionDefinitions.__queryInput,
                  PermissionDefinitions.__queryOutput,
                  getTypeConverter(),
                  Arrays.asList(
                      new TypeReference<StructType>() {
                          @Override
                          public StructType resolve() {
                              return com.vmware.vapi.std.errors.StructDefinitions.unauthorized;
                          }
                      }
                ));
        }

        /**
         * The cast relies on querySpec being bound to PermissionTypes.QuerySpec.class; the key
         * "query_spec" must match __queryInput.
         */
        @Override
        public void doInvoke(InvocationContext context,
                             StructValue input,
                             AsyncHandle<MethodResult> handle) {
            // Extract the method input
            PermissionTypes.QuerySpec querySpec = (PermissionTypes.QuerySpec)
                new StructValueExtractor(input, PermissionDefinitions.__queryInput, getTypeConverter()).valueForField("query_spec");

            // Invoke the service
            impl.query(querySpec, new AsyncContextImpl<List<String>>(getTypeConverter(), PermissionDefinitions.__queryOutput, context, handle, this));
        }
    }

    /**
     * Operation "list_detail": like list, but it answers with full Info records
     * (List<PermissionTypes.Info>) instead of IDs.
     */
    private class ListDetailApiMethod extends ApiMethodSkeleton {
        public ListDetailApiMethod() {
            super(getIdentifier(),
                  "list_detail",
                  PermissionDefinitions.__listDetailInput,
                  PermissionDefinitions.__listDetailOutput,
                  getTypeConverter(),
                  Arrays.asList(
                      new TypeReference<StructType>() {
                          @Override
                          public StructType resolve() {
                              return com.vmware.vapi.std.errors.StructDefinitions.unauthorized;
                          }
                      }
                ));
        }

        /**
         * As in list, the input has no fields, so only the provider call matters here.
         */
        @Override
        public void doInvoke(InvocationContext context,
                             StructValue input,
                             AsyncHandle<MethodResult> handle) {
            // Extract the method input
            new StructValueExtractor(input, PermissionDefinitions.__listDetailInput, getTypeConverter());

            // Invoke the service
            impl.listDetail(new AsyncContextImpl<List<PermissionTypes.Info>>(getTypeConverter(), PermissionDefinitions.__listDetailOutput, context, handle, this));
        }
    }

    /**
     * Operation "query_detail": takes the same query_spec shape as query but answers with Info
     * records; its input type is __queryDetailInput, not __queryInput.
     */
    private class QueryDetailApiMethod extends ApiMethodSkeleton {
        public QueryDetailApiMethod() {
            super(getIdentifier(),
                  "query_detail",
                  PermissionDefinitions.__queryDetailInput,
                  PermissionDefinitions.__queryDetailOutput,
                  getTypeConverter(),
                  Arrays.asList(
                      new TypeReference<StructType>() {
                          @Override
                          public StructType resolve() {
                              return com.vmware.vapi.std.errors.StructDefinitions.unauthorized;
                          }
                      }
                ));
        }

        /**
         * The field name "query_spec" is the same as in query, but it is looked up against this
         * operation's own input struct.
         */
        @Override
        public void doInvoke(InvocationContext context,
                             StructValue input,
                             AsyncHandle<MethodResult> handle) {
            // Extract the method input
            PermissionTypes.QuerySpec querySpec = (PermissionTypes.QuerySpec)
                new StructValueExtractor(input, PermissionDefinitions.__queryDetailInput, getTypeConverter()).valueForField("query_spec");

            // Invoke the service
            impl.queryDetail(querySpec, new AsyncContextImpl<List<PermissionTypes.Info>>(getTypeConverter(), PermissionDefinitions.__queryDetailOutput, context, handle, this));
        }
    }

    /**
     * Default constructor.
     * Uses factory class to create default implementation.
     */
    public PermissionApiInterface() {
        // The cast is needed because a bare null would match both one-argument constructors and
        // the call would be ambiguous; it chooses the Class overload.
        this((Class<? extends PermissionProvider>) null);
    }

    /**
     * Accepts user specified implementation class. The class needs to implement
     * PermissionProvider interface.
     */
    public PermissionApiInterface(Class<? extends PermissionProvider> implClass) {
        // A null implClass is passed on as is. createImplInstance also gets the fully qualified
        // name of the default implementation class and the interface its result must implement.
        this(createImplInstance(
            implClass, "com.vmware.cis.authz.impl.PermissionImpl", PermissionProvider.class));
    }

    /**
     * Accepts user provided implementation.
     */
    public PermissionApiInterface(PermissionProvider impl) {
        // This string becomes the identifier that each inner method's getIdentifier() call later
        // returns.
        super("com.vmware.cis.authz.permission");

        // Make sure impl is not NULL
        Validate.notNull(impl);

        // impl must be set before registration, because every registered method dereferences it in
        // doInvoke; Validate.notNull above throws IllegalArgumentException for null.
        this.impl = impl;
        // Eight operations are registered; a new operation needs its own inner class, its
        // PermissionDefinitions types and a registerMethod call here.
        registerMethod(new CreateApiMethod());
        registerMethod(new GetApiMethod());
        registerMethod(new UpdateApiMethod());
        registerMethod(new DeleteApiMethod());
        registerMethod(new ListApiMethod());
        registerMethod(new QueryApiMethod());
        registerMethod(new ListDetailApiMethod());
        registerMethod(new QueryDetailApiMethod());
    }
}
