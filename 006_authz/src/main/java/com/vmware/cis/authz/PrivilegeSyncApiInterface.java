/*
 * Exposes a PrivilegeSyncProvider implementation as the vAPI service
 * "com.vmware.cis.authz.privilege", with one ApiMethodSkeleton subclass per operation. The
 * constructors chain down to the one taking an instance, which stores it as impl and registers
 * nine method objects. Each method object names its operation, its input and output definitions
 * from PrivilegeDefinitions, the shared type converter and the error structs it may report. On a
 * call, doInvoke pulls Java values out of the incoming StructValue and calls the matching impl
 * method synchronously. It then converts any return value back to vAPI form and hands either that
 * result or a converted RuntimeException to the AsyncHandle.
 */
package com.vmware.cis.authz;

import com.vmware.cis.authz.PrivilegeTypes.BatchQuerySpec;
import com.vmware.cis.authz.PrivilegeTypes.CreateSpec;
import com.vmware.cis.authz.PrivilegeTypes.QuerySpec;
import com.vmware.cis.authz.PrivilegeTypes.UpdateSpec;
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
import java.util.List;

import org.apache.commons.lang.Validate;

/**
 * ApiInterfaceSkeleton for the "com.vmware.cis.authz.privilege" service which
 * takes an impl class to bind with vAPI runtime.
 */
public class PrivilegeSyncApiInterface extends ApiInterfaceSkeleton {
    /**
     * Implementation which will be invoked for all method invocations.
     */
    private PrivilegeSyncProvider impl;

    /**
     * Default constructor. Uses default implementation
     */
    public PrivilegeSyncApiInterface() {
        // The cast selects the Class-taking constructor; a bare null would match both the Class
        // and the PrivilegeSyncProvider overloads, and the call would fail to compile as
        // ambiguous.
        this((Class<? extends PrivilegeSyncProvider>) null);
    }

    /**
     * @param implClass Class of the implementation
     */
    public PrivilegeSyncApiInterface(Class<? extends PrivilegeSyncProvider> implClass) {
        // createImplInstance receives the caller's class (null when reached from the no-argument
        // constructor), the fully qualified name of a default implementation and the interface the
        // instance must satisfy; the instance it returns is then checked and stored by the
        // constructor below.
        this(createImplInstance(implClass, "com.vmware.cis.authz.impl.PrivilegeImpl",
                                PrivilegeSyncProvider.class));
    }

    /**
     * @param impl Implementation
     */
    public PrivilegeSyncApiInterface(PrivilegeSyncProvider impl) {
        // The service identifier is passed to the superclass first because every method object
        // built below reads it back through getIdentifier inside its own constructor.
        super("com.vmware.cis.authz.privilege");
        // Sanity check
        Validate.notNull(impl);
        // Every method object reaches this field through PrivilegeSyncApiInterface.this when it is
        // invoked, so all nine operations share this one implementation instance.
        this.impl = impl;
        // The inner classes are non-static, so each construction captures this outer instance and
        // reads the identifier and type converter from it. The operation names used on the wire
        // are the snake_case strings given in each inner constructor, for example "batch_query"
        // for BatchQueryApiMethod.
        registerMethod(new CreateApiMethod());
        registerMethod(new GetApiMethod());
        registerMethod(new UpdateApiMethod());
        registerMethod(new DeleteApiMethod());
        registerMethod(new ListApiMethod());
        registerMethod(new QueryApiMethod());
        registerMethod(new BatchQueryApiMethod());
        registerMethod(new HasPrivilegesApiMethod());
        registerMethod(new BatchHasPrivilegesApiMethod());
    }

    /**
     * ApiMethod for "create" operation
     */
    private class CreateApiMethod extends ApiMethodSkeleton {
        /**
         * Besides the operation name and its input and output definitions, the last argument lists
         * the error structs create can report: alreadyExists, invalidArgument and unauthorized.
         */
        public CreateApiMethod() {
            super(PrivilegeSyncApiInterface.this.getIdentifier(),
                  "create",
                  PrivilegeDefinitions.__createInput,
                  PrivilegeDefinitions.__createOutput,
                  PrivilegeSyncApiInterface.this.getTypeConverter(),
                  Arrays.asList(new Type[] {new TypeReference<StructType>() {
                                // Each error type is wrapped in an anonymous TypeReference, so the
                                // standard error StructDefinitions field is only read when
                                // resolve() is called, not while this constructor runs.
                                @Override
                                public StructType resolve() {
                                    return com.vmware.vapi.std.errors.
                                           StructDefinitions.alreadyExists;
                                }
                            },
                            new TypeReference<StructType>() {
                                @Override
                                public StructType resolve() {
                                    return com.vmware.vapi.std.errors.
                                           StructDefinitions.invalidArgument;
                                }
                            },
                            new TypeReference<StructType>() {
                                @Override
                                public StructType resolve() {
                                    return com.vmware.vapi.std.errors.
                                           StructDefinitions.unauthorized;
                                }
            }}));
        }

