/*
 * Exposes a PrivilegeProvider as nine named remote operations under the interface identifier
 * "com.vmware.cis.authz.privilege". Each inner method class is built with its operation name, the
 * matching input and output types from PrivilegeDefinitions, and the error structs that operation
 * declares. The constructor registers one instance of each class. When a call arrives, that
 * instance's doInvoke unpacks the input struct field by field, casts each value to its binding
 * type and hands it to the provider method of the same name. It also passes an AsyncContextImpl,
 * through which the provider reports its result. The provider is fixed at construction and shared
 * by every operation, so it must exist before any method is registered.
 */
package com.vmware.cis.authz;

import java.util.Arrays;
import java.util.List;

public class PrivilegeApiInterface extends com.vmware.vapi.internal.bindings.ApiInterfaceSkeleton {
    /**
     * Set once by the PrivilegeProvider constructor after its null check. Every doInvoke below
     * delegates to this one instance, so all nine operations reach the same provider object.
     */
    private PrivilegeProvider impl;
    /**
     * Binds "create": __createInput carries an id and a create spec, __createOutput is void, and
     * the declared errors are already-exists, invalid-argument and unauthorized.
     */
    private class CreateApiMethod extends com.vmware.vapi.internal.bindings.ApiMethodSkeleton {
        public CreateApiMethod() {
            super(PrivilegeApiInterface.this.getIdentifier(),
                  "create",
                  PrivilegeDefinitions.__createInput,
                  PrivilegeDefinitions.__createOutput,
                  PrivilegeApiInterface.this.getTypeConverter(),
                  Arrays.asList(new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>() {
                      // Each TypeReference reads the standard error definition only when resolve()
                      // is called, not while this constructor runs.
                      public com.vmware.vapi.bindings.type.StructType resolve() {
                          return com.vmware.vapi.std.errors.StructDefinitions.alreadyExists;
                      }
                  },new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>() {
                      public com.vmware.vapi.bindings.type.StructType resolve() {
                          return com.vmware.vapi.std.errors.StructDefinitions.invalidArgument;
                      }
                  },new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>() {
                      public com.vmware.vapi.bindings.type.StructType resolve() {
                          return com.vmware.vapi.std.errors.StructDefinitions.unauthorized;
                      }
                  }));
        }
        /**
         * Nothing is returned here. The outcome travels through the AsyncContextImpl, which holds
         * the output type, ctx and handle, so the provider completes the call through that context
         * rather than through this method's return.
         */
        public void doInvoke(com.vmware.vapi.bindings.server.InvocationContext ctx,
                             com.vmware.vapi.data.StructValue inputValue,
                             com.vmware.vapi.core.AsyncHandle<com.vmware.vapi.core.MethodResult> handle) {
            // extract the method input struct
            com.vmware.vapi.internal.bindings.StructValueExtractor inputExtractor = new com.vmware.vapi.internal.bindings.StructValueExtractor(inputValue, PrivilegeDefinitions.__createInput, PrivilegeApiInterface.this.getTypeConverter());
            // The names passed to valueForField must equal the keys put into createInputFields in
            // PrivilegeDefinitions, here "id" and "create_spec"; if a key were renamed on only one
            // side they would no longer match.
            String id = (String) inputExtractor.valueForField("id");
            // The cast holds because create_spec resolves to PrivilegeDefinitions.createSpec,
            // which is bound to PrivilegeTypes.CreateSpec.class.
            PrivilegeTypes.CreateSpec createSpec = (PrivilegeTypes.CreateSpec) inputExtractor.valueForField("create_spec");
            // invoke the API
            impl.create(id, createSpec, new com.vmware.vapi.internal.bindings.server.impl.AsyncContextImpl(PrivilegeApiInterface.this.getTypeConverter(), PrivilegeDefinitions.__createOutput, ctx, handle, this));
            return;
        }
    }
    /**
     * Binds "get": the input holds only an id, the output resolves to the info struct, and the
     * declared errors are not-found and unauthorized.
     */
    private class GetApiMethod extends com.vmware.vapi.internal.bindings.ApiMethodSkeleton {
        public GetApiMethod() {
            super(PrivilegeApiInterface.this.getIdentifier(),
                  "get",
                  PrivilegeDefinitions.__getInput,
                  PrivilegeDefinitions.__getOutput,
                  PrivilegeApiInterface.this.getTypeConverter(),
                  Arrays.asList(new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>() {
                      public com.vmware.vapi.bindings.type.StructType resolve() {
                          return com.vmware.vapi.std.errors.StructDefinitions.notFound;
                      }
                  },new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>() {
                      public com.vmware.vapi.bindings.type.StructType resolve() {
                          return com.vmware.vapi.std.errors.StructDefinitions.unauthorized;
                      }
                  }));
        }
        public void doInvoke(com.vmware.vapi.bindings.server.InvocationContext ctx,
                             com.vmware.vapi.data.StructValue inputValue,
                             com.vmware.vapi.core.AsyncHandle<com.vmware.vapi.core.MethodResult> handle) {
            // extract the method input struct
            com.vmware.vapi.internal.bindings.StructValueExtractor inputExtractor = new com.vmware.vapi.internal.bindings.StructValueExtractor(inputValue, PrivilegeDefinitions.__getInput, PrivilegeApiInterface.this.getTypeConverter());
            // The single id is the whole input; the provider's answer is converted as
            // PrivilegeDefinitions.info through __getOutput.
            String id = (String) inputExtractor.valueForField("id");
            // invoke the API
            impl.get(id, new com.vmware.vapi.internal.bindings.server.impl.AsyncContextImpl(PrivilegeApiInterface.this.getTypeConverter(), PrivilegeDefinitions.__getOutput, ctx, handle, this));
            return;
        }
    }
    /**
     * Binds "update": an id plus an update spec in, void out, with not-found and unauthorized
     * declared.
     */
    private class UpdateApiMethod extends com.vmware.vapi.internal.bindings.ApiMethodSkeleton {
        public UpdateApiMethod() {
            super(PrivilegeApiInterface.this.getIdentifier(),
                  "update",
                  PrivilegeDefinitions.__updateInput,
                  PrivilegeDefinitions.__updateOutput,
                  PrivilegeApiInterface.this.getTypeConverter(),
                  Arrays.asList(new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>() {
                      public com.vmware.vapi.bindings.type.StructType resolve() {
                          return com.vmware.vapi.std.errors.StructDefinitions.notFound;
                      }
                  },new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>() {
                      public com.vmware.vapi.bindings.type.StructType resolve() {
                          return com.vmware.vapi.std.errors.StructDefinitions.unauthorized;
                      }
                  }));
        }
        public void doInvoke(com.vmware.vapi.bindings.server.InvocationContext ctx,
                             com.vmware.vapi.data.StructValue inputValue,
                             com.vmware.vapi.core.AsyncHandle<com.vmware.vapi.core.MethodResult> handle) {
            // extract the method input struct
            com.vmware.vapi.internal.bindings.StructValueExtractor inputExtractor = new com.vmware.vapi.internal.bindings.StructValueExtractor(inputValue, PrivilegeDefinitions.__updateInput, PrivilegeApiInterface.this.getTypeConverter());
            String id = (String) inputExtractor.valueForField("id");
            // update_spec resolves to updateSpec, bound to PrivilegeTypes.UpdateSpec.class, in
            // which both description and is_on_parent are optional.
            PrivilegeTypes.UpdateSpec updateSpec = (PrivilegeTypes.UpdateSpec) inputExtractor.valueForField("update_spec");
            // invoke the API
            impl.update(id, updateSpec, new com.vmware.vapi.internal.bindings.server.impl.AsyncContextImpl(PrivilegeApiInterface.this.getTypeConverter(), PrivilegeDefinitions.__updateOutput, ctx, handle, this));
            return;
        }
    }
    /**
     * Binds "delete": an id in, void out, with the same two declared errors as get and update.
     */
    private class DeleteApiMethod extends com.vmware.vapi.internal.bindings.ApiMethodSkeleton {
        public DeleteApiMethod() {
            super(PrivilegeApiInterface.this.getIdentifier(),
                  "delete",
                  PrivilegeDefinitions.__deleteInput,
                  PrivilegeDefinitions.__deleteOutput,
                  PrivilegeApiInterface.this.getTypeConverter(),
                  Arrays.asList(new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>() {
                      public com.vmware.vapi.bindings.type.StructType resolve() {
                          return com.vmware.vapi.std.errors.StructDefinitions.notFound;
                      }
                  },new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>() {
                      public com.vmware.vapi.bindings.type.StructType resolve() {
                          return com.vmware.vapi.std.errors.StructDefinitions.unauthorized;
                      }
                  }));
        }
        public void doInvoke(com.vmware.vapi.bindings.server.InvocationContext ctx,
                             com.vmware.vapi.data.StructValue inputValue,
                             com.vmware.vapi.core.AsyncHandle<com.vmware.vapi.core.MethodResult> handle) {
            // extract the method input struct
            com.vmware.vapi.internal.bindings.StructValueExtractor inputExtractor = new com.vmware.vapi.internal.bindings.StructValueExtractor(inputValue, PrivilegeDefinitions.__deleteInput, PrivilegeApiInterface.this.getTypeConverter());
            String id = (String) inputExtractor.valueForField("id");
            // invoke the API
            impl.delete(id, new com.vmware.vapi.internal.bindings.server.impl.AsyncContextImpl(PrivilegeApiInterface.this.getTypeConverter(), PrivilegeDefinitions.__deleteOutput, ctx, handle, this));
            return;
        }
    }
    /**
     * Binds "list": no input fields, a list of privilege identifiers out, and only unauthorized
     * declared.
     */
    private class ListApiMethod extends com.vmware.vapi.internal.bindings.ApiMethodSkeleton {
        public ListApiMethod() {
            super(PrivilegeApiInterface.this.getIdentifier(),
                  "list",
                  PrivilegeDefinitions.__listInput,
                  PrivilegeDefinitions.__listOutput,
                  PrivilegeApiInterface.this.getTypeConverter(),
                  Arrays.asList(new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>() {
                      public com.vmware.vapi.bindings.type.StructType resolve() {
                          return com.vmware.vapi.std.errors.StructDefinitions.unauthorized;
                      }
                  }));
        }
        /**
         * Because __listInput declares no fields, nothing is read from the extractor and the
         * provider receives only the async context.
         */
        public void doInvoke(com.vmware.vapi.bindings.server.InvocationContext ctx,
                             com.vmware.vapi.data.StructValue inputValue,
                             com.vmware.vapi.core.AsyncHandle<com.vmware.vapi.core.MethodResult> handle) {
            // extract the method input struct
            com.vmware.vapi.internal.bindings.StructValueExtractor inputExtractor = new com.vmware.vapi.internal.bindings.StructValueExtractor(inputValue, PrivilegeDefinitions.__listInput, PrivilegeApiInterface.this.getTypeConverter());
            // invoke the API
            impl.list(new com.vmware.vapi.internal.bindings.server.impl.AsyncContextImpl(PrivilegeApiInterface.this.getTypeConverter(), PrivilegeDefinitions.__listOutput, ctx, handle, this));
            return;
        }
    }
    /**
     * Binds "query": one query spec in, a list of privilege identifiers out, and unauthorized
     * declared.
     */
    private class QueryApiMethod extends com.vmware.vapi.internal.bindings.ApiMethodSkeleton {
        public QueryApiMethod() {
            super(PrivilegeApiInterface.this.getIdentifier(),
                  "query",
                  PrivilegeDefinitions.__queryInput,
                  PrivilegeDefinitions.__queryOutput,
                  PrivilegeApiInterface.this.getTypeConverter(),
                  Arrays.asList(new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>() {
                      public com.vmware.vapi.bindings.type.StructType resolve() {
                          return com.vmware.vapi.std.errors.StructDefinitions.unauthorized;
                      }
                  }));
        }
        public void doInvoke(com.vmware.vapi.bindings.server.InvocationContext ctx,
                             com.vmware.vapi.data.StructValue inputValue,
                             com.vmware.vapi.core.AsyncHandle<com.vmware.vapi.core.MethodResult> handle) {
            // extract the method input struct
            com.vmware.vapi.internal.bindings.StructValueExtractor inputExtractor = new com.vmware.vapi.internal.bindings.StructValueExtractor(inputValue, PrivilegeDefinitions.__queryInput, PrivilegeApiInterface.this.getTypeConverter());
            // query_spec resolves to querySpec, which holds one dynamic resource id, a user name
            // and a list of group names.
            PrivilegeTypes.QuerySpec querySpec = (PrivilegeTypes.QuerySpec) inputExtractor.valueForField("query_spec");
            // invoke the API
            impl.query(querySpec, new com.vmware.vapi.internal.bindings.server.impl.AsyncContextImpl(PrivilegeApiInterface.this.getTypeConverter(), PrivilegeDefinitions.__queryOutput, ctx, handle, this));
            return;
        }
    }
    /**
     * Binds "batch_query" to the provider's batchQuery. Its wire field is "query_specs" (plural),
     * the key used in batchQueryInputFields, and its output is a list of identifier lists.
     */
    private class BatchQueryApiMethod extends com.vmware.vapi.internal.bindings.ApiMethodSkeleton {
        public BatchQueryApiMethod() {
            super(PrivilegeApiInterface.this.getIdentifier(),
                  "batch_query",
                  PrivilegeDefinitions.__batchQueryInput,
                  PrivilegeDefinitions.__batchQueryOutput,
                  PrivilegeApiInterface.this.getTypeConverter(),
                  Arrays.asList(new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>() {
                      public com.vmware.vapi.bindings.type.StructType resolve() {
                          return com.vmware.vapi.std.errors.StructDefinitions.unauthorized;
                      }
                  }));
        }
        public void doInvoke(com.vmware.vapi.bindings.server.InvocationContext ctx,
                             com.vmware.vapi.data.StructValue inputValue,
                             com.vmware.vapi.core.AsyncHandle<com.vmware.vapi.core.MethodResult> handle) {
            // extract the method input struct
            com.vmware.vapi.internal.bindings.StructValueExtractor inputExtractor = new com.vmware.vapi.internal.bindings.StructValueExtractor(inputValue, PrivilegeDefinitions.__batchQueryInput, PrivilegeApiInterface.this.getTypeConverter());
            // The cast holds because query_specs resolves to batchQuerySpec, which is bound to
            // PrivilegeTypes.BatchQuerySpec.class and whose resource_id is a list of dynamic ids.
            PrivilegeTypes.BatchQuerySpec batchQuerySpec = (PrivilegeTypes.BatchQuerySpec) inputExtractor.valueForField("query_specs");
            // invoke the API
            impl.batchQuery(batchQuerySpec, new com.vmware.vapi.internal.bindings.server.impl.AsyncContextImpl(PrivilegeApiInterface.this.getTypeConverter(), PrivilegeDefinitions.__batchQueryOutput, ctx, handle, this));
            return;
        }
    }
    /**
     * Binds "has_privileges": a query spec and a list of privilege identifiers in, one boolean
     * out.
     */
    private class HasPrivilegesApiMethod extends com.vmware.vapi.internal.bindings.ApiMethodSkeleton {
        public HasPrivilegesApiMethod() {
            super(PrivilegeApiInterface.this.getIdentifier(),
                  "has_privileges",
                  PrivilegeDefinitions.__hasPrivilegesInput,
                  PrivilegeDefinitions.__hasPrivilegesOutput,
                  PrivilegeApiInterface.this.getTypeConverter(),
                  Arrays.asList(new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>() {
                      public com.vmware.vapi.bindings.type.StructType resolve() {
                          return com.vmware.vapi.std.errors.StructDefinitions.unauthorized;
                      }
                  }));
        }
        public void doInvoke(com.vmware.vapi.bindings.server.InvocationContext ctx,
                             com.vmware.vapi.data.StructValue inputValue,
                             com.vmware.vapi.core.AsyncHandle<com.vmware.vapi.core.MethodResult> handle) {
            // extract the method input struct
            com.vmware.vapi.internal.bindings.StructValueExtractor inputExtractor = new com.vmware.vapi.internal.bindings.StructValueExtractor(inputValue, PrivilegeDefinitions.__hasPrivilegesInput, PrivilegeApiInterface.this.getTypeConverter());
            PrivilegeTypes.QuerySpec querySpec = (PrivilegeTypes.QuerySpec) inputExtractor.valueForField("query_spec");
            // The cast to List<String> is unchecked at compile time. It relies on privilege_ids
            // being declared as a list of Privilege identifiers in hasPrivilegesInputFields.
            List<String> privilegeIds = (List<String>) inputExtractor.valueForField("privilege_ids");
            // invoke the API
            impl.hasPrivileges(querySpec, privilegeIds, new com.vmware.vapi.internal.bindings.server.impl.AsyncContextImpl(PrivilegeApiInterface.this.getTypeConverter(), PrivilegeDefinitions.__hasPrivilegesOutput, ctx, handle, this));
            return;
        }
    }
    /**
     * Binds "batch_has_privileges". Unlike batch_query, its batch spec travels under the field
     * name "query_spec", matching batchHasPrivilegesInputFields, and its output is a list of
     * booleans.
     */
    private class BatchHasPrivilegesApiMethod extends com.vmware.vapi.internal.bindings.ApiMethodSkeleton {
        public BatchHasPrivilegesApiMethod() {
            super(PrivilegeApiInterface.this.getIdentifier(),
                  "batch_has_privileges",
                  PrivilegeDefinitions.__batchHasPrivilegesInput,
                  PrivilegeDefinitions.__batchHasPrivilegesOutput,
                  PrivilegeApiInterface.this.getTypeConverter(),
                  Arrays.asList(new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>() {
                      public com.vmware.vapi.bindings.type.StructType resolve() {
                          return com.vmware.vapi.std.errors.StructDefinitions.unauthorized;
                      }
                  }));
        }
        public void doInvoke(com.vmware.vapi.bindings.server.InvocationContext ctx,
                             com.vmware.vapi.data.StructValue inputValue,
                             com.vmware.vapi.core.AsyncHandle<com.vmware.vapi.core.MethodResult> handle) {
            // extract the method input struct
            com.vmware.vapi.internal.bindings.StructValueExtractor inputExtractor = new com.vmware.vapi.internal.bindings.StructValueExtractor(inputValue, PrivilegeDefinitions.__batchHasPrivilegesInput, PrivilegeApiInterface.this.getTypeConverter());
            // Although the wire name is "query_spec", the value is a BatchQuerySpec, because in
            // the definitions this key resolves to batchQuerySpec, not querySpec.
            PrivilegeTypes.BatchQuerySpec batchQuerySpec = (PrivilegeTypes.BatchQuerySpec) inputExtractor.valueForField("query_spec");
            List<String> privilegeIds = (List<String>) inputExtractor.valueForField("privilege_ids");
            // invoke the API
            impl.batchHasPrivileges(batchQuerySpec, privilegeIds, new com.vmware.vapi.internal.bindings.server.impl.AsyncContextImpl(PrivilegeApiInterface.this.getTypeConverter(), PrivilegeDefinitions.__batchHasPrivilegesOutput, ctx, handle, this));
            return;
        }
    }
    /**
     * The cast gives null a static type, so the call picks the Class overload instead of being
     * ambiguous with the PrivilegeProvider overload.
     */
    public PrivilegeApiInterface() {
        this((Class<? extends PrivilegeProvider>)null);
    }
    /**
     * Hands implClass, a fully qualified class name string and the PrivilegeProvider interface to
     * the inherited createImplInstance, which produces the provider instance used below.
     */
    public PrivilegeApiInterface(Class<? extends PrivilegeProvider> implClass) {
        // The result of createImplInstance goes to the PrivilegeProvider constructor
        // below rather than back into this one.
        this(createImplInstance(implClass, "com.vmware.cis.authz.impl.PrivilegeImpl", PrivilegeProvider.class));
    }
    /**
     * Order matters here. super must set the identifier before any method class is built, because
     * each method constructor calls getIdentifier(). impl is assigned before registration, so no
     * registered method exists while it is unset.
     */
    public PrivilegeApiInterface(PrivilegeProvider impl) {
        super("com.vmware.cis.authz.privilege");
        // Validate.notNull throws IllegalArgumentException for a null provider, so construction
        // fails before any operation is registered.
        org.apache.commons.lang.Validate.notNull(impl);
        this.impl = impl;
        // Each registerMethod call adds one operation. An operation left out of this list would
        // not be reachable through this interface even though its class exists.
        this.registerMethod(new CreateApiMethod());
        this.registerMethod(new GetApiMethod());
        this.registerMethod(new UpdateApiMethod());
        this.registerMethod(new DeleteApiMethod());
        this.registerMethod(new ListApiMethod());
        this.registerMethod(new QueryApiMethod());
        this.registerMethod(new BatchQueryApiMethod());
        this.registerMethod(new HasPrivilegesApiMethod());
        this.registerMethod(new BatchHasPrivilegesApiMethod());
    }
}
