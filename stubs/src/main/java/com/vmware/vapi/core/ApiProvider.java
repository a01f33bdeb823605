// Stand-in for the vAPI provider interface com.vmware.vapi.core.ApiProvider (outside code).
package com.vmware.vapi.core;

import com.vmware.vapi.data.DataValue;

/**
 * Anything that can run a vAPI operation: a local skeleton, a set of them, or a remote endpoint.
 */
public interface ApiProvider {

    void invoke(String serviceId, String operationId, DataValue input, ExecutionContext ctx,
            AsyncHandle<MethodResult> asyncHandle);
}
