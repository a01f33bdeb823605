// Stand-in for the vAPI service identifier com.vmware.vapi.core.InterfaceIdentifier (outside code).
package com.vmware.vapi.core;

/**
 * Names a service, e.g. {@code com.vmware.cis.license.subscription.usage}.
 */
public final class InterfaceIdentifier {
    private final String name;

    public InterfaceIdentifier(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof InterfaceIdentifier && name.equals(((InterfaceIdentifier) obj).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
