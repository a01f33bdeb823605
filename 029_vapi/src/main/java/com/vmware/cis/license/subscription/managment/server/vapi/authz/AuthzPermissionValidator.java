/*
 * Decides whether a caller may perform an operation. Access is granted only when the requested
 * privileges include the subscription-manage privilege and the caller belongs to the global admin
 * group of the SSO system domain. The group name is built on each call from the domain fetched
 * through the SSO admin provider, so a failure there denies access.
 */
package com.vmware.cis.license.subscription.managment.server.vapi.authz;

import com.vmware.cis.license.server.common.sso.SsoAdminProvider;
import com.vmware.cis.license.server.common.sso.SsoProviderException;
import com.vmware.vapi.authz.PermissionValidator;
import com.vmware.vapi.authz.ResourceIdentifier;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AuthzPermissionValidator implements PermissionValidator {

	private static final Log _log = LogFactory
			.getLog(AuthzPermissionValidator.class);
	private static final String SUBSCRIPTION_MANAGE_PRIVILEGE = "Subscription.Manage";

	private SsoAdminProvider _ssoAdminProvider;
	private String _globalAdminGroup;

	public AuthzPermissionValidator(final SsoAdminProvider ssoAdminProvider,
			final String globalAdminGroup) {
		_ssoAdminProvider = ssoAdminProvider;
		_globalAdminGroup = globalAdminGroup;
	}

	@Override
	public boolean validate(final String userName, final Set<String> groups,
			final Map<ResourceIdentifier, Set<String>> requiredPrivileges) {
		// Privileges from all resources are merged into one set, so which resource asked for a
		// privilege plays no part in the decision.
		final Set<String> privileges = new HashSet<>();
		for (final Map.Entry<ResourceIdentifier, Set<String>> entry : requiredPrivileges
				.entrySet()) {
			privileges.addAll(entry.getValue());
		}

		String domainAdminGroup = null;
		try {
			// For example, domain "example.com" and group "Admins" give "example.com\Admins".
			domainAdminGroup = String.format("%s\\%s",
					_ssoAdminProvider.getSystemDomain(), _globalAdminGroup);
		} catch (final SsoProviderException e) {
			if (_log.isErrorEnabled()) {
				_log.error(
						"Failed to retrieve system domain. Denying access for user "
								+ userName,
						e);
			}
			return false;
		}

		// Both conditions must hold, so a request whose privileges lack the manage privilege is
		// denied even for an admin.
		final boolean isAuthorized = privileges
				.contains(SUBSCRIPTION_MANAGE_PRIVILEGE)
				&& hasAdminGroup(groups, domainAdminGroup);
		return isAuthorized;
	}

	private boolean hasAdminGroup(final Set<String> groups,
			final String domainAdminGroup) {
		boolean hasAdminGroup = false;
		// Group matching ignores case, and an empty groups set leaves the result false.
		for (final String group : groups) {
			hasAdminGroup = group.equalsIgnoreCase(domainAdminGroup);
			if (hasAdminGroup) {
				break;
			}
		}

		return hasAdminGroup;
	}
}
