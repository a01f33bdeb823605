/*
 * Implements the subscription assignment API by handing each call to the shared executor and
 * returning at once, while the actual work runs later in the subscription management service. Each
 * submitted task wraps the call in an ApiProviderAsyncOperation built from the request's
 * invocation context, so the service's logging carries the request id. Results travel back through
 * the task handle or async context passed along, not through the return value of these methods.
 */
package com.vmware.cis.license.subscription.managment.server.vapi.impl;

import com.vmware.cis.license.subscription.AssignmentProvider;
import com.vmware.cis.license.subscription.AssignmentTypes;
import com.vmware.cis.license.subscription.managment.server.vapi.ApiProviderAsyncOperation;
import com.vmware.cis.license.subscription.managment.server.vapi.SubscriptionManagementService;
import com.vmware.vapi.bindings.server.AsyncContext;
import com.vmware.vapi.bindings.server.InvocationContext;
import com.vmware.vapi.task.TaskHandle;
import com.vmware.vapi.task.bindings.server.AsyncTaskContext;

import java.util.concurrent.ExecutorService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AssignmentProviderImpl implements AssignmentProvider {

	private static final Log _log = LogFactory
			.getLog(AssignmentProviderImpl.class);

	private final SubscriptionManagementService _subscriptionManagementService;
	private final ExecutorService _executorService;

	public AssignmentProviderImpl(
			final SubscriptionManagementService subscriptionManagementService,
			final ExecutorService executorService) {
		_subscriptionManagementService = subscriptionManagementService;
		_executorService = executorService;
	}

	@Override
	public void update(final AssignmentTypes.UpdateSpec spec,
			final AsyncTaskContext<Void> asyncTaskContext) {
		// The invocation context is read here on the calling thread and passed to the wrapper,
		// which uses it to set the request id on the worker thread.
		final InvocationContext invocationExecution = asyncTaskContext
				.getInvocationContext();
		// The Future returned by submit is not kept, so this method neither waits for the work nor
		// learns its outcome.
		_executorService.submit(new ApiProviderAsyncOperation(
				invocationExecution) {

			@Override
			protected void executeOperation() {
				if (_log.isDebugEnabled()) {
					_log.debug(
							"Received update enetitlement configuration request with the"
									+ "following spec: " + spec.toString());
				}
				// The task handle is fetched inside the task on the worker thread and handed to
				// the service, which tracks the update through it.
				final TaskHandle<com.vmware.cis.task.Info, Void> taskHandle = asyncTaskContext
						.getTaskHandle();
				_subscriptionManagementService
						.updateEntitlementConfiguration(spec, taskHandle);
			}
		});
	}

	@Override
	public void get(final AsyncContext<AssignmentTypes.Info> asyncContext) {
		final InvocationContext invocationExecution = asyncContext
				.getInvocationContext();
		_executorService.submit(new ApiProviderAsyncOperation(
				invocationExecution) {

			@Override
			protected void executeOperation() {
				if (_log.isDebugEnabled()) {
					_log.debug("Received get subscription data request.");
				}
				// The async context itself goes to the service, since that is where the
				// subscription info has to be delivered to the caller.
				_subscriptionManagementService.getSubscription(asyncContext);
			}
		});
	}

	@Override
	public void delete(final AsyncTaskContext<Void> asyncTaskContext) {
		final InvocationContext invocationExecution = asyncTaskContext
				.getInvocationContext();
		_executorService.submit(new ApiProviderAsyncOperation(
				invocationExecution) {

			@Override
			protected void executeOperation() {
				if (_log.isDebugEnabled()) {
					_log.debug("Received delete subscription request.");
				}

				final TaskHandle<com.vmware.cis.task.Info, Void> taskHandle = asyncTaskContext
						.getTaskHandle();
				_subscriptionManagementService.removeSubscription(taskHandle);
			}
		});
	}
}
