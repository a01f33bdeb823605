/*
 * Reacts to subscription configuration changes by rescheduling the compliance watcher process and
 * resetting parts of the stored watcher state. onChange sorts each event into update, deploy or
 * delete by comparing both configurations with EMPTY. Each case compares the old and new process
 * configuration first, then the subscription status. A changed process configuration causes a
 * reschedule through the ProcessController and per-type threshold resets in the
 * ComplianceWatcherStateStore. Status transitions set or clear the SUBSCRIPTION_DEACTIVATED reset
 * timestamp. Store and controller failures are logged rather than rethrown, so one failed step
 * does not stop the later ones.
 */
package com.vmware.cis.license.subscription.managment.server.core.listeners;

import static com.vmware.cis.license.subscription.managment.server.core.enforce.configuration.SubscriptionConfiguration.EMPTY;

import com.vmware.cis.license.subscription.managment.server.core.enforce.configuration.ComplianceWatcherProcessConfiguration;
import com.vmware.cis.license.subscription.managment.server.core.enforce.configuration.SubscriptionConfiguration;
import com.vmware.cis.license.subscription.managment.server.core.enforce.configuration.SubscriptionDetails;
import com.vmware.cis.license.subscription.managment.server.core.enforce.configuration.Threshold;
import com.vmware.cis.license.subscription.managment.server.core.process.ChangeListener;
import com.vmware.cis.license.subscription.managment.server.core.process.ProcessController;
import com.vmware.cis.license.subscription.managment.server.core.process.ProcessControllerException;
import com.vmware.cis.license.subscription.managment.server.core.watcher.ComplianceWatcherState;
import com.vmware.cis.license.subscription.managment.server.core.watcher.ComplianceWatcherStateStore;
import com.vmware.cis.license.subscription.managment.server.core.watcher.ComplianceWatcherType;

