// Stand-in for the vAPI operation identifier com.vmware.vapi.core.MethodIdentifier (outside code).
package com.vmware.vapi.core;

/**
 * Names an operation of a service.
 */
public final class MethodIdentifier {
    private final InterfaceIdentifier interfaceIdentifier;
    private final String name;

    public MethodIdentifier(InterfaceIdentifier interfaceIdentifier, String name) {
        this.interfaceIdentifier = interfaceIdentifier;
        this.name = name;
    }

    public InterfaceIdentifier getInterfaceIdentifier() {
        return interfaceIdentifier;
    }

    public String getName() {
        return name;
    }

    /**
     * @return service and operation joined by a dot, e.g. {@code com.vmware.cis.session.create}
     */
    public String getFullyQualifiedName() {
        return interfaceIdentifier.getName() + "." + name;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof MethodIdentifier
                && interfaceIdentifier.equals(((MethodIdentifier) obj).interfaceIdentifier)
                && name.equals(((MethodIdentifier) obj).name);
    }

    @Override
    public int hashCode() {
        return getFullyQualifiedName().hashCode();
    }

    @Override
    public String toString() {
        return getFullyQualifiedName();
    }
}
