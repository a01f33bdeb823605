// Stand-in for the vAPI binding type com.vmware.vapi.bindings.type.BinaryType (outside code).
package com.vmware.vapi.bindings.type;

/**
 * Type of binary data (BlobValue, Java byte[]).
 */
public class BinaryType implements Type {
}