        @Override
        public void doInvoke(InvocationContext ctx, StructValue in, AsyncHandle<MethodResult> asyncHandle) {
            // The extractor reads named fields of the incoming struct against the __createInput
            // definition and uses the shared converter to turn each one into its Java binding
            // type.
            StructValueExtractor extractor = new StructValueExtractor(
                    in, PrivilegeDefinitions.__createInput,
                    PrivilegeSyncApiInterface.this.getTypeConverter());
            // Fields are extracted and cast before the try block, so a conversion or cast failure
            // here leaves doInvoke as an exception instead of being reported through asyncHandle.
            java.lang.String id = (java.lang.String) extractor.valueForField("id");
            // The wire name is "create_spec" in snake_case while the Java parameter is createSpec;
            // the extractor already returns the bound CreateSpec, so only a cast is needed.
            com.vmware.cis.authz.PrivilegeTypes.CreateSpec createSpec = (CreateSpec) extractor
                    .valueForField("create_spec");
            try {
                // create returns nothing, so success is reported with the VoidValue singleton as
                // the result value; the impl call and setResult both run on the calling thread, so
                // the handle is completed before doInvoke returns.
                PrivilegeSyncApiInterface.this.impl.create(id, createSpec, ctx);
                MethodResult result = MethodResult.newResult(VoidValue.getInstance());
                asyncHandle.setResult(result);
            } catch (RuntimeException e) {
                // Only RuntimeException is caught; toErrorValue, inherited from
                // ApiInterfaceSkeleton, turns it into an error value and the handle receives that
                // error result in place of a normal one. Errors such as OutOfMemoryError are not
                // caught and propagate out of doInvoke.
                asyncHandle.setResult(MethodResult.newErrorResult(toErrorValue(e)));
            }
        }
    }

    /**
     * ApiMethod for "get" operation
     */
    private class GetApiMethod extends ApiMethodSkeleton {
        /**
         * get declares only notFound and unauthorized as reportable errors.
         */
        public GetApiMethod() {
            super(PrivilegeSyncApiInterface.this.getIdentifier(),
                  "get",
                  PrivilegeDefinitions.__getInput,
                  PrivilegeDefinitions.__getOutput,
                  PrivilegeSyncApiInterface.this.getTypeConverter(),
                  Arrays.asList(new Type[] {new TypeReference<StructType>() {
                                @Override
                                public StructType resolve() {
                                    return com.vmware.vapi.std.errors.
                                           StructDefinitions.notFound;
                                }
                            },
                            new TypeReference<StructType>() {
                                @Override
                                public StructType resolve() {
                                    return com.vmware.vapi.std.errors.
                                           StructDefinitions.unauthorized;
                                }
            }}));
        }

        @Override
        public void doInvoke(InvocationContext ctx, StructValue in, AsyncHandle<MethodResult> asyncHandle) {
            StructValueExtractor extractor = new StructValueExtractor(
                    in, PrivilegeDefinitions.__getInput,
                    PrivilegeSyncApiInterface.this.getTypeConverter());
            // Only the "id" field is read; get takes no spec.
            java.lang.String id = (java.lang.String) extractor.valueForField("id");
            try {
                // The Info returned by impl.get is converted with __getOutput inside the try, so a
                // failure during conversion is reported as an error result just like one thrown by
                // the implementation.
                MethodResult result = MethodResult.newResult(
                        PrivilegeSyncApiInterface.this.getTypeConverter().convertToVapi(
                                PrivilegeSyncApiInterface.this.impl.get(id, ctx),
                                PrivilegeDefinitions.__getOutput));
                asyncHandle.setResult(result);
            } catch (RuntimeException e) {
                asyncHandle.setResult(MethodResult.newErrorResult(toErrorValue(e)));
            }
        }
    }

