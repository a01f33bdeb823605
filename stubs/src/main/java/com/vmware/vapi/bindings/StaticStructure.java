// Stand-in for the vAPI bindings interface com.vmware.vapi.bindings.StaticStructure (outside code).
package com.vmware.vapi.bindings;

import com.vmware.vapi.bindings.type.StructType;

/**
 * A structure whose fields are described by a StructType known at build time.
 */
public interface StaticStructure extends Structure {

    StructType _getType();
}
