/*
 * Builds, once when the class loads, the vAPI type descriptors for the site service: three record
 * structures (info, create_spec, update_spec) and an input struct plus an output type for each of
 * the five operations create, get, list, delete and update. SiteStub uses these static fields to
 * build requests, and SiteSyncApiInterface uses them to unpack requests and convert results, so
 * both sides work from the same field names and types. The record structs are assigned first
 * because the operation types reach them through TypeReference objects that are resolved only when
 * asked. The static block reuses four scratch variables, reassigning them before each struct.
 */
package com.vmware.cis.component;

import com.vmware.vapi.bindings.type.IdType;
import com.vmware.vapi.bindings.type.ListType;
import com.vmware.vapi.bindings.type.OptionalType;
import com.vmware.vapi.bindings.type.StringType;
import com.vmware.vapi.bindings.type.StructType;
import com.vmware.vapi.bindings.type.StructType.FieldNameDetails;
import com.vmware.vapi.bindings.type.Type;
import com.vmware.vapi.bindings.type.TypeReference;
import com.vmware.vapi.bindings.type.VoidType;
import com.vmware.vapi.data.StructValue;
import com.vmware.vapi.internal.data.ConstraintValidator;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Type definitions for the structures and operations of the site interface,
 * used by the stub and the skeleton.
 */
public class SiteDefinitions {

    /**
     * Struct with a required id (an IdType tagged with the site resource type) and an optional
     * display_name, bound to SiteTypes.Info; get returns one of these and list returns a list of
     * them.
     */
    public static final StructType info;
    /**
     * Struct with an optional WORKAROUND_BUG_1051473 string and an optional display_name, bound to
     * SiteTypes.CreateSpec; the spec field of __createInput resolves to it.
     */
    public static final StructType createSpec;
    /**
     * Struct holding only an optional display_name, bound to SiteTypes.UpdateSpec; the spec field
     * of __updateInput resolves to it.
     */
    public static final StructType updateSpec;
    /**
     * Each operation input is a struct named operation-input and mapped to StructValue. The
     * outputs are VoidType for create, delete and update, a reference to info for get, and a list
     * of info for list.
     */
    public static final StructType __createInput;
    public static final Type __createOutput;
    public static final StructType __getInput;
    public static final Type __getOutput;
    public static final StructType __listInput;
    public static final Type __listOutput;
    public static final StructType __deleteInput;
    public static final Type __deleteOutput;
    public static final StructType __updateInput;
    public static final Type __updateOutput;

