// Stand-in for the vAPI stub configuration base com.vmware.vapi.bindings.StubConfigurationBase (outside code).
package com.vmware.vapi.bindings;

import com.vmware.vapi.core.ExecutionContext;

/**
 * Settings shared by all calls of a stub.
 */
public abstract class StubConfigurationBase {

    /**
     * @return the security context sent with every call of the stub, or null
     */
    public abstract ExecutionContext.SecurityContext getSecurityContext();
}
