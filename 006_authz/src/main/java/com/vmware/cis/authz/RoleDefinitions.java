/*
 * Builds the vAPI type descriptions that the Role interface uses to convert data, once when the
 * class is initialised. These are three structure types, for Info, CreateSpec and UpdateSpec, and
 * an input and output type for each of the five operations. A single static block fills them in
 * order and reuses three local variables. Each structure gets a map from field name to type and a
 * map of Java naming details keyed by field name. Operation inputs refer to the structure types
 * through TypeReference objects, and RoleApiInterface reads these fields when it registers and
 * runs its methods.
 */
package com.vmware.cis.authz;

import com.vmware.vapi.bindings.type.BooleanType;
import com.vmware.vapi.bindings.type.IdType;
import com.vmware.vapi.bindings.type.ListType;
import com.vmware.vapi.bindings.type.OptionalType;
import com.vmware.vapi.bindings.type.StringType;
import com.vmware.vapi.bindings.type.StructType;
import com.vmware.vapi.bindings.type.Type;
import com.vmware.vapi.bindings.type.TypeReference;
import com.vmware.vapi.bindings.type.UriType;
import com.vmware.vapi.bindings.type.VoidType;
import com.vmware.vapi.data.StructValue;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class RoleDefinitions {

    /**
     * Type definition of the Role Info structure.
     */
    public static final StructType info;

    /**
     * Type definition of the Role CreateSpec structure.
     */
    public static final StructType createSpec;

    /**
     * Type definition of the Role UpdateSpec structure.
     */
    public static final StructType updateSpec;

    /**
     * Input definition of the 'create' operation.
     */
    public static final StructType __createInput;

    /**
     * Output definition of the 'create' operation.
     */
    public static final Type __createOutput;

    /**
     * Input definition of the 'get' operation.
     */
    public static final StructType __getInput;

    /**
     * Output definition of the 'get' operation.
     */
    public static final Type __getOutput;

    /**
     * Input definition of the 'update' operation.
     */
    public static final StructType __updateInput;

    /**
     * Output definition of the 'update' operation.
     */
    public static final Type __updateOutput;

    /**
     * Input definition of the 'delete' operation.
     */
    public static final StructType __deleteInput;

    /**
     * Output definition of the 'delete' operation.
     */
    public static final Type __deleteOutput;

    /**
     * Input definition of the 'list' operation.
     */
    public static final StructType __listInput;

    /**
     * Output definition of the 'list' operation.
     */
    public static final Type __listOutput;

    static {
        // These three locals are shared by all the blocks below and reassigned in each one, so no
        // value carries over from one block to the next.
        Map<String, Type> fields = null;
        Map<String, StructType.FieldNameDetails> fieldNames = null;
        StructType.FieldNameDetails fieldNameDetails = null;
        {
            // A LinkedHashMap keeps the fields in the order they are put, so Info's fields are
            // described as id, name, description, privilege_id, tenant, system. The operation
            // inputs further down use a plain HashMap, whose order is not fixed.
            fields = new LinkedHashMap<String, Type>();
            fieldNames = new HashMap<String, StructType.FieldNameDetails>();

            // The IdType tags the value as an ID of resource type com.vmware.cis.authz.Role.
            fields.put("id", new IdType("com.vmware.cis.authz.Role"));
            // Each FieldNameDetails pairs the wire name with a Java-side name and accessor names,
            // and is stored under its canonical name. For privilege_id below this gives
            // privilegeId, getPrivilegeId and setPrivilegeId.
            fieldNameDetails = new StructType.FieldNameDetails("id", "id", "getId", "setId");
            fieldNames.put(fieldNameDetails.getCanonicalName(), fieldNameDetails);

            fields.put("name", new StringType());
            fieldNameDetails = new StructType.FieldNameDetails("name", "name", "getName", "setName");
            fieldNames.put(fieldNameDetails.getCanonicalName(), fieldNameDetails);

            fields.put("description", new StringType());
            fieldNameDetails = new StructType.FieldNameDetails(
                    "description", "description", "getDescription", "setDescription");
            fieldNames.put(fieldNameDetails.getCanonicalName(), fieldNameDetails);

            // A required list of IDs of resource type com.vmware.cis.authz.Privilege.
            fields.put("privilege_id", new ListType(new IdType("com.vmware.cis.authz.Privilege")));
            fieldNameDetails = new StructType.FieldNameDetails(
                    "privilege_id", "privilegeId", "getPrivilegeId", "setPrivilegeId");
            fieldNames.put(fieldNameDetails.getCanonicalName(), fieldNameDetails);

            // Only tenant is wrapped in OptionalType, so it is the one Info field that may be
            // absent. Name, description, privilege_id and system are required.
            fields.put("tenant", new OptionalType(new UriType()));
            fieldNameDetails = new StructType.FieldNameDetails(
                    "tenant", "tenant", "getTenant", "setTenant");
            fieldNames.put(fieldNameDetails.getCanonicalName(), fieldNameDetails);

            fields.put("system", new BooleanType());
            fieldNameDetails = new StructType.FieldNameDetails(
                    "system", "system", "getSystem", "setSystem");
            fieldNames.put(fieldNameDetails.getCanonicalName(), fieldNameDetails);
            // The struct is named com.vmware.cis.authz.role.info and bound to RoleTypes.Info, the
            // result type of the get operation.
            info =
                new StructType(
                    "com.vmware.cis.authz.role.info",
                    fields,
                    RoleTypes.Info.class,
                    null,
                    false,
                    null,
                    fieldNames);
        }
        {
            // A new pair of maps is made rather than clearing the previous ones, which were handed
            // to the Info StructType.
            fields = new LinkedHashMap<String, Type>();
            fieldNames = new HashMap<String, StructType.FieldNameDetails>();

            // CreateSpec has Info's fields minus id and system, with the same types, so only
            // tenant may be left out when creating a role.
            fields.put("name", new StringType());
            fieldNameDetails = new StructType.FieldNameDetails("name", "name", "getName", "setName");
            fieldNames.put(fieldNameDetails.getCanonicalName(), fieldNameDetails);

            fields.put("description", new StringType());
            fieldNameDetails = new StructType.FieldNameDetails(
                    "description", "description", "getDescription", "setDescription");
            fieldNames.put(fieldNameDetails.getCanonicalName(), fieldNameDetails);

            fields.put("privilege_id", new ListType(new IdType("com.vmware.cis.authz.Privilege")));
            fieldNameDetails = new StructType.FieldNameDetails(
                    "privilege_id", "privilegeId", "getPrivilegeId", "setPrivilegeId");
            fieldNames.put(fieldNameDetails.getCanonicalName(), fieldNameDetails);

            fields.put("tenant", new OptionalType(new UriType()));
            fieldNameDetails = new StructType.FieldNameDetails(
                    "tenant", "tenant", "getTenant", "setTenant");
            fieldNames.put(fieldNameDetails.getCanonicalName(), fieldNameDetails);
            createSpec =
                new StructType(
                    "com.vmware.cis.authz.role.create_spec",
                    fields,
                    RoleTypes.CreateSpec.class,
                    null,
                    false,
                    null,
                    fieldNames);
        }
        {
            fields = new LinkedHashMap<String, Type>();
            fieldNames = new HashMap<String, StructType.FieldNameDetails>();

            // Every UpdateSpec field is optional and tenant is not part of it, so an update may
            // carry any subset of name, description and privilege list. For example, a spec with
            // only name set leaves description and privilege_id absent.
            fields.put("name", new OptionalType(new StringType()));
            fieldNameDetails = new StructType.FieldNameDetails("name", "name", "getName", "setName");
            fieldNames.put(fieldNameDetails.getCanonicalName(), fieldNameDetails);

            fields.put("description", new OptionalType(new StringType()));
            fieldNameDetails = new StructType.FieldNameDetails(
                    "description", "description", "getDescription", "setDescription");
            fieldNames.put(fieldNameDetails.getCanonicalName(), fieldNameDetails);

            // The optional wrapper is around the whole list, so an absent list and a present empty
            // list are distinct values.
            fields.put("privilege_id", new OptionalType(new ListType(new IdType("com.vmware.cis.authz.Privilege"))));
            fieldNameDetails = new StructType.FieldNameDetails(
                    "privilege_id", "privilegeId", "getPrivilegeId", "setPrivilegeId");
            fieldNames.put(fieldNameDetails.getCanonicalName(), fieldNameDetails);
            updateSpec =
                new StructType(
                    "com.vmware.cis.authz.role.update_spec",
                    fields,
                    RoleTypes.UpdateSpec.class,
                    null,
                    false,
                    null,
                    fieldNames);
        }
        {
            // Operation inputs use StructValue as their bound class, so their values stay generic
            // structures that StructValueExtractor reads field by field.
            fields = new HashMap<String, Type>();
            fields.put("create_spec",
                    new TypeReference<StructType>() {
                        @Override
                        public StructType resolve() {
                            // The TypeReference yields createSpec when resolve is called, not when
                            // the map is filled. createSpec was assigned in an earlier block, so
                            // it is already set by then.
                            return RoleDefinitions.createSpec;
                        }
                    });
            __createInput =
                new StructType(
                    "operation-input",
                    fields,
                    StructValue.class,
                    null,
                    false,
                    null,
                    null);
        }
        {
            // create returns the new role's ID, matching the String carried by the provider's
            // AsyncContext.
            __createOutput = new IdType("com.vmware.cis.authz.Role");
        }
        {
            fields = new HashMap<String, Type>();
            fields.put("id",
                    new IdType("com.vmware.cis.authz.Role"));
            __getInput =
                new StructType(
                    "operation-input",
                    fields,
                    StructValue.class,
                    null,
                    false,
                    null,
                    null);
        }
        {
            // get's output is the Info structure, reached through a TypeReference like the create
            // input.
            __getOutput = new TypeReference<StructType>() {
                        @Override
                        public StructType resolve() {
                            return RoleDefinitions.info;
                        }
            };
        }
        {
            fields = new HashMap<String, Type>();
            fields.put("id",
                    new IdType("com.vmware.cis.authz.Role"));
            fields.put("update_spec",
                    new TypeReference<StructType>() {
                        @Override
                        public StructType resolve() {
                            return RoleDefinitions.updateSpec;
                        }
                    });
            __updateInput =
                new StructType(
                    "operation-input",
                    fields,
                    StructValue.class,
                    null,
                    false,
                    null,
                    null);
        }
        {
            // VoidType means update, and delete below, report only completion, matching
            // AsyncContext<Void>.
            __updateOutput = new VoidType();
        }
        {
            fields = new HashMap<String, Type>();
            fields.put("id",
                    new IdType("com.vmware.cis.authz.Role"));
            __deleteInput =
                new StructType(
                    "operation-input",
                    fields,
                    StructValue.class,
                    null,
                    false,
                    null,
                    null);
        }
        {
            __deleteOutput = new VoidType();
        }
        {
            // list takes no arguments, so its input is an empty structure.
            fields = new HashMap<String, Type>();
            __listInput =
                new StructType(
                    "operation-input",
                    fields,
                    StructValue.class,
                    null,
                    false,
                    null,
                    null);
        }
        {
            // A list of role IDs, matching the List<String> that the provider's list reports.
            __listOutput = new ListType(new IdType("com.vmware.cis.authz.Role"));
        }
    }
}
