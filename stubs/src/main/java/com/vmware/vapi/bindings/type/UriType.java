// Stand-in for the vAPI binding type com.vmware.vapi.bindings.type.UriType (outside code).
package com.vmware.vapi.bindings.type;

/**
 * Type of a URI (StringValue, Java URI).
 */
public class UriType implements Type {
}
