/*
 * Builds, once at class load, the vAPI type descriptions for the LDU interface: two data structs
 * (info and updateSpec), plus an input struct and an output type for each of the get, list,
 * attach, delete and update operations. Static blocks run in textual order, so info and updateSpec
 * exist before the operation types that point at them. Those pointers go through TypeReference,
 * which reads the field when resolved. LDUStub and LDUSyncApiInterface both pass these same
 * objects when calling or serving an operation, so a field name changed here must also change
 * where they add or read that field.
 */
package com.vmware.cis.component;

import com.vmware.vapi.bindings.type.IdType;
import com.vmware.vapi.bindings.type.ListType;
import com.vmware.vapi.bindings.type.OptionalType;
import com.vmware.vapi.bindings.type.StringType;
import com.vmware.vapi.bindings.type.StructType;
import com.vmware.vapi.bindings.type.Type;
import com.vmware.vapi.bindings.type.TypeReference;
import com.vmware.vapi.bindings.type.VoidType;
import com.vmware.vapi.data.StructValue;
import com.vmware.vapi.internal.data.ConstraintValidator;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LDUDefinitions {

    /**
     * Describes LDUTypes.Info with three fields: id, site_id and display_name, none of them
     * wrapped in OptionalType.
     */
    public static final StructType info;

    static {
        Map<String, Type> fields = null;
        Map<String, StructType.FieldNameDetails> fieldNameDetails = null;
        StructType.FieldNameDetails details = null;
        List<ConstraintValidator> validators = null;

        // LinkedHashMap keeps the fields in insertion order (id, site_id, display_name), while
        // fieldNameDetails is only looked up by canonical name, so a plain HashMap serves there.
        fields = new LinkedHashMap<String, Type>();
        fieldNameDetails = new HashMap<String, StructType.FieldNameDetails>();
        fields.put("id", new IdType("com.vmware.cis.component.LDU"));
        details = new StructType.FieldNameDetails("id", "id", "getId", "setId");
        fieldNameDetails.put(details.getCanonicalName(), details);
        fields.put("site_id", new IdType("com.vmware.cis.component.Site"));
        // Maps the wire name to the Java property and its accessors: canonical site_id becomes
        // property siteId with getSiteId and setSiteId.
        details = new StructType.FieldNameDetails("site_id", "siteId", "getSiteId",
                "setSiteId");
        fieldNameDetails.put(details.getCanonicalName(), details);
        fields.put("display_name", new StringType());
        details = new StructType.FieldNameDetails("display_name", "displayName",
                "getDisplayName", "setDisplayName");
        fieldNameDetails.put(details.getCanonicalName(), details);
        validators = null;
        info = new StructType("com.vmware.cis.component.LDU.info", fields,
                LDUTypes.Info.class, validators, false, null, fieldNameDetails);
    }

    /**
     * Describes LDUTypes.UpdateSpec. Its single field display_name is wrapped in OptionalType, so
     * a spec may leave it unset and still be a valid value.
     */
    public static final StructType updateSpec;

    static {
        Map<String, Type> fields = null;
        Map<String, StructType.FieldNameDetails> fieldNameDetails = null;
        StructType.FieldNameDetails details = null;
        List<ConstraintValidator> validators = null;

        fields = new LinkedHashMap<String, Type>();
        fieldNameDetails = new HashMap<String, StructType.FieldNameDetails>();
        fields.put("display_name", new OptionalType(new StringType()));
        details = new StructType.FieldNameDetails("display_name", "displayName",
                "getDisplayName", "setDisplayName");
        fieldNameDetails.put(details.getCanonicalName(), details);
        validators = null;
        updateSpec = new StructType("com.vmware.cis.component.LDU.update_spec", fields,
                LDUTypes.UpdateSpec.class, validators, false, null, fieldNameDetails);
    }

    /**
     * Input for get has one field, ldu_id, declared optional. It is bound to the generic
     * StructValue class with no Java name mapping, because both sides only reach it by field name.
     */
    public static final StructType __getInput;

    static {
        Map<String, Type> fields = null;
        fields = new HashMap<String, Type>();
        fields.put("ldu_id", new OptionalType(new IdType(
                "com.vmware.cis.component.LDU")));
        List<ConstraintValidator> validators = null;
        __getInput = new StructType("operation-input", fields, StructValue.class,
                validators, false, null, null);
    }

    public static final Type __getOutput;

    static {
        // The output of get is the info struct; resolve reads the static field each time it is
        // called instead of copying it here.
        __getOutput = new TypeReference<StructType>() {

            @Override
            public StructType resolve() {
                return info;
            }
        };
    }

    public static final StructType __listInput;

    static {
        Map<String, Type> fields = null;
        fields = new HashMap<String, Type>();
        fields.put("site_id", new IdType("com.vmware.cis.component.LDU"));
        List<ConstraintValidator> validators = null;
        __listInput = new StructType("operation-input", fields, StructValue.class,
                validators, false, null, null);
    }

    public static final Type __listOutput;

    static {
        // The output of list is a list whose element type resolves to info, which the stub and the
        // server handle as List<LDUTypes.Info>.
        __listOutput = new ListType(new TypeReference<StructType>() {

            @Override
            public StructType resolve() {
                return info;
            }
        });
    }

    public static final StructType __attachInput;

    static {
        Map<String, Type> fields = null;
        fields = new HashMap<String, Type>();
        fields.put("site_id", new IdType("com.vmware.cis.component.LDU"));
        List<ConstraintValidator> validators = null;
        __attachInput = new StructType("operation-input", fields, StructValue.class,
                validators, false, null, null);
    }

    public static final Type __attachOutput;

    static {
        // attach returns nothing, and the server answers it with VoidValue.
        __attachOutput = new VoidType();
    }

    public static final StructType __deleteInput;

    static {
        Map<String, Type> fields = null;
        fields = new HashMap<String, Type>();
        fields.put("ldu_id", new IdType("com.vmware.cis.component.LDU"));
        List<ConstraintValidator> validators = null;
        __deleteInput = new StructType("operation-input", fields, StructValue.class,
                validators, false, null, null);
    }

    public static final Type __deleteOutput;

    static {
        __deleteOutput = new VoidType();
    }

    public static final StructType __updateInput;

    static {
        Map<String, Type> fields = null;
        fields = new HashMap<String, Type>();
        fields.put("ldu_id", new IdType("com.vmware.cis.component.LDU"));
        // spec is typed by a TypeReference to updateSpec, so the nested struct follows the
        // LDUTypes.UpdateSpec layout above; unlike in get, ldu_id here is not optional.
        fields.put("spec", new TypeReference<StructType>() {

            @Override
            public StructType resolve() {
                return updateSpec;
            }
        });
        List<ConstraintValidator> validators = null;
        __updateInput = new StructType("operation-input", fields, StructValue.class,
                validators, false, null, null);
    }

    public static final Type __updateOutput;

    static {
        __updateOutput = new VoidType();
    }

}
