// Stand-in for the vAPI authorization resource key com.vmware.vapi.authz.ResourceIdentifier (outside code).
package com.vmware.vapi.authz;

import java.util.Objects;

/**
 * A resource privileges are required on: its type and id.
 */
public final class ResourceIdentifier {
    private final String type;
    private final String id;

    public ResourceIdentifier(String type, String id) {
        this.type = type;
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ResourceIdentifier && Objects.equals(type, ((ResourceIdentifier) obj).type)
                && Objects.equals(id, ((ResourceIdentifier) obj).id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, id);
    }

    @Override
    public String toString() {
        return type + ":" + id;
    }
}
