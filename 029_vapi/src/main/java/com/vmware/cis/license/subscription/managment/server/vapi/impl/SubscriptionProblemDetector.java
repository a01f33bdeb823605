package com.vmware.cis.license.subscription.managment.server.vapi.impl;

import static com.vmware.cis.license.subscription.managment.server.core.enforce.configuration.Threshold.Severity.CRITICAL;
import static com.vmware.cis.license.subscription.managment.server.core.enforce.configuration.Threshold.Severity.EXPIRED;
import static com.vmware.cis.license.subscription.managment.server.core.enforce.configuration.Threshold.Severity.WARNING;
import static com.vmware.cis.license.subscription.managment.server.core.watcher.ComplianceWatcherType.ENTITLEMENT_SYNCHRONIZATION;
import static com.vmware.cis.license.subscription.managment.server.core.watcher.ComplianceWatcherType.SUBSCRIPTION_DEACTIVATED;
import static com.vmware.cis.license.subscription.managment.server.core.watcher.ComplianceWatcherType.USAGE_COLLECTION;
import static com.vmware.cis.license.subscription.managment.server.core.watcher.ComplianceWatcherType.USAGE_REPORTING;

import com.vmware.cis.license.common.misc.Util;
import com.vmware.cis.license.subscription.AssignmentTypes.Problem;
import com.vmware.cis.license.subscription.AssignmentTypes.ProblemLevel;
import com.vmware.cis.license.subscription.AssignmentTypes.ProblemType;
import com.vmware.cis.license.subscription.managment.server.core.enforce.configuration.ComplianceWatcherProcessConfiguration;
import com.vmware.cis.license.subscription.managment.server.core.enforce.configuration.DefaultComplianceWatcherProcessConfiguration;
import com.vmware.cis.license.subscription.managment.server.core.enforce.configuration.SubscriptionConfiguration;
import com.vmware.cis.license.subscription.managment.server.core.enforce.configuration.Threshold;
import com.vmware.cis.license.subscription.managment.server.core.enforce.configuration.Threshold.Severity;
import com.vmware.cis.license.subscription.managment.server.core.watcher.ComplianceWatcherState;
import com.vmware.cis.license.subscription.managment.server.core.watcher.ComplianceWatcherStateStore;
import com.vmware.cis.license.subscription.managment.server.core.watcher.ComplianceWatcherStateStore.StoreException;
import com.vmware.cis.license.subscription.managment.server.core.watcher.ComplianceWatcherType;
import com.vmware.cis.license.subscription.managment.server.vapi.impl.SubscriptionAssignmentInfoRetriever.SubscriptionInfoRetrievalException;
import com.vmware.vapi.bindings.LocalizableMessageFactory;
import com.vmware.vapi.std.LocalizableMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Detects and creates Problem descriptions based on compliance watchers'
 * state.
 */
class SubscriptionProblemDetector {

	private static final Logger _log = LoggerFactory.getLogger(SubscriptionProblemDetector.class);

	/**
	 * Watcher types that count as connectivity problems. SUBSCRIPTION_DEACTIVATED is left out
	 * because it is scored separately as the account issue. Since isMoreImportant is strict, the
	 * earlier type in this list wins a tie.
	 */
	private static final Collection<ComplianceWatcherType> CONNECTIVITY_ISSUES = Arrays.asList(USAGE_COLLECTION, USAGE_REPORTING,
			ENTITLEMENT_SYNCHRONIZATION);

	private final ComplianceWatcherStateStore _complianceWatcherStateStore;

	SubscriptionProblemDetector(ComplianceWatcherStateStore complianceWatcherStateStore) {
		_complianceWatcherStateStore = complianceWatcherStateStore;
	}

	/**
	 * Builds Subscription.Problem descriptions based on current compliance
	 * watcher state. Based on subscription configuration for the state,
	 * decides whether to issue a warning or a critical problem and returns
	 * that to the caller.
	 * 
	 * @param subscriptionConfiguration
	 *            the subscription configuration
	 * @param localizableMessageFactory
	 *            {@link LocalizableMessageFactory}
	 * @return {@link Problem}
	 * @throws SubscriptionInfoRetrievalException
	 *             if subscription information cannot be retrieved (e.g. due to
	 *             persistance error)
	 */
	Problem checkForComplianceProblem(SubscriptionConfiguration subscriptionConfiguration,
			LocalizableMessageFactory localizableMessageFactory) throws SubscriptionInfoRetrievalException {
		ComplianceWatcherProcessConfiguration watcherProcessConfiguration = subscriptionConfiguration
				.getComplianceWatcherProcessConfiguration();

		try {
			ComplianceWatcherState state = _complianceWatcherStateStore.readComplianceWatcherState();

			// With no state there is nothing to measure against, so the result is null, meaning no
			// problem.
			if (state == null) {
				_log.warn("No state for compliance watcher, problem detection aborted");
				return null;
			} else if (watcherProcessConfiguration == null && SubscriptionConfiguration.EMPTY.equals(subscriptionConfiguration)) {
				_log.warn("Compliance watcher configuration could not be retrieved via subscription configuration. Will use default compliance configuration"
						+ "for the current compliance state, if any.");
				watcherProcessConfiguration = DefaultComplianceWatcherProcessConfiguration.getInstance(state);
			} else if (watcherProcessConfiguration == null) {
				_log.warn("No configuration for compliance watcher in subscription configuration, problem detection aborted");
				return null;
			}

			Problem problem = checkForComplianceProblem(state, watcherProcessConfiguration, localizableMessageFactory);
			return problem;
		} catch (StoreException e) {
			throw new SubscriptionInfoRetrievalException("Error reading compliance watcher state", e);
		}
	}

