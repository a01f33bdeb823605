// Stand-in for the vAPI binding type com.vmware.vapi.bindings.type.DoubleType (outside code).
package com.vmware.vapi.bindings.type;

/**
 * Type of a double (DoubleValue, Java Double).
 */
public class DoubleType implements Type {
}
