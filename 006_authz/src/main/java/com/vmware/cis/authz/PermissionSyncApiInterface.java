/*
 * Exposes a permission provider as a vAPI interface named "com.vmware.cis.authz.permission" by
 * registering eight method skeletons: create, get, update, delete, list, query, list_detail and
 * query_detail. Each skeleton unpacks its StructValue input against a PermissionDefinitions input
 * type, calls the matching method on the one shared PermissionSyncProvider, and converts the
 * return value back to vAPI data with the matching output type. The provider is stored once in the
 * main constructor, which the other two constructors chain into, and methods are registered only
 * after it is validated and stored. A RuntimeException from a provider call becomes an error
 * result through toErrorValue instead of escaping the invocation.
 */
package com.vmware.cis.authz;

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

import java.util.Arrays;

import org.apache.commons.lang.Validate;

/** Interface to create the servant's API definition */
public class PermissionSyncApiInterface extends ApiInterfaceSkeleton {
    /**
     * Provider that every inner method's doInvoke delegates to through the outer instance;
     * assigned once in the main constructor and non-null after Validate.notNull there.
     */
    private PermissionSyncProvider impl;

    /**
     * Serves the "create" operation, which takes a "create_spec" field and returns the identifier
     * string from the provider; invalid_argument and unauthorized are the error types it passes to
     * the skeleton.
     */
    private class CreateApiMethod extends ApiMethodSkeleton {
        public CreateApiMethod() {
            // Arguments are the outer interface identifier, the wire operation name, the input and
            // output struct definitions, the outer type converter and the error types; each error
            // type is wrapped in a TypeReference so its StructDefinitions constant is read only
            // when resolve is called.
            super(
                PermissionSyncApiInterface.this.getIdentifier(),
                "create",
                PermissionDefinitions.__createInput,
                PermissionDefinitions.__createOutput,
                PermissionSyncApiInterface.this.getTypeConverter(),
                Arrays.asList(new Type[] {
                    new TypeReference<StructType>() {
                        @Override
                        public StructType resolve() {
                            return com.vmware.vapi.std.errors.StructDefinitions.invalidArgument;
                        };
                    },
                    new TypeReference<StructType>() {
                        @Override
                        public StructType resolve() {
                            return com.vmware.vapi.std.errors.StructDefinitions.unauthorized;
                        };
                    }
                })
            );
        }

        @Override
        public void doInvoke(InvocationContext ctx, StructValue input, AsyncHandle<MethodResult> handle) {
            // The extractor reads fields of the incoming struct using the same input definition
            // passed to the skeleton, so field names here must match that definition.
            StructValueExtractor extractor = new StructValueExtractor(
                input, PermissionDefinitions.__createInput, PermissionSyncApiInterface.this.getTypeConverter());
            // Extraction and the cast run before the try block, so an exception raised here leaves
            // doInvoke directly instead of being turned into an error result.
            PermissionTypes.CreateSpec createSpec = (PermissionTypes.CreateSpec) extractor.valueForField("create_spec");
            // The try covers the provider call and the conversion of its return value, so a
            // RuntimeException from either produces an error result.
            try {
                // Evaluated inside out: provider create, then convertToVapi with the output
                // definition, then newResult; the handle receives exactly one result on either
                // path.
                handle.setResult(
                    MethodResult.newResult(
                        PermissionSyncApiInterface.this.getTypeConverter().convertToVapi(
                            PermissionSyncApiInterface.this.impl.create(createSpec, ctx),
                            PermissionDefinitions.__createOutput
                        )
                    )
                );
            } catch ( RuntimeException e ) {
                // toErrorValue comes from ApiInterfaceSkeleton and maps the caught exception to an
                // error value; only unchecked exceptions are caught, which covers everything the
                // provider interface can throw since it declares none.
                handle.setResult(MethodResult.newErrorResult(toErrorValue(e)));
            }
        }
    }

    /**
     * Serves the "get" operation: reads an "id" string and returns the provider's Info converted
     * with the get output definition; not_found and unauthorized are its error types.
     */
    private class GetApiMethod extends ApiMethodSkeleton {
        public GetApiMethod() {
            super(
                PermissionSyncApiInterface.this.getIdentifier(),
                "get",
                PermissionDefinitions.__getInput,
                PermissionDefinitions.__getOutput,
                PermissionSyncApiInterface.this.getTypeConverter(),
                Arrays.asList(new Type[] {
                    new TypeReference<StructType>() {
                        @Override
                        public StructType resolve() {
                            return com.vmware.vapi.std.errors.StructDefinitions.notFound;
                        };
                    },
                    new TypeReference<StructType>() {
                        @Override
                        public StructType resolve() {
                            return com.vmware.vapi.std.errors.StructDefinitions.unauthorized;
                        };
                    }
                })
            );
        }

