// Stand-in for the vAPI binding type com.vmware.vapi.bindings.type.StringType (outside code).
package com.vmware.vapi.bindings.type;

/**
 * Type of a string (StringValue, Java String).
 */
public class StringType implements Type {
}
