/*
 * Builds, once when the class loads, the vAPI struct type that carries Principal on the wire. It
 * has a string "name" and a boolean "group", and each field is mapped to its Java name and its
 * getter and setter.
 */
package com.vmware.cis.authz;

import com.vmware.vapi.bindings.type.StructType;
import com.vmware.vapi.bindings.type.StructType.FieldNameDetails;
import com.vmware.vapi.bindings.type.Type;

/**
 * Type definitions of the structures of the authz package itself.
 */
public class StructDefinitions {

    /**
     * Wire struct "com.vmware.cis.authz.principal", bound to Principal: name and group.
     */
    public static final StructType principal;

    static {
        // Insertion order fixes the struct's field order: name first, then group.
        java.util.Map<String, Type> fields = new java.util.LinkedHashMap<String, Type>();
        // These details are keyed by each field's canonical name.
        java.util.Map<String, FieldNameDetails> nameDetailsMap = new java.util.HashMap<String, FieldNameDetails>();
        fields.put("name", new com.vmware.vapi.bindings.type.StringType());
        FieldNameDetails name = new FieldNameDetails("name", "name", "getName", "setName");
        nameDetailsMap.put(name.getCanonicalName(), name);
        fields.put("group", new com.vmware.vapi.bindings.type.BooleanType());
        FieldNameDetails group = new FieldNameDetails("group", "group", "getGroup", "setGroup");
        nameDetailsMap.put(group.getCanonicalName(), group);
        // Binds the struct name, the fields and the name details to the Principal class.
        principal = new StructType(
            "com.vmware.cis.authz.principal", fields, com.vmware.cis.authz.Principal.class, null, false, null, nameDetailsMap);
    }
}
