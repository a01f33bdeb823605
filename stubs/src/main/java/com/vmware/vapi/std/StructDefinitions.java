// Stand-in for the vAPI standard type definitions com.vmware.vapi.std.StructDefinitions (outside code).
package com.vmware.vapi.std;

import com.vmware.vapi.bindings.type.IdType;
import com.vmware.vapi.bindings.type.ListType;
import com.vmware.vapi.bindings.type.StringType;
import com.vmware.vapi.bindings.type.StructType;
import com.vmware.vapi.bindings.type.Type;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Types of the standard structures.
 */
public class StructDefinitions {

    public static final StructType localizableMessage;
    public static final StructType dynamicID;
    public static final StructType optionalDynamicValue;

    static {
        Map<String, Type> fields = new LinkedHashMap<>();
        fields.put("id", new StringType());
        fields.put("default_message", new StringType());
        fields.put("args", new ListType(new StringType()));
        localizableMessage = new StructType("com.vmware.vapi.std.localizable_message", fields,
                LocalizableMessage.class, null, false, null, null);

        fields = new LinkedHashMap<>();
        fields.put("type", new StringType());
        fields.put("id", new IdType(null, "type"));
        dynamicID = new StructType("com.vmware.vapi.std.dynamic_ID", fields, DynamicID.class, null,
                false, null, null);

        fields = new LinkedHashMap<>();
        fields.put("value", new com.vmware.vapi.bindings.type.OptionalType(new com.vmware.vapi.bindings.type.OpaqueType()));
        optionalDynamicValue = new StructType("com.vmware.vapi.std.optional_dynamic_value", fields,
                OptionalDynamicValue.class, null, false, null, null);
    }
}