        @Override
        public void doInvoke(InvocationContext ctx, StructValue input, AsyncHandle<MethodResult> handle) {
            StructValueExtractor extractor = new StructValueExtractor(
                input, PermissionDefinitions.__getInput, PermissionSyncApiInterface.this.getTypeConverter());
            // The field value is cast to String, so the input definition must describe "id" as a
            // string type.
            String id = (String) extractor.valueForField("id");
            try {
                handle.setResult(
                    MethodResult.newResult(
                        PermissionSyncApiInterface.this.getTypeConverter().convertToVapi(
                            PermissionSyncApiInterface.this.impl.get(id, ctx),
                            PermissionDefinitions.__getOutput
                        )
                    )
                );
            } catch ( RuntimeException e ) {
                handle.setResult(MethodResult.newErrorResult(toErrorValue(e)));
            }
        }
    }

    /**
     * Serves the "update" operation with three error types, not_found, invalid_argument and
     * unauthorized, the widest set among the eight methods.
     */
    private class UpdateApiMethod extends ApiMethodSkeleton {
        public UpdateApiMethod() {
            super(
                PermissionSyncApiInterface.this.getIdentifier(),
                "update",
                PermissionDefinitions.__updateInput,
                PermissionDefinitions.__updateOutput,
                PermissionSyncApiInterface.this.getTypeConverter(),
                Arrays.asList(new Type[] {
                    new TypeReference<StructType>() {
                        @Override
                        public StructType resolve() {
                            return com.vmware.vapi.std.errors.StructDefinitions.notFound;
                        };
                    },
                    new TypeReference<StructType>() {
                        @Override
                        public StructType resolve() {
                            return com.vmware.vapi.std.errors.StructDefinitions.invalidArgument;
                        };
                    },
                    new TypeReference<StructType>() {
                        @Override
                        public StructType resolve() {
                            return com.vmware.vapi.std.errors.StructDefinitions.unauthorized;
                        };
                    }
                })
            );
        }

        @Override
        public void doInvoke(InvocationContext ctx, StructValue input, AsyncHandle<MethodResult> handle) {
            StructValueExtractor extractor = new StructValueExtractor(
                input, PermissionDefinitions.__updateInput, PermissionSyncApiInterface.this.getTypeConverter());
            String id = (String) extractor.valueForField("id");
            // Both fields are read up front from the same extractor before the provider is called.
            PermissionTypes.UpdateSpec updateSpec = (PermissionTypes.UpdateSpec) extractor.valueForField("update_spec");
            try {
                // The provider's update returns nothing, so no output conversion is needed here.
                PermissionSyncApiInterface.this.impl.update(id, updateSpec, ctx);
                // A success result carrying the VoidValue singleton is set only after update
                // returns normally; if update throws, only the error result below is set.
                handle.setResult(MethodResult.newResult(VoidValue.getInstance()));
            } catch ( RuntimeException e ) {
                handle.setResult(MethodResult.newErrorResult(toErrorValue(e)));
            }
        }
    }

    /**
     * Serves the "delete" operation, which like get takes only an "id" and declares not_found and
     * unauthorized.
     */
    private class DeleteApiMethod extends ApiMethodSkeleton {
        public DeleteApiMethod() {
            super(
                PermissionSyncApiInterface.this.getIdentifier(),
                "delete",
                PermissionDefinitions.__deleteInput,
                PermissionDefinitions.__deleteOutput,
                PermissionSyncApiInterface.this.getTypeConverter(),
                Arrays.asList(new Type[] {
                    new TypeReference<StructType>() {
                        @Override
                        public StructType resolve() {
                            return com.vmware.vapi.std.errors.StructDefinitions.notFound;
                        };
                    },
                    new TypeReference<StructType>() {
                        @Override
                        public StructType resolve() {
                            return com.vmware.vapi.std.errors.StructDefinitions.unauthorized;
                        };
                    }
                })
            );
        }

