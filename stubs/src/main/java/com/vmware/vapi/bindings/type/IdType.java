// Stand-in for the vAPI binding type com.vmware.vapi.bindings.type.IdType (outside code).
package com.vmware.vapi.bindings.type;

/**
 * Type of a resource identifier (StringValue, Java String). The resource types it may name are
 * descriptive only.
 */
public class IdType implements Type {

    public IdType() {
    }

    public IdType(String resourceType) {
    }

    public IdType(String[] resourceTypes, String resourceTypeFieldName) {
    }
}