	private Problem checkForComplianceProblem(ComplianceWatcherState state,
			ComplianceWatcherProcessConfiguration configuration, LocalizableMessageFactory localizableMessageFactory) {

		// The time is read once so every watcher is measured against the same instant.
		long currentTimeMillis = getCurrentTime();
		// first of all we determine if the account is in trouble (will be in
		// trouble), i.e. if the reset timestamp has not been refreshed
		Collection<Threshold> deactivatedThresholds = configuration.getThresholds()
				.get(SUBSCRIPTION_DEACTIVATED);
		// The state must hold a reset timestamp for every type checked here. A timestamp in the
		// future gives a negative elapsed time, which falls below any warning offset.
		long resetTimestamp = state.getResetTimestamps().get(SUBSCRIPTION_DEACTIVATED);
		long elapsedMillis = currentTimeMillis - resetTimestamp;
		Issue accountIssue = getIssue(SUBSCRIPTION_DEACTIVATED, elapsedMillis, deactivatedThresholds);

		// no connectivity issue; we check for connectivity issues and collect
		// the most urgent one
		Issue connectivityIssue = Issue.NONE;
		for (ComplianceWatcherType complianceWatcherType : CONNECTIVITY_ISSUES) {
			Collection<Threshold> thresholds = configuration.getThresholds().get(
					complianceWatcherType);
			resetTimestamp = state.getResetTimestamps().get(complianceWatcherType);
			elapsedMillis = currentTimeMillis - resetTimestamp;
			Issue issue = getIssue(complianceWatcherType, elapsedMillis, thresholds);
			if (issue.isMoreImportant(connectivityIssue)) {
				connectivityIssue = issue;
			}
		}

		// The account issue wins only if it is strictly more important. On a tie, including both
		// being NONE, the connectivity issue is passed on, and for NONE that gives a null problem.
		if (accountIssue.isMoreImportant(connectivityIssue)) {
			return createProblem(ProblemType.ACCOUNT, accountIssue, localizableMessageFactory);
		} else {
			return createProblem(ProblemType.CONNECTIVITY, connectivityIssue, localizableMessageFactory);
		}
	}

	private Problem createProblem(ProblemType subscriptionProblemType, Issue issue,
			LocalizableMessageFactory localizableMessageFactory) {
		// This is an identity check. getIssue returns the shared NONE instance whenever there is
		// nothing to report.
		if (issue == Issue.NONE) {
			return null;
		}
		Problem subscriptionProblem = new Problem();
		subscriptionProblem.setType(subscriptionProblemType);
		subscriptionProblem.setLevel(issue.level);
		subscriptionProblem.setMessage(messageFor(issue, localizableMessageFactory));
		return subscriptionProblem;
	}

	private LocalizableMessage messageFor(Issue issue,
			LocalizableMessageFactory localizableMessageFactory) {
		String messageKey = messageKeyForType(issue.type);
		// The argument order must match the message placeholders: days elapsed first, then days
		// left, only for the expiring variant.
		List<Object> arguments = new ArrayList<Object>() {
			{
				add(issue.daysElapsed);
			}
		};
		final boolean isExpiringSubscription = issue.expires();
		if (isExpiringSubscription) {
			// Only issues with an expired threshold get the ".expiring" key. This includes already
			// expired ones, which carry 0 days left.
			messageKey += ".expiring";
			arguments.add(issue.daysLeft);
		}

		return localizableMessageFactory.getLocalizableMessage(messageKey, arguments.toArray());
	}

	private String messageKeyForType(ComplianceWatcherType type) {
		switch (type) {
		case ENTITLEMENT_SYNCHRONIZATION:
			return "com.vmware.cis.license.subscription.problem.connectivity.sync";
		case SUBSCRIPTION_DEACTIVATED:
			return "com.vmware.cis.license.subscription.problem.account";
		case USAGE_COLLECTION:
			return "com.vmware.cis.license.subscription.problem.connectivity.collect";
		case USAGE_REPORTING:
			return "com.vmware.cis.license.subscription.problem.connectivity.report";
		}
		// Reachable only if a watcher type is added without a message key.
		throw new AssertionError("Case not implemented");
	}