        @Override
        public void doInvoke(InvocationContext ctx, StructValue input, AsyncHandle<MethodResult> handle) {
            StructValueExtractor extractor = new StructValueExtractor(
                input, PermissionDefinitions.__deleteInput, PermissionSyncApiInterface.this.getTypeConverter());
            // Read outside the try, so a bad "id" field fails before the provider is reached.
            String id = (String) extractor.valueForField("id");
            try {
                PermissionSyncApiInterface.this.impl.delete(id, ctx);
                // Same void success pattern as update: the result is set only after delete
                // completes without throwing.
                handle.setResult(MethodResult.newResult(VoidValue.getInstance()));
            } catch ( RuntimeException e ) {
                handle.setResult(MethodResult.newErrorResult(toErrorValue(e)));
            }
        }
    }

    /**
     * Serves the "list" operation, whose only error type is unauthorized; the provider call takes
     * just the invocation context.
     */
    private class ListApiMethod extends ApiMethodSkeleton {
        public ListApiMethod() {
            super(
                PermissionSyncApiInterface.this.getIdentifier(),
                "list",
                PermissionDefinitions.__listInput,
                PermissionDefinitions.__listOutput,
                PermissionSyncApiInterface.this.getTypeConverter(),
                Arrays.asList(new Type[] {
                    new TypeReference<StructType>() {
                        @Override
                        public StructType resolve() {
                            return com.vmware.vapi.std.errors.StructDefinitions.unauthorized;
                        };
                    }
                })
            );
        }

        @Override
        public void doInvoke(InvocationContext ctx, StructValue input, AsyncHandle<MethodResult> handle) {
            StructValueExtractor extractor = new StructValueExtractor(
                input, PermissionDefinitions.__listInput, PermissionSyncApiInterface.this.getTypeConverter());
            // No input field is passed on; the provider's list of identifier strings is converted
            // with the list output definition.
            try {
                handle.setResult(
                    MethodResult.newResult(
                        PermissionSyncApiInterface.this.getTypeConverter().convertToVapi(
                            PermissionSyncApiInterface.this.impl.list(ctx),
                            PermissionDefinitions.__listOutput
                        )
                    )
                );
            } catch ( RuntimeException e ) {
                handle.setResult(MethodResult.newErrorResult(toErrorValue(e)));
            }
        }
    }

    /**
     * Serves the "query" operation: filters identifiers with a QuerySpec read from "query_spec";
     * unauthorized is its only error type.
     */
    private class QueryApiMethod extends ApiMethodSkeleton {
        public QueryApiMethod() {
            super(
                PermissionSyncApiInterface.this.getIdentifier(),
                "query",
                PermissionDefinitions.__queryInput,
                PermissionDefinitions.__queryOutput,
                PermissionSyncApiInterface.this.getTypeConverter(),
                Arrays.asList(new Type[] {
                    new TypeReference<StructType>() {
                        @Override
                        public StructType resolve() {
                            return com.vmware.vapi.std.errors.StructDefinitions.unauthorized;
                        };
                    }
                })
            );
        }

        @Override
        public void doInvoke(InvocationContext ctx, StructValue input, AsyncHandle<MethodResult> handle) {
            StructValueExtractor extractor = new StructValueExtractor(
                input, PermissionDefinitions.__queryInput, PermissionSyncApiInterface.this.getTypeConverter());
            // The same "query_spec" field name and QuerySpec type are used by query_detail below.
            PermissionTypes.QuerySpec querySpec = (PermissionTypes.QuerySpec) extractor.valueForField("query_spec");
            try {
                handle.setResult(
                    MethodResult.newResult(
                        PermissionSyncApiInterface.this.getTypeConverter().convertToVapi(
                            PermissionSyncApiInterface.this.impl.query(querySpec, ctx),
                            PermissionDefinitions.__queryOutput
                        )
                    )
                );
            } catch ( RuntimeException e ) {
                handle.setResult(MethodResult.newErrorResult(toErrorValue(e)));
            }
        }
    }

    /**
     * Serves "list_detail", mapped to the Java method listDetail; it returns full Info entries
     * rather than identifiers and declares only unauthorized.
     */
    private class ListDetailApiMethod extends ApiMethodSkeleton {
        public ListDetailApiMethod() {
            super(
                PermissionSyncApiInterface.this.getIdentifier(),
                "list_detail",
                PermissionDefinitions.__listDetailInput,
                PermissionDefinitions.__listDetailOutput,
                PermissionSyncApiInterface.this.getTypeConverter(),
                Arrays.asList(new Type[] {
                    new TypeReference<StructType>() {
                        @Override
                        public StructType resolve() {
                            return com.vmware.vapi.std.errors.StructDefinitions.unauthorized;
                        };
                    }
                })
            );
        }

