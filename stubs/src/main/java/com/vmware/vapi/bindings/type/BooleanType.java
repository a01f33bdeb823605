// Stand-in for the vAPI binding type com.vmware.vapi.bindings.type.BooleanType (outside code).
package com.vmware.vapi.bindings.type;

/**
 * Type of a boolean (BooleanValue, Java Boolean).
 */
public class BooleanType implements Type {
}
