/*
 * Runs an asynchronous API operation with the caller's request id placed in the SLF4J MDC, so log
 * lines written by executeOperation on a worker thread carry that id. Subclasses supply
 * executeOperation. run reads the id from the stored invocation context, installs it, calls the
 * operation, and then removes the id.
 */
package com.vmware.cis.license.subscription.managment.server.vapi;

import com.vmware.vapi.bindings.server.InvocationContext;
import com.vmware.vapi.core.ExecutionContext;

import org.slf4j.MDC;

public abstract class ApiProviderAsyncOperation implements Runnable {
	private static final String REQUEST_ID_PROPERTY_NAME = "request-id";
	protected final InvocationContext _invocationContext;

	public ApiProviderAsyncOperation(final InvocationContext invocationContext) {
		_invocationContext = invocationContext;
	}

	@Override
	public void run() {
		// Put the request-id in the MDC (Mapped Diagnostic Context) by
		// retrieving it from the ExecutionContext
		final String requestId = ApiProviderAsyncOperation.
				getRequestIdFromInvocationContext(_invocationContext);
		if (requestId != null) {
			MDC.put(REQUEST_ID_PROPERTY_NAME, requestId);
		}

		try {
			executeOperation();
		} finally {
			// Removing the id in finally keeps it from leaking into later tasks that reuse this
			// pooled thread, even when executeOperation throws.
			MDC.remove(REQUEST_ID_PROPERTY_NAME);
		}
	}

	protected abstract void executeOperation();

	private static String getRequestIdFromInvocationContext(
			final InvocationContext invocationContext) {
		// A null context yields no id, and run then skips the MDC entry entirely.
		if (invocationContext == null) {
			return null;
		}
		final ExecutionContext.ApplicationData requestApplicationData = invocationContext.getExecutionContext()
				.retrieveApplicationData();
		final String requestId = requestApplicationData
				.getProperty(ApiProviderAsyncOperation.REQUEST_ID_PROPERTY_NAME);
		return requestId;
	}
}
