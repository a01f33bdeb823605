// Stand-in for the vAPI CIS session binding type definitions com.vmware.cis.SessionDefinitions (outside code).
package com.vmware.cis;

import com.vmware.vapi.bindings.type.StructType;
import com.vmware.vapi.bindings.type.Type;
import com.vmware.vapi.data.StructValue;

import java.util.LinkedHashMap;

/**
 * Type descriptors of the <code>com.vmware.cis.session</code> interface.
 */
public class SessionDefinitions {
    public static final StructType info = new StructType("com.vmware.cis.session.info",
            new LinkedHashMap<String, Type>(), StructValue.class, null, false, null, null);
}
