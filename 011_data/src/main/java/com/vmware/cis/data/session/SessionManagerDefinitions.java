/*
 * Declares the input and output types for the three session operations, which both the server
 * interface and the client stub in this package read. Login takes one optional string field and
 * returns a secret. Logout and keep_alive take empty input structures and return nothing.
 */
package com.vmware.cis.data.session;

import com.vmware.vapi.bindings.type.OptionalType;
import com.vmware.vapi.bindings.type.SecretType;
import com.vmware.vapi.bindings.type.StringType;
import com.vmware.vapi.bindings.type.StructType;
import com.vmware.vapi.bindings.type.Type;
import com.vmware.vapi.bindings.type.VoidType;
import com.vmware.vapi.data.StructValue;
import com.vmware.vapi.internal.data.ConstraintValidator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SessionManagerDefinitions {

    /** Method input definition structure */
    public static final StructType __loginInput;

    /** Method output definition */
    public static final Type __loginOutput;

    /** Method input definition structure */
    public static final StructType __logoutInput;

    /** Method output definition */
    public static final Type __logoutOutput;

    /** Method input definition structure */
    public static final StructType __keepAliveInput;

    /** Method output definition */
    public static final Type __keepAliveOutput;

    static {
        Map<String, Type> fields = null;
        Map<String, StructType.FieldNameDetails> fieldNameDetails = null;
        StructType.FieldNameDetails details = null;
        List<ConstraintValidator> validators = null;

        // Input/output definitions for operation: login
        {
            fields = new HashMap<String, Type>();
            // delegated_token_xml is wrapped in OptionalType, so a login call may leave it unset.
            fields.put("delegated_token_xml", new OptionalType(new StringType()));

            validators = null;

            // All three inputs share the name operation-input and bind to the generic StructValue
            // class. They pass null where StructDefinitions passes field name details.
            __loginInput = new StructType("operation-input", fields, StructValue.class, validators,
                    false, null, null);

            // This SecretType output goes with the char[] return of login in the client stub.
            __loginOutput = new SecretType();
        }

        // Input/output definitions for operation: logout
        {
            // The field map is empty because logout takes no parameters. It still gets an input
            // structure, since both the extractor and the builder are constructed from one.
            fields = new HashMap<String, Type>();

            validators = null;

            __logoutInput = new StructType("operation-input", fields, StructValue.class, validators,
                    false, null, null);

            // VoidType marks logout as returning no value.
            __logoutOutput = new VoidType();
        }

        // Input/output definitions for operation: keep_alive
        {
            fields = new HashMap<String, Type>();

            validators = null;

            __keepAliveInput = new StructType("operation-input", fields, StructValue.class, validators,
                    false, null, null);

            // keep_alive mirrors logout, with an empty input and a VoidType output.
            __keepAliveOutput = new VoidType();
        }
    }
}
