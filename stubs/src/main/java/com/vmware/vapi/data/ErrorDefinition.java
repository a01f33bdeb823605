// Stand-in for the vAPI runtime type com.vmware.vapi.data.ErrorDefinition (outside code).
package com.vmware.vapi.data;

/** The definition of an error an operation may report, by the error's name. */
public final class ErrorDefinition {
    private final String name;

    public ErrorDefinition(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ErrorDefinition && ((ErrorDefinition) obj).name.equals(name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }
}