    /**
     * ApiMethod for "update" operation
     */
    private class UpdateApiMethod extends ApiMethodSkeleton {
        /**
         * update declares notFound and unauthorized; unlike create it does not list alreadyExists
         * or invalidArgument.
         */
        public UpdateApiMethod() {
            super(PrivilegeSyncApiInterface.this.getIdentifier(),
                  "update",
                  PrivilegeDefinitions.__updateInput,
                  PrivilegeDefinitions.__updateOutput,
                  PrivilegeSyncApiInterface.this.getTypeConverter(),
                  Arrays.asList(new Type[] {new TypeReference<StructType>() {
                                @Override
                                public StructType resolve() {
                                    return com.vmware.vapi.std.errors.
                                           StructDefinitions.notFound;
                                }
                            },
                            new TypeReference<StructType>() {
                                @Override
                                public StructType resolve() {
                                    return com.vmware.vapi.std.errors.
                                           StructDefinitions.unauthorized;
                                }
            }}));
        }

        @Override
        public void doInvoke(InvocationContext ctx, StructValue in, AsyncHandle<MethodResult> asyncHandle) {
            StructValueExtractor extractor = new StructValueExtractor(
                    in, PrivilegeDefinitions.__updateInput,
                    PrivilegeSyncApiInterface.this.getTypeConverter());
            java.lang.String id = (java.lang.String) extractor.valueForField("id");
            // The spec comes from the "update_spec" field and is passed together with the id to
            // impl.update.
            com.vmware.cis.authz.PrivilegeTypes.UpdateSpec updateSpec = (UpdateSpec) extractor
                    .valueForField("update_spec");
            try {
                // impl.update must return normally for the void result below to be sent; any
                // RuntimeException skips it and goes to the catch, so the handle receives exactly
                // one result either way.
                PrivilegeSyncApiInterface.this.impl.update(id, updateSpec, ctx);
                MethodResult result = MethodResult.newResult(VoidValue.getInstance());
                asyncHandle.setResult(result);
            } catch (RuntimeException e) {
                asyncHandle.setResult(MethodResult.newErrorResult(toErrorValue(e)));
            }
        }
    }

    /**
     * ApiMethod for "delete" operation
     */
    private class DeleteApiMethod extends ApiMethodSkeleton {
        /**
         * delete declares notFound and unauthorized, the same pair as get and update.
         */
        public DeleteApiMethod() {
            super(PrivilegeSyncApiInterface.this.getIdentifier(),
                  "delete",
                  PrivilegeDefinitions.__deleteInput,
                  PrivilegeDefinitions.__deleteOutput,
                  PrivilegeSyncApiInterface.this.getTypeConverter(),
                  Arrays.asList(new Type[] {new TypeReference<StructType>() {
                                @Override
                                public StructType resolve() {
                                    return com.vmware.vapi.std.errors.
                                           StructDefinitions.notFound;
                                }
                            },
                            new TypeReference<StructType>() {
                                @Override
                                public StructType resolve() {
                                    return com.vmware.vapi.std.errors.
                                           StructDefinitions.unauthorized;
                                }
            }}));
        }

        @Override
        public void doInvoke(InvocationContext ctx, StructValue in, AsyncHandle<MethodResult> asyncHandle) {
            // Same extraction pattern as get: only "id" is read from the struct checked against
            // __deleteInput.
            StructValueExtractor extractor = new StructValueExtractor(
                    in, PrivilegeDefinitions.__deleteInput,
                    PrivilegeSyncApiInterface.this.getTypeConverter());
            java.lang.String id = (java.lang.String) extractor.valueForField("id");
            try {
                // Only the id is passed; as with create and update, success carries no data beyond
                // the VoidValue.
                PrivilegeSyncApiInterface.this.impl.delete(id, ctx);
                MethodResult result = MethodResult.newResult(VoidValue.getInstance());
                asyncHandle.setResult(result);
            } catch (RuntimeException e) {
                asyncHandle.setResult(MethodResult.newErrorResult(toErrorValue(e)));
            }
        }
    }

    /**
     * ApiMethod for "list" operation
     */
    private class ListApiMethod extends ApiMethodSkeleton {
        /**
         * list, query, batch_query, has_privileges and batch_has_privileges each declare only
         * unauthorized as a reportable error.
         */
        public ListApiMethod() {
            super(PrivilegeSyncApiInterface.this.getIdentifier(),
                  "list",
                  PrivilegeDefinitions.__listInput,
                  PrivilegeDefinitions.__listOutput,
                  PrivilegeSyncApiInterface.this.getTypeConverter(),
                  Arrays.asList(new Type[] {new TypeReference<StructType>() {
                                @Override
                                public StructType resolve() {
                                    return com.vmware.vapi.std.errors.
                                           StructDefinitions.unauthorized;
                                }
            }}));
        }

