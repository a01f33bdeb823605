// Stand-in for the vAPI provider-side call context com.vmware.vapi.bindings.server.InvocationContext (outside code).
package com.vmware.vapi.bindings.server;

import com.vmware.vapi.core.ExecutionContext;

/**
 * What a provider method learns about the call it serves.
 */
public interface InvocationContext {

    ExecutionContext getExecutionContext();
}
