/*
 * Holds the type descriptions shared by the server interfaces and the stub for the three
 * session_manager operations. Each input is an "operation-input" struct with an empty field map,
 * so no operation takes parameters. create returns a secret, while delete and keep_alive return
 * void.
 */
package com.vmware.cis.authz.sessions;

import com.vmware.vapi.bindings.type.SecretType;
import com.vmware.vapi.bindings.type.StructType;
import com.vmware.vapi.bindings.type.Type;
import com.vmware.vapi.bindings.type.VoidType;
import com.vmware.vapi.data.StructValue;

import java.util.HashMap;

public class SessionManagerDefinitions {

    public final static StructType __createInput;
    public final static Type __createOutput;
    public final static StructType __deleteInput;
    public final static Type __deleteOutput;
    public final static StructType __keepAliveInput;
    public final static Type __keepAliveOutput;
    static {
        __createInput = new StructType("operation-input", new HashMap<String, Type>(),
                StructValue.class, null, false, null, null);
        // The char[] that create returns is described by this secret type in both server
        // interfaces and in the stub.
        __createOutput = new SecretType();
        __deleteInput = new StructType("operation-input", new HashMap<String, Type>(),
                StructValue.class, null, false, null, null);
        __deleteOutput = new VoidType();
        __keepAliveInput = new StructType("operation-input", new HashMap<String, Type>(),
                StructValue.class, null, false, null, null);
        __keepAliveOutput = new VoidType();
    }
}
