// Stand-in for the vAPI binding type com.vmware.vapi.bindings.type.IntegerType (outside code).
package com.vmware.vapi.bindings.type;

/**
 * Type of a 64-bit integer (IntegerValue, Java Long).
 */
public class IntegerType implements Type {
}