	private static Issue getIssue(ComplianceWatcherType complianceWatcherType, long elapsed,
			Collection<Threshold> thresholds) {
		// A type with null or empty thresholds never raises an issue.
		if (Util.isNullOrEmpty(thresholds)) {
			// no thresholds => no issue
			return Issue.NONE;
		}

		// We won't bother checking for critical/expired issues before a
		// warning is issued
		Threshold warning = getThresholdForSeverity(WARNING, thresholds);
		// Without a warning threshold, checking goes on to the expired and critical thresholds.
		if (warning != null && elapsed < warning.getOffset()) {
			return Issue.NONE;
		}

		// if the subscription has expired, the issue is critical
		final Threshold expired = getThresholdForSeverity(EXPIRED, thresholds);
		// Expired is checked before critical, so time past both is reported with 0 days left. The
		// comparison is strict, so elapsed equal to the offset falls through to critical.
		if (expired != null && elapsed > expired.getOffset()) {
			return new Issue() {
				{
					type = complianceWatcherType;
					level = ProblemLevel.CRITICAL;
					daysElapsed = asDaysElapsed(elapsed);
					daysLeft = 0L;
				}
			};
		}

		final Threshold critical = getThresholdForSeverity(CRITICAL, thresholds);
		if (critical != null && elapsed > critical.getOffset()) {
			return new Issue() {
				{
					type = complianceWatcherType;
					level = ProblemLevel.CRITICAL;
					daysElapsed = asDaysElapsed(elapsed);
					// Without an expired threshold, daysLeft stays Long.MAX_VALUE and the message
					// has no expiry part.
					if (expired != null) {
						daysLeft = asDaysLeft(expired.getOffset() - elapsed);
					}
				}
			};
		}

		// Elapsed exactly equal to the warning offset passes the earlier check but not this one,
		// and ends as NONE.
		if (warning != null && elapsed > warning.getOffset()) {
			return new Issue() {
				{
					type = complianceWatcherType;
					level = ProblemLevel.WARNING;
					daysElapsed = asDaysElapsed(elapsed);
					if (expired != null) {
						daysLeft = asDaysLeft(expired.getOffset() - elapsed);
					}
				}
			};
		}

		return Issue.NONE;
	}

	private static long asDaysLeft(long durationMillis) {
		// This truncates, while asDaysElapsed rounds up. For example, 36 h elapsed against a 72 h
		// expired offset gives 2 days elapsed and 1 day left.
		return TimeUnit.MILLISECONDS.toDays(durationMillis);
	}

	private static long asDaysElapsed(long durationMillis) {
		return (long) Math.ceil(durationMillis / (double) TimeUnit.DAYS.toMillis(1));
	}

	/**
	 * Describes a compliance related issue.
	 * <ul>
	 * Fields denote
	 * <li>the {@link ComplianceWatcherType} for the issue</li>
	 * <li>the {@link ProblemLevel} for the issue</li>
	 * <li>the minimum amount of days left before the subscription expires (if
	 * any). Set to {@link Long#MAX_VALUE} means "no expiration yet".</li>
	 * <li>the time (in days) since we last heard of this issue.</li>
	 * </ul>
	 */
	private static class Issue {
		
		/**
		 * Shared sentinel with daysElapsed 0 and daysLeft Long.MAX_VALUE. It must never be
		 * modified, because createProblem compares against it by identity.
		 */
		static final Issue NONE = new Issue();
		
		ComplianceWatcherType type;
		ProblemLevel level;
		long daysLeft = Long.MAX_VALUE;
		long daysElapsed = 0L;

		boolean expires() {
			return daysLeft < Long.MAX_VALUE;
		}

		/**
		 * Finds out whether the current issue is more important than the
		 * provided one. A subscription issue is more important than another if
		 * it is expected to expire before or if the other issue and its the
		 * last report of the issue is further back in time.
		 */
		boolean isMoreImportant(Issue issue) {
			// Fewer days left wins first. Otherwise more days elapsed wins, even if this issue has
			// more days left.
			if (daysLeft < issue.daysLeft) {
				return true;
			}
			return daysElapsed > issue.daysElapsed;
		}
	}

	private static Threshold getThresholdForSeverity(Severity severity,
			Collection<Threshold> thresholds) {
		// If several thresholds share a severity, the first one in iteration order is used. No
		// match gives null.
		for (Threshold threshold : thresholds) {
			if (threshold.getSeverity() == severity) {
				return threshold;
			}
		}
		return null;
	}

	// <editor-fold default-state="collapsed" desc="Test Methods">

	// the following methods have package-private access for testability purposes.

	long getCurrentTime() {
		// Package-private so tests can override the clock.
		return System.currentTimeMillis();
	}

	// </editor-fold>
}
