/*
 * Builds, in one static initializer, the vAPI type descriptions used by the permission service:
 * four data structs (info, create spec, update spec, query spec) and the input and output types of
 * its eight operations. Data structs keep their fields in insertion order and carry a name map
 * that ties each wire field name to a Java property and its accessors. They are bound to
 * PermissionTypes classes, so converted values can be cast to those classes. Operation inputs are
 * unnamed "operation-input" structs bound to StructValue, which PermissionApiInterface takes apart
 * by field name. References between types go through TypeReference, so a type can name another
 * that is resolved later.
 */
package com.vmware.cis.authz;

import com.vmware.vapi.bindings.type.StructType;
import com.vmware.vapi.bindings.type.StructType.FieldNameDetails;
import com.vmware.vapi.bindings.type.Type;

/**
 * Type definitions of the permission service's structures and of its
 * operations' inputs and outputs.
 */
public class PermissionDefinitions {

    /**
     * Struct bound to PermissionTypes.Info: the full permission record returned by get,
     * list_detail and query_detail.
     */
    public static final com.vmware.vapi.bindings.type.StructType info;

    public static final com.vmware.vapi.bindings.type.StructType createSpec;

    public static final com.vmware.vapi.bindings.type.StructType updateSpec;

    public static final com.vmware.vapi.bindings.type.StructType querySpec;

    /**
     * Input and output pairs per operation; inputs are always StructType, while outputs use the
     * broader Type because they may be an ID, a list, a reference or void.
     */
    final public static com.vmware.vapi.bindings.type.StructType __createInput;

    final public static com.vmware.vapi.bindings.type.Type __createOutput;

    final public static com.vmware.vapi.bindings.type.StructType __getInput;

    final public static com.vmware.vapi.bindings.type.Type __getOutput;

    final public static com.vmware.vapi.bindings.type.StructType __updateInput;

    final public static com.vmware.vapi.bindings.type.Type __updateOutput;

    final public static com.vmware.vapi.bindings.type.StructType __deleteInput;

    final public static com.vmware.vapi.bindings.type.Type __deleteOutput;

    final public static com.vmware.vapi.bindings.type.StructType __listInput;

    final public static com.vmware.vapi.bindings.type.Type __listOutput;

    final public static com.vmware.vapi.bindings.type.StructType __queryInput;

    final public static com.vmware.vapi.bindings.type.Type __queryOutput;

    final public static com.vmware.vapi.bindings.type.StructType __listDetailInput;

    final public static com.vmware.vapi.bindings.type.Type __listDetailOutput;

    final public static com.vmware.vapi.bindings.type.StructType __queryDetailInput;

    final public static com.vmware.vapi.bindings.type.Type __queryDetailOutput;

