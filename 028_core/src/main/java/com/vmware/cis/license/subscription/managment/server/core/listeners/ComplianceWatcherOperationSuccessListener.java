/*
 * Records successful background operations by moving the matching compliance watcher's reset
 * timestamp to the current time. Each of the three OperationSuccessEvent operations maps to the
 * ComplianceWatcherType of the same name. Store failures are logged and swallowed, so the code
 * that sends the event is not interrupted.
 */
package com.vmware.cis.license.subscription.managment.server.core.listeners;

import com.vmware.cis.license.subscription.managment.server.core.process.ChangeListener;
import com.vmware.cis.license.subscription.managment.server.core.watcher.ComplianceWatcherStateStore;
import com.vmware.cis.license.subscription.managment.server.core.watcher.ComplianceWatcherType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ComplianceWatcherOperationSuccessListener implements ChangeListener<OperationSuccessEvent> {
	private static final Logger _log = LoggerFactory.getLogger(ComplianceWatcherOperationSuccessListener.class);

	private ComplianceWatcherStateStore _stateStore;

	public ComplianceWatcherOperationSuccessListener(ComplianceWatcherStateStore stateStore) {
		_stateStore = stateStore;
	}

	@Override
	public void onChange(OperationSuccessEvent object) {
		// The operation is the receiver of equals, so an event built with a null operation throws
		// NullPointerException here.
		if (object.getOperation().equals(OperationSuccessEvent.Operation.ENTITLEMENT_SYNCHRONIZATION)) {
			resetComplianceWatcher(ComplianceWatcherType.ENTITLEMENT_SYNCHRONIZATION);
        } else if (object.getOperation().equals(OperationSuccessEvent.Operation.USAGE_COLLECTION)) {
			resetComplianceWatcher(ComplianceWatcherType.USAGE_COLLECTION);
        } else if (object.getOperation().equals(OperationSuccessEvent.Operation.USAGE_REPORTING)) {
			resetComplianceWatcher(ComplianceWatcherType.USAGE_REPORTING);
		}
	}

	private void resetComplianceWatcher(ComplianceWatcherType complianceWatcherType) {
		try {
			// Using the current time as the reset timestamp marks the moment of the latest success
			// for that watcher type.
			_stateStore.setResetTimestamp(complianceWatcherType, System.currentTimeMillis());
		} catch (ComplianceWatcherStateStore.StoreException se) {
			_log.error("[" + complianceWatcherType + "] Cannot reset state." + se);
		}
	}
}