    static {

        // Each section allocates new maps rather than clearing the previous ones, so a map already
        // handed to one StructType is not modified by a later section.
        Map<String, Type> fields = null;
        Map<String, StructType.FieldNameDetails> fieldNameDetails = null;
        FieldNameDetails details = null;
        List<ConstraintValidator> validators = null;

// Constructing Site.info
        fields = new LinkedHashMap<String, Type>();
        // Maps each canonical wire name to its Java property and accessor names; for example,
        // display_name maps to displayName, getDisplayName and setDisplayName.
        fieldNameDetails = new HashMap<String, FieldNameDetails>();

        // id is not wrapped in OptionalType, so it is the only required field of info.
        fields.put("id", new IdType("com.vmware.cis.component.Site"));
        details = new FieldNameDetails("id", "id", "getId", "setId");
        fieldNameDetails.put(details.getCanonicalName(), details);
        fields.put("display_name", new OptionalType(new StringType()));
        details = new FieldNameDetails("display_name", "displayName", "getDisplayName", "setDisplayName");
        fieldNameDetails.put(details.getCanonicalName(), details);
        // No constraint validators are set; the three record structs also pass the same false and
        // null arguments.
        validators = null;
        info = new StructType(
                "com.vmware.cis.component.site.info", fields,
                SiteTypes.Info.class, validators, false, null, fieldNameDetails);

// Constructing Site.create_spec
        fields = new LinkedHashMap<String, Type>();
        fieldNameDetails = new HashMap<String, FieldNameDetails>();

        // Both fields are optional strings; because the map is a LinkedHashMap, this field keeps
        // its place ahead of display_name.
        fields.put("WORKAROUND_BUG_1051473", new OptionalType(new StringType()));
        details = new FieldNameDetails("WORKAROUND_BUG_1051473", "WORKAROUNDBUG1051473", "getWORKAROUNDBUG1051473", "setWORKAROUNDBUG1051473");
        fieldNameDetails.put(details.getCanonicalName(), details);
        fields.put("display_name", new OptionalType(new StringType()));
        details = new FieldNameDetails("display_name", "displayName", "getDisplayName", "setDisplayName");
        fieldNameDetails.put(details.getCanonicalName(), details);
        validators = null;
        createSpec = new StructType(
                "com.vmware.cis.component.site.create_spec", fields,
                SiteTypes.CreateSpec.class, validators, false, null, fieldNameDetails);

// Constructing Site.update_spec
        fields = new LinkedHashMap<String, Type>();
        fieldNameDetails = new HashMap<String, FieldNameDetails>();

        fields.put("display_name", new OptionalType(new StringType()));
        details = new FieldNameDetails("display_name", "displayName", "getDisplayName", "setDisplayName");
        fieldNameDetails.put(details.getCanonicalName(), details);
        validators = null;
        updateSpec = new StructType(
                "com.vmware.cis.component.site.update_spec", fields,
                SiteTypes.UpdateSpec.class, validators, false, null, fieldNameDetails);

// Construction input type for Site.create
        fields = new HashMap<String, Type>();
        // Operation inputs use a plain HashMap and pass null field name details; the stub and the
        // skeleton add and read these fields by wire name, such as site_id and spec.
        fields.put("site_id", new IdType("com.vmware.cis.component.Site"));
        // resolve returns createSpec only when called, not while this struct is built; createSpec
        // is assigned earlier in the block, so the reference points to a built struct.
        fields.put("spec", new TypeReference<StructType>() {
            @Override
            public StructType resolve() {
                return createSpec;
            }
        });
        validators = null;
        __createInput = new StructType(
                "operation-input", fields,
                StructValue.class, validators, false, null, null);

// Construction output type for Site.create
        __createOutput = new VoidType();

// Construction input type for Site.get
        fields = new HashMap<String, Type>();
        // get is the only operation whose site_id is wrapped in OptionalType, so a get request may
        // omit it, while create, delete and update require it.
        fields.put("site_id",
                new OptionalType(new IdType("com.vmware.cis.component.Site")));
        validators = null;
        __getInput = new StructType(
                "operation-input", fields,
                StructValue.class, validators, false, null, null);

// Construction output type for Site.get
        __getOutput = new TypeReference<StructType>() {
            @Override
            public StructType resolve() {
                // The skeleton converts the provider's Info result against this resolved struct.
                return info;
            }
        };

// Construction input type for Site.list
        fields = new HashMap<String, Type>();
        // list takes no parameters, yet an empty field map still yields an operation-input struct
        // for the stub to build and the skeleton to extract.
        validators = null;
        __listInput = new StructType(
                "operation-input", fields,
                StructValue.class, validators, false, null, null);

// Construction output type for Site.list
        __listOutput = new ListType(new TypeReference<StructType>() {
            @Override
            public StructType resolve() {
                // Each list element resolves to info, so list output is a sequence of info
                // structs.
                return info;
            }
        });

// Construction input type for Site.delete
        fields = new HashMap<String, Type>();
        fields.put("site_id", new IdType("com.vmware.cis.component.Site"));
        validators = null;
        __deleteInput = new StructType(
                "operation-input", fields,
                StructValue.class, validators, false, null, null);

// Construction output type for Site.delete
        __deleteOutput = new VoidType();

// Construction input type for Site.update
        fields = new HashMap<String, Type>();
        // Same two fields as the create input, except that spec resolves to updateSpec.
        fields.put("site_id", new IdType("com.vmware.cis.component.Site"));
        fields.put("spec", new TypeReference<StructType>() {
            @Override
            public StructType resolve() {
                return updateSpec;
            }
        });
        validators = null;
        __updateInput = new StructType(
                "operation-input", fields,
                StructValue.class, validators, false, null, null);

// Construction output type for Site.update
        __updateOutput = new VoidType();
    }
}
