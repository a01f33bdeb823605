// Stand-in for the vAPI binding type interface com.vmware.vapi.bindings.type.Type (outside code).
package com.vmware.vapi.bindings.type;

/**
 * Describes the type of a value in the bindings; the runtime's type converter maps values of the
 * type between binding Java objects and data values.
 */
public interface Type {
}
