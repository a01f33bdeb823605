// Stand-in for the vAPI binding type com.vmware.vapi.bindings.type.SecretType (outside code).
package com.vmware.vapi.bindings.type;

/**
 * Type of a secret (SecretValue, Java char[]).
 */
public class SecretType implements Type {
}