import java.util.Collection;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ComplianceWatcherConfigurationListener implements ChangeListener<SubscriptionConfigurationUpdatedEvent> {
	private static final Logger _log = LoggerFactory.getLogger(ComplianceWatcherConfigurationListener.class);

	/**
	 * Set after construction through setProcessController. Until it is set, rescheduleProcess only
	 * logs an error and returns, while the state resets still run.
	 */
	private ProcessController _processController;
	private ComplianceWatcherStateStore _stateStore;

	public ComplianceWatcherConfigurationListener(ComplianceWatcherStateStore stateStore) {
		_stateStore = stateStore;
	}

	public void setProcessController(ProcessController processController){
		_processController = processController;
	}

	@Override
	public void onChange(SubscriptionConfigurationUpdatedEvent configurationUpdated) {
		final SubscriptionConfiguration oldConfiguration = configurationUpdated.getOldConfiguration();
		final SubscriptionConfiguration newConfiguration = configurationUpdated.getNewConfiguration();
		// Both sides non-EMPTY is an update. An EMPTY old side with a non-EMPTY new side is a
		// deploy. Any EMPTY new side is a delete, even when the old side is EMPTY too.
		if  (!EMPTY.equals(oldConfiguration) && !EMPTY.equals(newConfiguration)) {
			onSubscriptionConfigurationUpdate(oldConfiguration, newConfiguration);
		} else if (!EMPTY.equals(newConfiguration)) {
			onSubscriptionConfigurationDeploy(newConfiguration);
		} else {
			onSubscriptionConfigurationDelete();
		}
	}

	private void onSubscriptionConfigurationUpdate(SubscriptionConfiguration oldConfiguration, SubscriptionConfiguration newConfiguration) {
		// Order matters here. A threshold change can set the SUBSCRIPTION_DEACTIVATED timestamp to
		// Long.MAX_VALUE, and the status step that follows may overwrite it with the current time,
		// so the status step has the final say.
		resetStateAndRescheduleOnConfigurationChange(oldConfiguration.getComplianceWatcherProcessConfiguration(),
				newConfiguration.getComplianceWatcherProcessConfiguration());
		resetStateOnSubscriptionDetailsChange(oldConfiguration.getSubscriptionDetails(),
				newConfiguration.getSubscriptionDetails());
	}

	private void onSubscriptionConfigurationDeploy(SubscriptionConfiguration configuration) {
		// Passing null as the old side makes each helper take its new-only branch: reschedule,
		// replace or delete the whole state, and treat the status as freshly set.
		resetStateAndRescheduleOnConfigurationChange(null, configuration.getComplianceWatcherProcessConfiguration());
		resetStateOnSubscriptionDetailsChange(null, configuration.getSubscriptionDetails());
	}

	private void onSubscriptionConfigurationDelete() {
		// Delete handles only the process side: it reschedules with null and, through the null
		// threshold maps, deletes the stored watcher state. Subscription details are not looked
		// at.
		resetStateAndRescheduleOnConfigurationChange(null, null);
	}

	private void resetStateAndRescheduleOnConfigurationChange(ComplianceWatcherProcessConfiguration oldConfiguration,
														ComplianceWatcherProcessConfiguration newConfiguration) {
		if  (oldConfiguration != null && newConfiguration != null) {
			// Equal process configurations cause no work, so changes confined to other parts of
			// the subscription configuration neither reschedule nor reset thresholds.
			if  (!newConfiguration.equals(oldConfiguration)) {
				rescheduleProcess(newConfiguration);
				resetStateOnThresholdsChange(oldConfiguration.getThresholds(), newConfiguration.getThresholds());
			}
		} else if (newConfiguration != null) {
			rescheduleProcess(newConfiguration);
			// With no old thresholds, the whole state is replaced by the default. If the new
			// thresholds map is itself null, the stored state is deleted instead.
			resetStateOnThresholdsChange(null, newConfiguration.getThresholds());
		} else {
			// Null tells the controller there is no configuration, and the null maps make the
			// stored state be deleted.
			rescheduleProcess(null);
			resetStateOnThresholdsChange(null, null);
		}
	}

	private void resetStateOnThresholdsChange(Map<ComplianceWatcherType, Collection<Threshold>> oldThresholdsMap,
											  Map<ComplianceWatcherType, Collection<Threshold>> newThresholdsMap) {
		if  (oldThresholdsMap != null && newThresholdsMap != null) {
			// Every enum type is checked, not only the keys present in the maps, so a type present
			// in one map and missing from the other counts as changed.
			for (ComplianceWatcherType complianceWatcherType : ComplianceWatcherType.values()) {
				if (areThresholdsChanged(oldThresholdsMap.get(complianceWatcherType),
						newThresholdsMap.get(complianceWatcherType))) {
					resetStateByType(complianceWatcherType);
				}
			}
        } else if (newThresholdsMap != null) {
			// Without an old map no per-type comparison is possible, so the whole state becomes
			// the default state.
			resetAllState();
		} else {
			try {
				// A failed delete is logged only as a warning, unlike the other store failures,
				// which are logged as errors.
				_stateStore.deleteComplianceWatcherState();
			} catch (ComplianceWatcherStateStore.StoreException e) {
				_log.warn("Failed deleting compliance watcher state", e);
			}
		}
	}

	private void resetStateOnSubscriptionDetailsChange(SubscriptionDetails oldSubscriptionDetails,
												 	SubscriptionDetails newSubscriptionDetails) {
		// Null details give a null status, which the transition checks treat as having no previous
		// status.
		final SubscriptionDetails.Status oldStatus = oldSubscriptionDetails == null ? null : oldSubscriptionDetails.getStatus();
		final SubscriptionDetails.Status newStatus = newSubscriptionDetails == null ? null : newSubscriptionDetails.getStatus();
		// Example: null to ACTIVE, or INACTIVE to ACTIVE, sets SUBSCRIPTION_DEACTIVATED to
		// Long.MAX_VALUE. null to INACTIVE, or ACTIVE to INACTIVE, stamps the current time. ACTIVE
		// to ACTIVE does nothing.
		if  (isSubscriptionActivated(oldStatus, newStatus)) {
			resetStateByType(ComplianceWatcherType.SUBSCRIPTION_DEACTIVATED);
		} else if (isSubscriptionDeactivated(oldStatus, newStatus) ||
				shouldCorrectSubscriptionDeactivatedState(oldStatus, newStatus)) {
			setResetTimestamp(ComplianceWatcherType.SUBSCRIPTION_DEACTIVATED, System.currentTimeMillis());
		}
	}

	private boolean areThresholdsChanged(Collection<Threshold> oldThresholds, Collection<Threshold> newThresholds) {
		// A null new list counts as a change only if an old list existed. Otherwise equals
		// decides, so a null old list against a non-null new list also counts as changed, while
		// null against null does not.
		return newThresholds == null ? oldThresholds != null : !newThresholds.equals(oldThresholds);
	}

	private void rescheduleProcess(ComplianceWatcherProcessConfiguration configuration) {
		if (_processController == null) {
			_log.error("Compliance Watcher process controller is not yet initialized.");
			return;
		}

		try {
			// On delete the controller receives null here.
			_processController.synchronize(configuration);
		} catch (ProcessControllerException pce) {
			_log.error("Cannot reschedule Compliance Watcher process.", pce);
		}
	}

	private void resetAllState() {
		try {
			// A fresh default state replaces the stored one in a single update instead of per-type
			// timestamp resets.
			ComplianceWatcherState newState = ComplianceWatcherState.createDefaultState();
			_stateStore.updateComplianceWatcherState(newState);
		} catch (ComplianceWatcherStateStore.StoreException se) {
			_log.error("Cannot reset Compliance Watcher state.", se);
		}
	}

	private void resetStateByType(ComplianceWatcherType complianceWatcherType) {
		// SUBSCRIPTION_DEACTIVATED gets Long.MAX_VALUE instead of the current time.
		// shouldCorrectSubscriptionDeactivatedState later looks for exactly this value, and every
		// other type is stamped with the current time.
		long resetTimestamp = complianceWatcherType.equals(ComplianceWatcherType.SUBSCRIPTION_DEACTIVATED) ?
				Long.MAX_VALUE : System.currentTimeMillis();
		setResetTimestamp(complianceWatcherType, resetTimestamp);
	}

	private void setResetTimestamp(ComplianceWatcherType complianceWatcherType, long resetTimestamp) {
		try {
			_stateStore.setResetTimestamp(complianceWatcherType, resetTimestamp);
		} catch (ComplianceWatcherStateStore.StoreException se) {
			_log.error("[" + complianceWatcherType + "] Cannot set new reset timestamp.", se);
		}
	}

	private boolean isSubscriptionActivated(SubscriptionDetails.Status oldStatus, SubscriptionDetails.Status newStatus) {
		// With no old status, any ACTIVE new status counts as an activation. Otherwise only
		// INACTIVE to ACTIVE does.
		return oldStatus == null ? SubscriptionDetails.Status.ACTIVE.equals(newStatus) :
				SubscriptionDetails.Status.INACTIVE.equals(oldStatus) &&
				SubscriptionDetails.Status.ACTIVE.equals(newStatus);
	}

	private boolean isSubscriptionDeactivated(SubscriptionDetails.Status oldStatus, SubscriptionDetails.Status newStatus) {
		// Mirrors isSubscriptionActivated. With no old status, any INACTIVE new status counts as a
		// deactivation. Otherwise only ACTIVE to INACTIVE does.
		return oldStatus == null ? SubscriptionDetails.Status.INACTIVE.equals(newStatus) :
				SubscriptionDetails.Status.ACTIVE.equals(oldStatus) &&
				SubscriptionDetails.Status.INACTIVE.equals(newStatus);
	}

	private boolean shouldCorrectSubscriptionDeactivatedState(SubscriptionDetails.Status oldStatus,
															  SubscriptionDetails.Status newStatus) {
		// An inactive subscription whose deactivation timestamp is still Long.MAX_VALUE was left in the
		// activated state and needs a real deactivation timestamp.
		if (SubscriptionDetails.Status.INACTIVE.equals(oldStatus)
				&& SubscriptionDetails.Status.INACTIVE.equals(newStatus)) {
			// Only an INACTIVE to INACTIVE pair, which neither transition check matches, reaches
			// this store read.
			try {
				final ComplianceWatcherState state = _stateStore.readComplianceWatcherState();
				final Long subscriptionDeactivatedResetTimestamp = state.getResetTimestamps().get(ComplianceWatcherType.SUBSCRIPTION_DEACTIVATED);
				return subscriptionDeactivatedResetTimestamp == Long.MAX_VALUE;
			} catch (ComplianceWatcherStateStore.StoreException se) {
				_log.error("Cannot get subscription deactivated timestamp.", se);
				// If the timestamp cannot be read, returning true makes the caller write the
				// current time, so a real timestamp is written rather than a possibly stale
				// Long.MAX_VALUE being kept.
				return true;
			}
		}
		return false;
	}
}