        @Override
        public void doInvoke(InvocationContext ctx, StructValue in, AsyncHandle<MethodResult> asyncHandle) {
            StructValueExtractor extractor = new StructValueExtractor(
                    in, PrivilegeDefinitions.__listInput,
                    PrivilegeSyncApiInterface.this.getTypeConverter());

            try {
                // impl.list takes only the context; its List<String> of privilege ids is converted
                // with __listOutput inside the try, so conversion failures also become error
                // results.
                MethodResult result = MethodResult.newResult(
                        PrivilegeSyncApiInterface.this.getTypeConverter().convertToVapi(
                                PrivilegeSyncApiInterface.this.impl.list(ctx),
                                PrivilegeDefinitions.__listOutput));
                asyncHandle.setResult(result);
            } catch (RuntimeException e) {
                asyncHandle.setResult(MethodResult.newErrorResult(toErrorValue(e)));
            }
        }
    }

    /**
     * ApiMethod for "query" operation
     */
    private class QueryApiMethod extends ApiMethodSkeleton {
        public QueryApiMethod() {
            super(PrivilegeSyncApiInterface.this.getIdentifier(),
                  "query",
                  PrivilegeDefinitions.__queryInput,
                  PrivilegeDefinitions.__queryOutput,
                  PrivilegeSyncApiInterface.this.getTypeConverter(),
                  Arrays.asList(new Type[] {new TypeReference<StructType>() {
                                @Override
                                public StructType resolve() {
                                    return com.vmware.vapi.std.errors.
                                           StructDefinitions.unauthorized;
                                }
            }}));
        }

        @Override
        public void doInvoke(InvocationContext ctx, StructValue in, AsyncHandle<MethodResult> asyncHandle) {
            StructValueExtractor extractor = new StructValueExtractor(
                    in, PrivilegeDefinitions.__queryInput,
                    PrivilegeSyncApiInterface.this.getTypeConverter());
            // The single filter comes from the "query_spec" field; has_privileges reads a field of
            // the same name and the same QuerySpec type.
            com.vmware.cis.authz.PrivilegeTypes.QuerySpec querySpec = (QuerySpec) extractor
                    .valueForField("query_spec");
            try {
                // impl.query returns the matching privilege ids as a List<String>, converted
                // against __queryOutput before being placed on the handle.
                MethodResult result = MethodResult.newResult(
                        PrivilegeSyncApiInterface.this.getTypeConverter().convertToVapi(
                                PrivilegeSyncApiInterface.this.impl.query(querySpec, ctx),
                                PrivilegeDefinitions.__queryOutput));
                asyncHandle.setResult(result);
            } catch (RuntimeException e) {
                asyncHandle.setResult(MethodResult.newErrorResult(toErrorValue(e)));
            }
        }
    }

    /**
     * ApiMethod for "batch_query" operation
     */
    private class BatchQueryApiMethod extends ApiMethodSkeleton {
        public BatchQueryApiMethod() {
            super(PrivilegeSyncApiInterface.this.getIdentifier(),
                  "batch_query",
                  PrivilegeDefinitions.__batchQueryInput,
                  PrivilegeDefinitions.__batchQueryOutput,
                  PrivilegeSyncApiInterface.this.getTypeConverter(),
                  Arrays.asList(new Type[] {new TypeReference<StructType>() {
                                @Override
                                public StructType resolve() {
                                    return com.vmware.vapi.std.errors.
                                           StructDefinitions.unauthorized;
                                }
            }}));
        }

        @Override
        public void doInvoke(InvocationContext ctx, StructValue in, AsyncHandle<MethodResult> asyncHandle) {
            StructValueExtractor extractor = new StructValueExtractor(
                    in, PrivilegeDefinitions.__batchQueryInput,
                    PrivilegeSyncApiInterface.this.getTypeConverter());
            // Here the field is named "query_specs" and holds one BatchQuerySpec, which is passed
            // whole to impl.batchQuery.
            com.vmware.cis.authz.PrivilegeTypes.BatchQuerySpec querySpecs = (BatchQuerySpec) extractor
                    .valueForField("query_specs");
            try {
                // batchQuery returns a List<List<String>>, one inner list of ids per query
                // according to the provider's contract; __batchQueryOutput drives conversion of
                // the nested lists.
                MethodResult result = MethodResult.newResult(
                        PrivilegeSyncApiInterface.this.getTypeConverter().convertToVapi(
                                PrivilegeSyncApiInterface.this.impl.batchQuery(querySpecs, ctx),
                                PrivilegeDefinitions.__batchQueryOutput));
                asyncHandle.setResult(result);
            } catch (RuntimeException e) {
                asyncHandle.setResult(MethodResult.newErrorResult(toErrorValue(e)));
            }
        }
    }

