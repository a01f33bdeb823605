// Stand-in for the vAPI standard structure com.vmware.vapi.std.DynamicID (outside code).
package com.vmware.vapi.std;

import com.vmware.vapi.bindings.type.StructType;
import com.vmware.vapi.internal.bindings.StaticStructureBase;

/**
 * Identifier of a resource together with its resource type.
 */
public final class DynamicID extends StaticStructureBase {
    private static final long serialVersionUID = 1L;

    private String type;
    private String id;

    public DynamicID() {
    }

    public DynamicID(String type, String id) {
        this.type = type;
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public StructType _getType() {
        return StructDefinitions.dynamicID;
    }

    public static StructType _getClassType() {
        return StructDefinitions.dynamicID;
    }
}
