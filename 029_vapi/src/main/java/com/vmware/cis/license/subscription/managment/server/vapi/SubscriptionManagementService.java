package com.vmware.cis.license.subscription.managment.server.vapi;

import com.vmware.cis.license.subscription.AssignmentTypes;
import com.vmware.cis.task.Info;
import com.vmware.vapi.bindings.server.AsyncContext;
import com.vmware.vapi.task.TaskHandle;

/**
 * Operations that AssignmentProviderImpl calls from executor threads. All return void, so results
 * and failures reach the client only through the supplied TaskHandle or AsyncContext.
 */
public interface SubscriptionManagementService {
	/**
	 * Updates the entitlement configuration with specified information
	 *
	 * @param spec
	 *            Specification with update data. The specification of empty
	 *            fields will be ignored and their value will be preserved.
	 * @param taskHandle
	 *            Handles to tasks used for tracking the asynchronous
	 *            update operation
	 */
	void updateEntitlementConfiguration(AssignmentTypes.UpdateSpec spec,
			final TaskHandle<Info, Void> taskHandle);

	/**
	 * Retrieves the subscription information
	 *
	 * @param asyncContext
	 *            Context required for retrieve operation
	 */
	void getSubscription(final AsyncContext<AssignmentTypes.Info> asyncContext);

	/**
	 * Removes the entitlement configuration with specified information
	 *
	 * @param taskHandle
	 *            Handles to tasks used for tracking the asynchronous
	 *            remove operation
	 */
	void removeSubscription(final TaskHandle<Info, Void> taskHandle);

}
