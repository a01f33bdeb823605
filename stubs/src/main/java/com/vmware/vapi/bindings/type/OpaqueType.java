// Stand-in for the vAPI binding type com.vmware.vapi.bindings.type.OpaqueType (outside code).
package com.vmware.vapi.bindings.type;

/**
 * Type of any data value, passed through as is (Java DataValue).
 */
public class OpaqueType implements Type {
}
