package com.vmware.cis.data.legacy;

import com.vmware.vapi.bindings.type.StructType;
import com.vmware.vapi.bindings.type.Type;

/**
 * Type descriptors of the legacy query operation: the svc query input and output.
 */
public class ResourceModelDefinitions {
    public static final StructType __queryInput = com.vmware.cis.data.svc.ResourceModelDefinitions.__queryInput;
    public static final Type __queryOutput = com.vmware.cis.data.svc.ResourceModelDefinitions.__queryOutput;
}
