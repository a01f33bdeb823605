// Stand-in for the vAPI per-call client configuration com.vmware.vapi.bindings.client.InvocationConfig (outside code).
package com.vmware.vapi.bindings.client;

import com.vmware.vapi.core.ExecutionContext;

/**
 * Per-call settings of a stub invocation: the execution context sent with the call. Its security
 * context, if set, replaces the one of the stub configuration.
 */
public class InvocationConfig {
    private final ExecutionContext executionContext;

    public InvocationConfig(ExecutionContext executionContext) {
        this.executionContext = executionContext;
    }

    public ExecutionContext getExecutionContext() {
        return executionContext;
    }
}