    /**
     * ApiMethod for "has_privileges" operation
     */
    private class HasPrivilegesApiMethod extends ApiMethodSkeleton {
        public HasPrivilegesApiMethod() {
            super(PrivilegeSyncApiInterface.this.getIdentifier(),
                  "has_privileges",
                  PrivilegeDefinitions.__hasPrivilegesInput,
                  PrivilegeDefinitions.__hasPrivilegesOutput,
                  PrivilegeSyncApiInterface.this.getTypeConverter(),
                  Arrays.asList(new Type[] {new TypeReference<StructType>() {
                                @Override
                                public StructType resolve() {
                                    return com.vmware.vapi.std.errors.
                                           StructDefinitions.unauthorized;
                                }
            }}));
        }

        @Override
        public void doInvoke(InvocationContext ctx, StructValue in, AsyncHandle<MethodResult> asyncHandle) {
            StructValueExtractor extractor = new StructValueExtractor(
                    in, PrivilegeDefinitions.__hasPrivilegesInput,
                    PrivilegeSyncApiInterface.this.getTypeConverter());
            // has_privileges takes two inputs: the filter in "query_spec" and the ids to check in
            // "privilege_ids".
            com.vmware.cis.authz.PrivilegeTypes.QuerySpec querySpec = (QuerySpec) extractor
                    .valueForField("query_spec");
            // The cast to List<String> is unchecked: generics are erased at run time, so a list
            // holding other element types would only fail later, where an element is used as a
            // String.
            java.util.List<java.lang.String> privilegeIds = (java.util.List<String>)
                    extractor.valueForField("privilege_ids");
            try {
                // The primitive boolean from hasPrivileges is boxed on its way into convertToVapi
                // and then converted against __hasPrivilegesOutput.
                MethodResult result = MethodResult.newResult(
                        PrivilegeSyncApiInterface.this.getTypeConverter().convertToVapi(
                                PrivilegeSyncApiInterface.this.impl.hasPrivileges(querySpec,
                                                                                  privilegeIds, ctx),
                                PrivilegeDefinitions.__hasPrivilegesOutput));
                asyncHandle.setResult(result);
            } catch (RuntimeException e) {
                asyncHandle.setResult(MethodResult.newErrorResult(toErrorValue(e)));
            }
        }
    }

    /**
     * ApiMethod for "batch_has_privileges" operation
     */
    private class BatchHasPrivilegesApiMethod extends ApiMethodSkeleton {
        public BatchHasPrivilegesApiMethod() {
            super(PrivilegeSyncApiInterface.this.getIdentifier(),
                  "batch_has_privileges",
                  PrivilegeDefinitions.__batchHasPrivilegesInput,
                  PrivilegeDefinitions.__batchHasPrivilegesOutput,
                  PrivilegeSyncApiInterface.this.getTypeConverter(),
                  Arrays.asList(new Type[] {new TypeReference<StructType>() {
                                @Override
                                public StructType resolve() {
                                    return com.vmware.vapi.std.errors.
                                           StructDefinitions.unauthorized;
                                }
            }}));
        }

        @Override
        public void doInvoke(InvocationContext ctx, StructValue in, AsyncHandle<MethodResult> asyncHandle) {
            StructValueExtractor extractor = new StructValueExtractor(
                    in, PrivilegeDefinitions.__batchHasPrivilegesInput,
                    PrivilegeSyncApiInterface.this.getTypeConverter());
            // For batch_has_privileges the input field keeps the name "query_spec" but is
            // extracted as a BatchQuerySpec, whereas batch_query reads its batch from
            // "query_specs".
            com.vmware.cis.authz.PrivilegeTypes.BatchQuerySpec batchQuerySpec = (BatchQuerySpec) extractor
                    .valueForField("query_spec");
            // A single privilegeIds list is extracted and passed for the whole batch, not one list
            // per query.
            java.util.List<java.lang.String> privilegeIds = (java.util.List<String>)
                    extractor.valueForField("privilege_ids");
            try {
                // The List<Boolean> from batchHasPrivileges is converted with
                // __batchHasPrivilegesOutput inside the try, so both implementation and conversion
                // failures reach the catch below.
                MethodResult result = MethodResult.newResult(
                        PrivilegeSyncApiInterface.this.getTypeConverter().convertToVapi(
                                PrivilegeSyncApiInterface.this.impl.batchHasPrivileges(batchQuerySpec,
                                                                                       privilegeIds, ctx),
                                PrivilegeDefinitions.__batchHasPrivilegesOutput));
                asyncHandle.setResult(result);
            } catch (RuntimeException e) {
                asyncHandle.setResult(MethodResult.newErrorResult(toErrorValue(e)));
            }
        }
    }
};
