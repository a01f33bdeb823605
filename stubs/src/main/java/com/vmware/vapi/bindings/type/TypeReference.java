// Stand-in for the vAPI binding type com.vmware.vapi.bindings.type.TypeReference (outside code).
package com.vmware.vapi.bindings.type;

/**
 * A type that is looked up only when used, so definitions can refer to each other in any order.
 */
public abstract class TypeReference<T extends Type> implements Type {

    public abstract T resolve();
}
