/*
 * Event carrying which one of three background operations just succeeded. Its field is set only by
 * the constructor.
 */
package com.vmware.cis.license.subscription.managment.server.core.listeners;

public class OperationSuccessEvent {
	public enum Operation {
		ENTITLEMENT_SYNCHRONIZATION,
		USAGE_COLLECTION,
		USAGE_REPORTING
	}

	private Operation _operation;

	public OperationSuccessEvent(Operation operation) {
		_operation = operation;
	}

	public Operation getOperation() {
		return _operation;
	}
}
