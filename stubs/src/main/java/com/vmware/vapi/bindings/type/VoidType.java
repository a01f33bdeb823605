// Stand-in for the vAPI binding type com.vmware.vapi.bindings.type.VoidType (outside code).
package com.vmware.vapi.bindings.type;

/**
 * Type of no value (VoidValue, Java null).
 */
public class VoidType implements Type {
}
