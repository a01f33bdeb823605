// Stand-in for the vAPI CIS session binding type definitions com.vmware.cis.SessionDefinitions (outside code).
package com.vmware.cis;

import com.vmware.vapi.bindings.type.DateTimeType;
import com.vmware.vapi.bindings.type.SecretType;
import com.vmware.vapi.bindings.type.StringType;
import com.vmware.vapi.bindings.type.StructType;
import com.vmware.vapi.bindings.type.Type;
import com.vmware.vapi.bindings.type.TypeReference;
import com.vmware.vapi.bindings.type.VoidType;
import com.vmware.vapi.data.StructValue;

import java.util.LinkedHashMap;

/**
 * Type descriptors of the <code>com.vmware.cis.session</code> interface.
 */
public class SessionDefinitions {
    public static final StructType info = new StructType("com.vmware.cis.session.info",
            infoFields(), SessionTypes.Info.class, null, false, null, null);
    public static final StructType __createInput = operationInput();
    public static final Type __createOutput = new SecretType();
    public static final Type __deleteOutput = new VoidType();
    public static final Type __getOutput = new TypeReference<StructType>() {
        @Override
        public StructType resolve() {
            return info;
        }
    };

    private static LinkedHashMap<String, Type> infoFields() {
        LinkedHashMap<String, Type> fields = new LinkedHashMap<>();
        fields.put("user", new StringType());
        fields.put("created_time", new DateTimeType());
        fields.put("last_accessed_time", new DateTimeType());
        return fields;
    }

    private static StructType operationInput() {
        return new StructType("operation-input", new LinkedHashMap<String, Type>(), StructValue.class, null,
                false, null, null);
    }
}
