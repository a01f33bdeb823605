// Stand-in for the vAPI stub configuration com.vmware.vapi.bindings.StubConfiguration (outside code).
package com.vmware.vapi.bindings;

import com.vmware.vapi.core.ExecutionContext;

/**
 * Stub settings holding the security context the stub's calls carry.
 */
public class StubConfiguration extends StubConfigurationBase {
    private final ExecutionContext.SecurityContext securityContext;

    public StubConfiguration() {
        this(null);
    }

    public StubConfiguration(ExecutionContext.SecurityContext securityContext) {
        this.securityContext = securityContext;
    }

    @Override
    public ExecutionContext.SecurityContext getSecurityContext() {
        return securityContext;
    }
}
