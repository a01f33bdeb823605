/*
 * Builds, once at class load, the vAPI binding types that describe the inputs and outputs of the
 * login, logout and keepAlive operations. Each input is an empty struct named "operation-input",
 * bound to the generic StructValue class and given no validators, so none of the three operations
 * takes a parameter. Login's output is typed as a secret, and the other two outputs are void.
 */
package com.vmware.cis.component;

import com.vmware.vapi.bindings.type.SecretType;
import com.vmware.vapi.bindings.type.StructType;
import com.vmware.vapi.bindings.type.Type;
import com.vmware.vapi.bindings.type.VoidType;
import com.vmware.vapi.data.StructValue;
import com.vmware.vapi.internal.data.ConstraintValidator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SessionManagerDefinitions {
    public static final StructType __loginInput;
    public static final Type __loginOutput;
    public static final StructType __logoutInput;
    public static final Type __logoutOutput;
    public static final StructType __keepAliveInput;
    public static final Type __keepAliveOutput;
    static {
        // These working variables are reused for each struct built below, and each one is
        // reassigned before it is read.
        Map<String, Type> fields = null;
        Map<String, StructType.FieldNameDetails> fieldNameDetails = null;
        StructType.FieldNameDetails details = null;
        List<ConstraintValidator> validators = null;
        // A new map is made for each operation, so no two input structs share a field map; leaving
        // it empty is what declares the operation as taking no arguments.
        fields = new HashMap<String, Type>();
                validators = null;
        __loginInput = new StructType("operation-input", fields, StructValue.class, validators, false, null, null);
                // The login result is typed as a SecretType rather than a plain string type.
                __loginOutput = new SecretType();
                fields = new HashMap<String, Type>();
                validators = null;
        __logoutInput = new StructType("operation-input", fields, StructValue.class, validators, false, null, null);
                __logoutOutput = new VoidType();
                fields = new HashMap<String, Type>();
                validators = null;
        __keepAliveInput = new StructType("operation-input", fields, StructValue.class, validators, false, null, null);
                __keepAliveOutput = new VoidType();
    }
}
