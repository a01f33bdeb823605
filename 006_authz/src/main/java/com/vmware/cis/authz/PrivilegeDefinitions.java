/*
 * Builds, once when the class loads, the runtime type descriptions that convert privilege data
 * between wire structs and Java binding classes. Five named structs (info and the create, update,
 * query and batch query specs) map each wire field name to a type, and to a property name and
 * accessor names of a PrivilegeTypes class. Nine operation-input structs then list each
 * operation's parameters, mostly through lazy references to those named structs. Nine output types
 * give each result's shape. PrivilegeApiInterface reads these static fields when it builds its
 * method classes and extracts arguments, so the field keys here must match the names it asks for.
 */
package com.vmware.cis.authz;

public class PrivilegeDefinitions {
    /**
     * Describes a privilege as returned by get: identifier, description and the is_on_parent flag,
     * none of them wrapped in OptionalType.
     */
    public static final com.vmware.vapi.bindings.type.StructType info;
    /**
     * Create spec: description is a plain string, while is_on_parent is optional.
     */
    public static final com.vmware.vapi.bindings.type.StructType createSpec;
    /**
     * Update spec: both fields are optional, so either may be absent.
     */
    public static final com.vmware.vapi.bindings.type.StructType updateSpec;
    /**
     * Query spec for one resource; batchQuerySpec differs only in taking a list of resource ids.
     */
    public static final com.vmware.vapi.bindings.type.StructType querySpec;
    public static final com.vmware.vapi.bindings.type.StructType batchQuerySpec;
    /**
     * Each Input/Output pair from here on is consumed by the matching method class in
     * PrivilegeApiInterface.
     */
    public static final com.vmware.vapi.bindings.type.StructType __createInput;
    /**
     * Outputs are typed as Type rather than StructType because the results here include void,
     * lists and booleans, not only structs.
     */
    public static final com.vmware.vapi.bindings.type.Type __createOutput;
    public static final com.vmware.vapi.bindings.type.StructType __getInput;
    public static final com.vmware.vapi.bindings.type.Type __getOutput;
    public static final com.vmware.vapi.bindings.type.StructType __updateInput;
    public static final com.vmware.vapi.bindings.type.Type __updateOutput;
    public static final com.vmware.vapi.bindings.type.StructType __deleteInput;
    public static final com.vmware.vapi.bindings.type.Type __deleteOutput;
    public static final com.vmware.vapi.bindings.type.StructType __listInput;
    public static final com.vmware.vapi.bindings.type.Type __listOutput;
    public static final com.vmware.vapi.bindings.type.StructType __queryInput;
    public static final com.vmware.vapi.bindings.type.Type __queryOutput;
    public static final com.vmware.vapi.bindings.type.StructType __batchQueryInput;
    public static final com.vmware.vapi.bindings.type.Type __batchQueryOutput;
    public static final com.vmware.vapi.bindings.type.StructType __hasPrivilegesInput;
    public static final com.vmware.vapi.bindings.type.Type __hasPrivilegesOutput;
    public static final com.vmware.vapi.bindings.type.StructType __batchHasPrivilegesInput;
    public static final com.vmware.vapi.bindings.type.Type __batchHasPrivilegesOutput;
    static  {
        // Each named struct follows the same pattern. A LinkedHashMap of field types keeps the
        // fields in insertion order, and a HashMap of FieldNameDetails is keyed by canonical name.
        java.util.Map<java.lang.String,com.vmware.vapi.bindings.type.Type> infoFields = null;
        java.util.Map<java.lang.String,com.vmware.vapi.bindings.type.StructType.FieldNameDetails> infoNameDetails = null;
        infoFields = new java.util.LinkedHashMap<java.lang.String,com.vmware.vapi.bindings.type.Type>();
        infoNameDetails = new java.util.HashMap<String,com.vmware.vapi.bindings.type.StructType.FieldNameDetails>();
        // IdType carries the resource type string "com.vmware.cis.authz.Privilege", the same
        // string used for every privilege identifier in this file.
        infoFields.put("id", new com.vmware.vapi.bindings.type.IdType("com.vmware.cis.authz.Privilege"));
        // FieldNameDetails ties the wire name to a Java property name and to getter and setter
        // names. For example, is_on_parent below maps to isOnParent, getIsOnParent and
        // setIsOnParent.
        com.vmware.vapi.bindings.type.StructType.FieldNameDetails idInfo = new com.vmware.vapi.bindings.type.StructType.FieldNameDetails("id",
                                                "id", "getId", "setId");
        infoNameDetails.put(idInfo.getCanonicalName(), idInfo);
        infoFields.put("description", new com.vmware.vapi.bindings.type.StringType());
        com.vmware.vapi.bindings.type.StructType.FieldNameDetails descriptionInfo = new com.vmware.vapi.bindings.type.StructType.FieldNameDetails("description",
                                                "description", "getDescription", "setDescription");
        infoNameDetails.put(descriptionInfo.getCanonicalName(), descriptionInfo);
        infoFields.put("is_on_parent", new com.vmware.vapi.bindings.type.BooleanType());
        com.vmware.vapi.bindings.type.StructType.FieldNameDetails isOnParentInfo = new com.vmware.vapi.bindings.type.StructType.FieldNameDetails("is_on_parent",
                                                "isOnParent", "getIsOnParent", "setIsOnParent");
        infoNameDetails.put(isOnParentInfo.getCanonicalName(), isOnParentInfo);
        // Bound to PrivilegeTypes.Info.class. The remaining null, false and null arguments are
        // passed the same way for every named struct here.
        info = new com.vmware.vapi.bindings.type.StructType("com.vmware.cis.authz.privilege.info",
            infoFields,
            PrivilegeTypes.Info.class,
            null,
            false,
            null,
            infoNameDetails);
        java.util.Map<java.lang.String,com.vmware.vapi.bindings.type.Type> createSpecFields = null;
        java.util.Map<java.lang.String,com.vmware.vapi.bindings.type.StructType.FieldNameDetails> createSpecNameDetails = null;
        createSpecFields = new java.util.LinkedHashMap<java.lang.String,com.vmware.vapi.bindings.type.Type>();
        createSpecNameDetails = new java.util.HashMap<String,com.vmware.vapi.bindings.type.StructType.FieldNameDetails>();
        createSpecFields.put("description", new com.vmware.vapi.bindings.type.StringType());
        com.vmware.vapi.bindings.type.StructType.FieldNameDetails createSpecDescriptionInfo = new com.vmware.vapi.bindings.type.StructType.FieldNameDetails("description",
                                                "description", "getDescription", "setDescription");
        createSpecNameDetails.put(createSpecDescriptionInfo.getCanonicalName(), createSpecDescriptionInfo);
        // Unlike in info, is_on_parent is wrapped in OptionalType here, so a create spec may leave
        // it unset while description stays required.
        createSpecFields.put("is_on_parent", new com.vmware.vapi.bindings.type.OptionalType(new com.vmware.vapi.bindings.type.BooleanType()));
        com.vmware.vapi.bindings.type.StructType.FieldNameDetails createSpecIsOnParentInfo = new com.vmware.vapi.bindings.type.StructType.FieldNameDetails("is_on_parent",
                                                "isOnParent", "getIsOnParent", "setIsOnParent");
        createSpecNameDetails.put(createSpecIsOnParentInfo.getCanonicalName(), createSpecIsOnParentInfo);
        createSpec = new com.vmware.vapi.bindings.type.StructType("com.vmware.cis.authz.privilege.create_spec",
            createSpecFields,
            PrivilegeTypes.CreateSpec.class,
            null,
            false,
            null,
            createSpecNameDetails);
        java.util.Map<java.lang.String,com.vmware.vapi.bindings.type.Type> updateSpecFields = null;
        java.util.Map<java.lang.String,com.vmware.vapi.bindings.type.StructType.FieldNameDetails> updateSpecNameDetails = null;
        updateSpecFields = new java.util.LinkedHashMap<java.lang.String,com.vmware.vapi.bindings.type.Type>();
        updateSpecNameDetails = new java.util.HashMap<String,com.vmware.vapi.bindings.type.StructType.FieldNameDetails>();
        // Both update fields are optional. For example, a spec with only is_on_parent set carries
        // no description value.
        updateSpecFields.put("description", new com.vmware.vapi.bindings.type.OptionalType(new com.vmware.vapi.bindings.type.StringType()));
        com.vmware.vapi.bindings.type.StructType.FieldNameDetails updateSpecDescriptionInfo = new com.vmware.vapi.bindings.type.StructType.FieldNameDetails("description",
                                                "description", "getDescription", "setDescription");
        updateSpecNameDetails.put(updateSpecDescriptionInfo.getCanonicalName(), updateSpecDescriptionInfo);
        updateSpecFields.put("is_on_parent", new com.vmware.vapi.bindings.type.OptionalType(new com.vmware.vapi.bindings.type.BooleanType()));
        com.vmware.vapi.bindings.type.StructType.FieldNameDetails updateSpecIsOnParentInfo = new com.vmware.vapi.bindings.type.StructType.FieldNameDetails("is_on_parent",
                                                "isOnParent", "getIsOnParent", "setIsOnParent");
        updateSpecNameDetails.put(updateSpecIsOnParentInfo.getCanonicalName(), updateSpecIsOnParentInfo);
        updateSpec = new com.vmware.vapi.bindings.type.StructType("com.vmware.cis.authz.privilege.update_spec",
            updateSpecFields,
            PrivilegeTypes.UpdateSpec.class,
            null,
            false,
            null,
            updateSpecNameDetails);
        java.util.Map<java.lang.String,com.vmware.vapi.bindings.type.Type> querySpecFields = null;
        java.util.Map<java.lang.String,com.vmware.vapi.bindings.type.StructType.FieldNameDetails> querySpecNameDetails = null;
        querySpecFields = new java.util.LinkedHashMap<java.lang.String,com.vmware.vapi.bindings.type.Type>();
        querySpecNameDetails = new java.util.HashMap<String,com.vmware.vapi.bindings.type.StructType.FieldNameDetails>();
        // resource_id is a TypeReference to the standard dynamicID struct, which is read only when
        // resolve() is called.
        querySpecFields.put("resource_id", new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>() {
            public com.vmware.vapi.bindings.type.StructType resolve() {
                return com.vmware.vapi.std.StructDefinitions.dynamicID;
            }
        });
        com.vmware.vapi.bindings.type.StructType.FieldNameDetails querySpecResourceIdInfo = new com.vmware.vapi.bindings.type.StructType.FieldNameDetails("resource_id",
                                                "resourceId", "getResourceId", "setResourceId");
        querySpecNameDetails.put(querySpecResourceIdInfo.getCanonicalName(), querySpecResourceIdInfo);
        querySpecFields.put("user_name", new com.vmware.vapi.bindings.type.StringType());
        com.vmware.vapi.bindings.type.StructType.FieldNameDetails querySpecUserNameInfo = new com.vmware.vapi.bindings.type.StructType.FieldNameDetails("user_name",
                                                "userName", "getUserName", "setUserName");
        querySpecNameDetails.put(querySpecUserNameInfo.getCanonicalName(), querySpecUserNameInfo);
        // group_name holds a list of strings, not a single name.
        querySpecFields.put("group_name", new com.vmware.vapi.bindings.type.ListType(new com.vmware.vapi.bindings.type.StringType()));
        com.vmware.vapi.bindings.type.StructType.FieldNameDetails querySpecGroupNameInfo = new com.vmware.vapi.bindings.type.StructType.FieldNameDetails("group_name",
                                                "groupName", "getGroupName", "setGroupName");
        querySpecNameDetails.put(querySpecGroupNameInfo.getCanonicalName(), querySpecGroupNameInfo);
        querySpec = new com.vmware.vapi.bindings.type.StructType("com.vmware.cis.authz.privilege.query_spec",
            querySpecFields,
            PrivilegeTypes.QuerySpec.class,
            null,
            false,
            null,
            querySpecNameDetails);
        java.util.Map<java.lang.String,com.vmware.vapi.bindings.type.Type> batchQuerySpecFields = null;
        java.util.Map<java.lang.String,com.vmware.vapi.bindings.type.StructType.FieldNameDetails> batchQuerySpecNameDetails = null;
        batchQuerySpecFields = new java.util.LinkedHashMap<java.lang.String,com.vmware.vapi.bindings.type.Type>();
        batchQuerySpecNameDetails = new java.util.HashMap<String,com.vmware.vapi.bindings.type.StructType.FieldNameDetails>();
        // This is the only type difference from querySpec: resource_id is a ListType of dynamic
        // ids, so one batch spec names several resources alongside a single user name and group
        // list.
        batchQuerySpecFields.put("resource_id", new com.vmware.vapi.bindings.type.ListType(new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>() {
            public com.vmware.vapi.bindings.type.StructType resolve() {
                return com.vmware.vapi.std.StructDefinitions.dynamicID;
            }
        }));
        com.vmware.vapi.bindings.type.StructType.FieldNameDetails batchQuerySpecResourceIdInfo = new com.vmware.vapi.bindings.type.StructType.FieldNameDetails("resource_id",
                                                "resourceId", "getResourceId", "setResourceId");
        batchQuerySpecNameDetails.put(batchQuerySpecResourceIdInfo.getCanonicalName(), batchQuerySpecResourceIdInfo);
        batchQuerySpecFields.put("user_name", new com.vmware.vapi.bindings.type.StringType());
        com.vmware.vapi.bindings.type.StructType.FieldNameDetails batchQuerySpecUserNameInfo = new com.vmware.vapi.bindings.type.StructType.FieldNameDetails("user_name",
                                                "userName", "getUserName", "setUserName");
        batchQuerySpecNameDetails.put(batchQuerySpecUserNameInfo.getCanonicalName(), batchQuerySpecUserNameInfo);
        batchQuerySpecFields.put("group_name", new com.vmware.vapi.bindings.type.ListType(new com.vmware.vapi.bindings.type.StringType()));
        com.vmware.vapi.bindings.type.StructType.FieldNameDetails batchQuerySpecGroupNameInfo = new com.vmware.vapi.bindings.type.StructType.FieldNameDetails("group_name",
                                                "groupName", "getGroupName", "setGroupName");
        batchQuerySpecNameDetails.put(batchQuerySpecGroupNameInfo.getCanonicalName(), batchQuerySpecGroupNameInfo);
        batchQuerySpec = new com.vmware.vapi.bindings.type.StructType("com.vmware.cis.authz.privilege.batch_query_spec",
            batchQuerySpecFields,
            PrivilegeTypes.BatchQuerySpec.class,
            null,
            false,
            null,
            batchQuerySpecNameDetails);
        // Operation inputs use a plain HashMap with no name-details map and are bound to
        // StructValue.class. PrivilegeApiInterface therefore reads their fields one by one through
        // StructValueExtractor rather than receiving a generated class.
        java.util.Map<java.lang.String,com.vmware.vapi.bindings.type.Type> createInputFields = null;
        createInputFields = new java.util.HashMap<String,com.vmware.vapi.bindings.type.Type>();
        createInputFields.put("id", new com.vmware.vapi.bindings.type.IdType("com.vmware.cis.authz.Privilege"));
        // The reference resolves to createSpec only when called, so this input struct does not
        // need createSpec at the moment it is constructed.
        createInputFields.put("create_spec", new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>() {
            public com.vmware.vapi.bindings.type.StructType resolve() {
                return PrivilegeDefinitions.createSpec;
            }
        });
        // Every operation input shares the struct name "operation-input"; the structs differ only
        // in the field map each carries.
        __createInput = new com.vmware.vapi.bindings.type.StructType(
             "operation-input",
             createInputFields,
             com.vmware.vapi.data.StructValue.class,
             null,
             false,
             null,
             null);
        // Create returns no value.
        __createOutput = new com.vmware.vapi.bindings.type.VoidType();
        java.util.Map<java.lang.String,com.vmware.vapi.bindings.type.Type> getInputFields = null;
        getInputFields = new java.util.HashMap<String,com.vmware.vapi.bindings.type.Type>();
        getInputFields.put("id", new com.vmware.vapi.bindings.type.IdType("com.vmware.cis.authz.Privilege"));
        __getInput = new com.vmware.vapi.bindings.type.StructType(
             "operation-input",
             getInputFields,
             com.vmware.vapi.data.StructValue.class,
             null,
             false,
             null,
             null);
        // get's result resolves to the info struct, so the provider's answer is converted as a
        // PrivilegeTypes.Info.
        __getOutput = new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>() {
            public com.vmware.vapi.bindings.type.StructType resolve() {
                return PrivilegeDefinitions.info;
            }
        };
        java.util.Map<java.lang.String,com.vmware.vapi.bindings.type.Type> updateInputFields = null;
        updateInputFields = new java.util.HashMap<String,com.vmware.vapi.bindings.type.Type>();
        updateInputFields.put("id", new com.vmware.vapi.bindings.type.IdType("com.vmware.cis.authz.Privilege"));
        updateInputFields.put("update_spec", new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>() {
            public com.vmware.vapi.bindings.type.StructType resolve() {
                return PrivilegeDefinitions.updateSpec;
            }
        });
        __updateInput = new com.vmware.vapi.bindings.type.StructType(
             "operation-input",
             updateInputFields,
             com.vmware.vapi.data.StructValue.class,
             null,
             false,
             null,
             null);
        // Update returns no value, like create.
        __updateOutput = new com.vmware.vapi.bindings.type.VoidType();
        java.util.Map<java.lang.String,com.vmware.vapi.bindings.type.Type> deleteInputFields = null;
        deleteInputFields = new java.util.HashMap<String,com.vmware.vapi.bindings.type.Type>();
        deleteInputFields.put("id", new com.vmware.vapi.bindings.type.IdType("com.vmware.cis.authz.Privilege"));
        __deleteInput = new com.vmware.vapi.bindings.type.StructType(
             "operation-input",
             deleteInputFields,
             com.vmware.vapi.data.StructValue.class,
             null,
             false,
             null,
             null);
        // Delete also returns no value.
        __deleteOutput = new com.vmware.vapi.bindings.type.VoidType();
        java.util.HashMap<java.lang.String,com.vmware.vapi.bindings.type.Type> listInputFields = null;
        listInputFields = new java.util.HashMap<String,com.vmware.vapi.bindings.type.Type>();
        // list takes no parameters, so its input struct gets an empty field map.
        __listInput = new com.vmware.vapi.bindings.type.StructType(
             "operation-input",
             listInputFields,
             com.vmware.vapi.data.StructValue.class,
             null,
             false,
             null,
             null);
        // list returns a list of Privilege identifiers.
        __listOutput = new com.vmware.vapi.bindings.type.ListType(new com.vmware.vapi.bindings.type.IdType("com.vmware.cis.authz.Privilege"));
        java.util.Map<java.lang.String,com.vmware.vapi.bindings.type.Type> queryInputFields = null;
        queryInputFields = new java.util.HashMap<String,com.vmware.vapi.bindings.type.Type>();
        queryInputFields.put("query_spec", new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>() {
            public com.vmware.vapi.bindings.type.StructType resolve() {
                return PrivilegeDefinitions.querySpec;
            }
        });
        __queryInput = new com.vmware.vapi.bindings.type.StructType(
             "operation-input",
             queryInputFields,
             com.vmware.vapi.data.StructValue.class,
             null,
             false,
             null,
             null);
        // query returns the same shape as list: a list of Privilege identifiers.
        __queryOutput = new com.vmware.vapi.bindings.type.ListType(new com.vmware.vapi.bindings.type.IdType("com.vmware.cis.authz.Privilege"));
        java.util.Map<java.lang.String,com.vmware.vapi.bindings.type.Type> batchQueryInputFields = null;
        batchQueryInputFields = new java.util.HashMap<String,com.vmware.vapi.bindings.type.Type>();
        // The key "query_specs" must match the name BatchQueryApiMethod passes to valueForField.
        batchQueryInputFields.put("query_specs", new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>() {
            public com.vmware.vapi.bindings.type.StructType resolve() {
                return PrivilegeDefinitions.batchQuerySpec;
            }
        });
        __batchQueryInput = new com.vmware.vapi.bindings.type.StructType(
             "operation-input",
             batchQueryInputFields,
             com.vmware.vapi.data.StructValue.class,
             null,
             false,
             null,
             null);
        // A nested list: the outer list's elements are themselves lists of Privilege identifiers,
        // e.g. [[p1, p2], []].
        __batchQueryOutput = new com.vmware.vapi.bindings.type.ListType((com.vmware.vapi.bindings.type.Type)new com.vmware.vapi.bindings.type.ListType(new com.vmware.vapi.bindings.type.IdType("com.vmware.cis.authz.Privilege")));
        java.util.Map<java.lang.String,com.vmware.vapi.bindings.type.Type> hasPrivilegesInputFields = null;
        hasPrivilegesInputFields = new java.util.HashMap<String,com.vmware.vapi.bindings.type.Type>();
        hasPrivilegesInputFields.put("query_spec", new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>() {
            public com.vmware.vapi.bindings.type.StructType resolve() {
                return PrivilegeDefinitions.querySpec;
            }
        });
        // privilege_ids is a list of Privilege identifiers, which PrivilegeApiInterface casts to
        // List<String>.
        hasPrivilegesInputFields.put("privilege_ids", new com.vmware.vapi.bindings.type.ListType(new com.vmware.vapi.bindings.type.IdType("com.vmware.cis.authz.Privilege")));
        __hasPrivilegesInput = new com.vmware.vapi.bindings.type.StructType(
             "operation-input",
             hasPrivilegesInputFields,
             com.vmware.vapi.data.StructValue.class,
             null,
             false,
             null,
             null);
        // has_privileges answers with one boolean.
        __hasPrivilegesOutput = new com.vmware.vapi.bindings.type.BooleanType();
        java.util.Map<java.lang.String,com.vmware.vapi.bindings.type.Type> batchHasPrivilegesInputFields = null;
        batchHasPrivilegesInputFields = new java.util.HashMap<String,com.vmware.vapi.bindings.type.Type>();
        // The key here is "query_spec", the same name has_privileges uses, yet it resolves to
        // batchQuerySpec. BatchHasPrivilegesApiMethod reads it under this name and casts it to
        // BatchQuerySpec.
        batchHasPrivilegesInputFields.put("query_spec", new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>() {
            public com.vmware.vapi.bindings.type.StructType resolve() {
                return PrivilegeDefinitions.batchQuerySpec;
            }
        });
        batchHasPrivilegesInputFields.put("privilege_ids", new com.vmware.vapi.bindings.type.ListType(new com.vmware.vapi.bindings.type.IdType("com.vmware.cis.authz.Privilege")));
        __batchHasPrivilegesInput = new com.vmware.vapi.bindings.type.StructType(
             "operation-input",
             batchHasPrivilegesInputFields,
             com.vmware.vapi.data.StructValue.class,
             null,
             false,
             null,
             null);
        // batch_has_privileges returns a list of booleans instead of a single one.
        __batchHasPrivilegesOutput = new com.vmware.vapi.bindings.type.ListType(new com.vmware.vapi.bindings.type.BooleanType());
    }
}