    static {
        // A scratch variable that each block below fills; the following line copies it into the
        // final field, since each static final field must be assigned exactly once in this
        // initializer.
        com.vmware.vapi.bindings.type.StructType __x;

        {
            // LinkedHashMap keeps declaration order, here id, resource_id, principal, role_id,
            // propagate; operation inputs below use a plain HashMap instead.
            java.util.Map<String, Type> fields = new java.util.LinkedHashMap<String, Type>();
            // Keyed by canonical wire name, so the binding can map a field such as "resource_id"
            // to its Java name and accessors.
            java.util.Map<String, com.vmware.vapi.bindings.type.StructType.FieldNameDetails> nameDetailsMap = new java.util.HashMap<String, com.vmware.vapi.bindings.type.StructType.FieldNameDetails>();
            fields.put("id",
                new com.vmware.vapi.bindings.type.IdType("com.vmware.cis.authz.Permission"));
            // Each FieldNameDetails lists the wire name, Java property, getter and setter; for
            // example "resource_id" maps to resourceId, getResourceId and setResourceId.
            FieldNameDetails id = new FieldNameDetails("id", "id", "getId", "setId");
            nameDetailsMap.put(id.getCanonicalName(), id);
            // The std dynamicID struct is reached through a TypeReference, so the std
            // StructDefinitions field is read only when resolve() runs.
            fields.put("resource_id",
                new com.vmware.vapi.bindings.type.TypeReference<StructType>() {
                    @Override
                    public StructType resolve() {
                        return com.vmware.vapi.std.StructDefinitions.dynamicID;
                    }
                });
            FieldNameDetails resourceId = new FieldNameDetails("resource_id", "resourceId", "getResourceId", "setResourceId");
            nameDetailsMap.put(resourceId.getCanonicalName(), resourceId);
            // StructDefinitions is unqualified and not imported, so it is this package's
            // com.vmware.cis.authz.StructDefinitions, not the std one used for dynamicID.
            fields.put("principal",
                new com.vmware.vapi.bindings.type.TypeReference<StructType>() {
                    @Override
                    public StructType resolve() {
                        return StructDefinitions.principal;
                    }
                });
            FieldNameDetails principal = new FieldNameDetails("principal", "principal", "getPrincipal", "setPrincipal");
            nameDetailsMap.put(principal.getCanonicalName(), principal);
            // In info and create spec, role_id is a required list of Role IDs; only the update
            // spec wraps it in OptionalType.
            fields.put("role_id",
                new com.vmware.vapi.bindings.type.ListType(new com.vmware.vapi.bindings.type.IdType("com.vmware.cis.authz.Role")));
            FieldNameDetails roleId = new FieldNameDetails("role_id", "roleId", "getRoleId", "setRoleId");
            nameDetailsMap.put(roleId.getCanonicalName(), roleId);
            fields.put("propagate",
                new com.vmware.vapi.bindings.type.BooleanType());
            FieldNameDetails propagate = new FieldNameDetails("propagate", "propagate", "getPropagate", "setPropagate");
            nameDetailsMap.put(propagate.getCanonicalName(), propagate);
            // The binding class PermissionTypes.Info.class is what lets the converter produce Info
            // objects; PermissionApiInterface relies on that when it types its contexts.
            __x = new com.vmware.vapi.bindings.type.StructType(
                "com.vmware.cis.authz.permission.info", fields, com.vmware.cis.authz.PermissionTypes.Info.class, null, false, null, nameDetailsMap);
        }

        info = __x;
        {
            // The create spec repeats info without the id field; the new permission's ID comes
            // back separately as __createOutput.
            java.util.Map<String, Type> fields = new java.util.LinkedHashMap<String, Type>();
            java.util.Map<String, com.vmware.vapi.bindings.type.StructType.FieldNameDetails> nameDetailsMap = new java.util.HashMap<String, com.vmware.vapi.bindings.type.StructType.FieldNameDetails>();
            fields.put("resource_id",
                new com.vmware.vapi.bindings.type.TypeReference<StructType>() {
                    @Override
                    public StructType resolve() {
                        return com.vmware.vapi.std.StructDefinitions.dynamicID;
                    }
                });
            FieldNameDetails resourceId = new FieldNameDetails("resource_id", "resourceId", "getResourceId", "setResourceId");
            nameDetailsMap.put(resourceId.getCanonicalName(), resourceId);
            fields.put("principal",
                new com.vmware.vapi.bindings.type.TypeReference<StructType>() {
                    @Override
                    public StructType resolve() {
                        return StructDefinitions.principal;
                    }
                });
            FieldNameDetails principal = new FieldNameDetails("principal", "principal", "getPrincipal", "setPrincipal");
            nameDetailsMap.put(principal.getCanonicalName(), principal);
            fields.put("role_id",
                new com.vmware.vapi.bindings.type.ListType(new com.vmware.vapi.bindings.type.IdType("com.vmware.cis.authz.Role")));
            FieldNameDetails roleId = new FieldNameDetails("role_id", "roleId", "getRoleId", "setRoleId");
            nameDetailsMap.put(roleId.getCanonicalName(), roleId);
            fields.put("propagate",
                new com.vmware.vapi.bindings.type.BooleanType());
            FieldNameDetails propagate = new FieldNameDetails("propagate", "propagate", "getPropagate", "setPropagate");
            nameDetailsMap.put(propagate.getCanonicalName(), propagate);
            __x = new com.vmware.vapi.bindings.type.StructType(
                "com.vmware.cis.authz.permission.create_spec", fields, com.vmware.cis.authz.PermissionTypes.CreateSpec.class, null, false, null, nameDetailsMap);
        }

        createSpec = __x;
        {
            java.util.Map<String, Type> fields = new java.util.LinkedHashMap<String, Type>();
            java.util.Map<String, com.vmware.vapi.bindings.type.StructType.FieldNameDetails> nameDetailsMap = new java.util.HashMap<String, com.vmware.vapi.bindings.type.StructType.FieldNameDetails>();
            // Both update fields are OptionalType, so an update may carry role_id, propagate, both
            // or neither; resource_id and principal are absent, so update cannot change them.
            fields.put("role_id",
                new com.vmware.vapi.bindings.type.OptionalType(new com.vmware.vapi.bindings.type.ListType(new com.vmware.vapi.bindings.type.IdType("com.vmware.cis.authz.Role"))));
            FieldNameDetails roleId = new FieldNameDetails("role_id", "roleId", "getRoleId", "setRoleId");
            nameDetailsMap.put(roleId.getCanonicalName(), roleId);
            fields.put("propagate",
                new com.vmware.vapi.bindings.type.OptionalType(new com.vmware.vapi.bindings.type.BooleanType()));
            FieldNameDetails propagate = new FieldNameDetails("propagate", "propagate", "getPropagate", "setPropagate");
            nameDetailsMap.put(propagate.getCanonicalName(), propagate);
            __x = new com.vmware.vapi.bindings.type.StructType(
                "com.vmware.cis.authz.permission.update_spec", fields, com.vmware.cis.authz.PermissionTypes.UpdateSpec.class, null, false, null, nameDetailsMap);
        }

        updateSpec = __x;
        {
            java.util.Map<String, Type> fields = new java.util.LinkedHashMap<String, Type>();
            java.util.Map<String, com.vmware.vapi.bindings.type.StructType.FieldNameDetails> nameDetailsMap = new java.util.HashMap<String, com.vmware.vapi.bindings.type.StructType.FieldNameDetails>();
            fields.put("resource_id",
                new com.vmware.vapi.bindings.type.TypeReference<StructType>() {
                    @Override
                    public StructType resolve() {
                        return com.vmware.vapi.std.StructDefinitions.dynamicID;
                    }
                });
            FieldNameDetails resourceId = new FieldNameDetails("resource_id", "resourceId", "getResourceId", "setResourceId");
            nameDetailsMap.put(resourceId.getCanonicalName(), resourceId);
            // The query spec has a required resource_id and a required boolean named inheritance;
            // this struct gives no meaning to that flag.
            fields.put("inheritance",
                new com.vmware.vapi.bindings.type.BooleanType());
            FieldNameDetails inheritance = new FieldNameDetails("inheritance", "inheritance", "getInheritance", "setInheritance");
            nameDetailsMap.put(inheritance.getCanonicalName(), inheritance);
            __x = new com.vmware.vapi.bindings.type.StructType(
                "com.vmware.cis.authz.permission.query_spec", fields, com.vmware.cis.authz.PermissionTypes.QuerySpec.class, null, false, null, nameDetailsMap);
        }

        querySpec = __x;
        {
            // Operation inputs pass null for the name-details map and use StructValue as their
            // binding class, so the whole input stays a generic StructValue until
            // StructValueExtractor reads named fields.
            java.util.Map<String, Type> fields = new java.util.HashMap<String, Type>();
            // The key "create_spec" must equal the name that CreateApiMethod passes to
            // valueForField.
            fields.put("create_spec",
                new com.vmware.vapi.bindings.type.TypeReference<StructType>() {
                    @Override
                    public StructType resolve() {
                        // A reference to the createSpec field assigned above; because it sits
                        // inside resolve(), it would work even if that field were assigned later
                        // in this block.
                        return PermissionDefinitions.createSpec;
                    }
                });
            __x = new com.vmware.vapi.bindings.type.StructType(
                "operation-input", fields, com.vmware.vapi.data.StructValue.class, null, false, null, null);
        }

        __createInput = __x;
        // The create output is a Permission ID; on the Java side it is the String in
        // AsyncContextImpl<String>.
        __createOutput = new com.vmware.vapi.bindings.type.IdType("com.vmware.cis.authz.Permission");
        {
            java.util.Map<String, Type> fields = new java.util.HashMap<String, Type>();
            fields.put("id",
                new com.vmware.vapi.bindings.type.IdType("com.vmware.cis.authz.Permission"));
            __x = new com.vmware.vapi.bindings.type.StructType(
                "operation-input", fields, com.vmware.vapi.data.StructValue.class, null, false, null, null);
        }

        __getInput = __x;
        // The get output is a reference to info rather than a copy of its definition, so both uses
        // share one struct type.
        __getOutput = new com.vmware.vapi.bindings.type.TypeReference<StructType>() {
            @Override
            public StructType resolve() {
                return PermissionDefinitions.info;
            }
        };
        {
            java.util.Map<String, Type> fields = new java.util.HashMap<String, Type>();
            fields.put("id",
                new com.vmware.vapi.bindings.type.IdType("com.vmware.cis.authz.Permission"));
            fields.put("update_spec",
                new com.vmware.vapi.bindings.type.TypeReference<StructType>() {
                    @Override
                    public StructType resolve() {
                        return PermissionDefinitions.updateSpec;
                    }
                });
            __x = new com.vmware.vapi.bindings.type.StructType(
                "operation-input", fields, com.vmware.vapi.data.StructValue.class, null, false, null, null);
        }

        __updateInput = __x;
        // VoidType matches the AsyncContextImpl<Void> used for update; delete uses the same
        // pattern.
        __updateOutput = new com.vmware.vapi.bindings.type.VoidType();
        {
            java.util.Map<String, Type> fields = new java.util.HashMap<String, Type>();
            fields.put("id",
                new com.vmware.vapi.bindings.type.IdType("com.vmware.cis.authz.Permission"));
            __x = new com.vmware.vapi.bindings.type.StructType(
                "operation-input", fields, com.vmware.vapi.data.StructValue.class, null, false, null, null);
        }

        __deleteInput = __x;
        __deleteOutput = new com.vmware.vapi.bindings.type.VoidType();
        {
            java.util.Map<String, Type> fields = new java.util.HashMap<String, Type>();
            // An empty field map: list takes no arguments, and listDetail's input below is built
            // the same way.
            __x = new com.vmware.vapi.bindings.type.StructType(
                "operation-input", fields, com.vmware.vapi.data.StructValue.class, null, false, null, null);
        }

        __listInput = __x;
        // List and query both answer with lists of Permission IDs, seen in Java as List<String>;
        // each gets its own ListType instance.
        __listOutput = new com.vmware.vapi.bindings.type.ListType(new com.vmware.vapi.bindings.type.IdType("com.vmware.cis.authz.Permission"));
        {
            java.util.Map<String, Type> fields = new java.util.HashMap<String, Type>();
            fields.put("query_spec",
                new com.vmware.vapi.bindings.type.TypeReference<StructType>() {
                    @Override
                    public StructType resolve() {
                        return PermissionDefinitions.querySpec;
                    }
                });
            __x = new com.vmware.vapi.bindings.type.StructType(
                "operation-input", fields, com.vmware.vapi.data.StructValue.class, null, false, null, null);
        }

        __queryInput = __x;
        __queryOutput = new com.vmware.vapi.bindings.type.ListType(new com.vmware.vapi.bindings.type.IdType("com.vmware.cis.authz.Permission"));
        {
            java.util.Map<String, Type> fields = new java.util.HashMap<String, Type>();
            __x = new com.vmware.vapi.bindings.type.StructType(
                "operation-input", fields, com.vmware.vapi.data.StructValue.class, null, false, null, null);
        }

        __listDetailInput = __x;
        // Detail outputs are lists whose elements resolve to info, seen in Java as
        // List<PermissionTypes.Info>.
        __listDetailOutput = new com.vmware.vapi.bindings.type.ListType(new com.vmware.vapi.bindings.type.TypeReference<StructType>() {
            @Override
            public StructType resolve() {
                return PermissionDefinitions.info;
            }
        });
        {
            java.util.Map<String, Type> fields = new java.util.HashMap<String, Type>();
            // query_detail takes the same single query_spec argument as query, so the same key
            // must be used on both sides.
            fields.put("query_spec",
                new com.vmware.vapi.bindings.type.TypeReference<StructType>() {
                    @Override
                    public StructType resolve() {
                        return PermissionDefinitions.querySpec;
                    }
                });
            __x = new com.vmware.vapi.bindings.type.StructType(
                "operation-input", fields, com.vmware.vapi.data.StructValue.class, null, false, null, null);
        }

        __queryDetailInput = __x;
        // The same list-of-info shape as list_detail, built as a separate instance.
        __queryDetailOutput = new com.vmware.vapi.bindings.type.ListType(new com.vmware.vapi.bindings.type.TypeReference<StructType>() {
            @Override
            public StructType resolve() {
                return PermissionDefinitions.info;
            }
        });
    }
}