        @Override
        public void doInvoke(InvocationContext ctx, StructValue input, AsyncHandle<MethodResult> handle) {
            StructValueExtractor extractor = new StructValueExtractor(
                input, PermissionDefinitions.__listDetailInput, PermissionSyncApiInterface.this.getTypeConverter());
            try {
                // The output definition for list_detail must describe a list of Info structs,
                // because the converter shapes the provider's List<Info> by that definition.
                handle.setResult(
                    MethodResult.newResult(
                        PermissionSyncApiInterface.this.getTypeConverter().convertToVapi(
                            PermissionSyncApiInterface.this.impl.listDetail(ctx),
                            PermissionDefinitions.__listDetailOutput
                        )
                    )
                );
            } catch ( RuntimeException e ) {
                handle.setResult(MethodResult.newErrorResult(toErrorValue(e)));
            }
        }
    }

    /**
     * Serves "query_detail", mapped to queryDetail: the same QuerySpec input as query, but
     * returning Info entries instead of identifiers.
     */
    private class QueryDetailApiMethod extends ApiMethodSkeleton {
        public QueryDetailApiMethod() {
            super(
                PermissionSyncApiInterface.this.getIdentifier(),
                "query_detail",
                PermissionDefinitions.__queryDetailInput,
                PermissionDefinitions.__queryDetailOutput,
                PermissionSyncApiInterface.this.getTypeConverter(),
                Arrays.asList(new Type[] {
                    new TypeReference<StructType>() {
                        @Override
                        public StructType resolve() {
                            return com.vmware.vapi.std.errors.StructDefinitions.unauthorized;
                        };
                    }
                })
            );
        }

        @Override
        public void doInvoke(InvocationContext ctx, StructValue input, AsyncHandle<MethodResult> handle) {
            StructValueExtractor extractor = new StructValueExtractor(
                input, PermissionDefinitions.__queryDetailInput, PermissionSyncApiInterface.this.getTypeConverter());
            // Reuses the query extraction pattern; only the provider method and the output
            // definition differ from QueryApiMethod.
            PermissionTypes.QuerySpec querySpec = (PermissionTypes.QuerySpec) extractor.valueForField("query_spec");
            try {
                handle.setResult(
                    MethodResult.newResult(
                        PermissionSyncApiInterface.this.getTypeConverter().convertToVapi(
                            PermissionSyncApiInterface.this.impl.queryDetail(querySpec, ctx),
                            PermissionDefinitions.__queryDetailOutput
                        )
                    )
                );
            } catch ( RuntimeException e ) {
                handle.setResult(MethodResult.newErrorResult(toErrorValue(e)));
            }
        }
    }

    /**
     * The cast on null picks the Class overload; without it the call would be ambiguous between
     * the Class constructor and the provider constructor, since both take one reference argument.
     */
    public PermissionSyncApiInterface() {
        this((Class<? extends com.vmware.cis.authz.PermissionSyncProvider>) null);
    }

    /**
     * Passes the caller's class, a default implementation name and the required interface to
     * createImplInstance. The object it yields is handed to the main
     * constructor, which rejects null.
     */
    public PermissionSyncApiInterface(Class<? extends com.vmware.cis.authz.PermissionSyncProvider> serviceClass) {
        // createImplInstance is called before this object exists, which Java allows in an explicit
        // constructor invocation only for static members; its result decides the provider stored
        // in impl.
        this(
            createImplInstance(
                serviceClass,
                "com.vmware.cis.authz.impl.PermissionImpl",
                PermissionSyncProvider.class
            )
        );
    }

    /**
     * Main constructor: every instance ends here, so this is the one place where the provider is
     * checked and methods are registered.
     */
    public PermissionSyncApiInterface(com.vmware.cis.authz.PermissionSyncProvider impl) {
        // Names the interface; the inner classes read this name back through getIdentifier when
        // they are built during registration below.
        super("com.vmware.cis.authz.permission");
        // Commons Lang Validate throws IllegalArgumentException on null, so construction fails
        // early rather than each doInvoke failing on a null provider later.
        Validate.notNull(impl);

        // Set before any registerMethod call so that no registered method can run against an unset
        // provider.
        this.impl = impl;

        // Each inner class is a non-static member bound to this outer instance, and its
        // constructor calls getIdentifier and getTypeConverter, so these calls must follow the
        // super call.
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
