/*
 * Creates, ends and describes vAPI sessions on top of VapiSessionManager. Creating a session needs
 * a SAML token in the request's security context, and the manager's session id goes back to the
 * caller as characters. Later calls identify the session by the id parsed from a session security
 * context. delete ignores requests that lack one, while get and create answer missing or unknown
 * credentials with an Unauthenticated error built from a localized message.
 */
package com.vmware.cis.license.subscription.managment.server.vapi.impl;

import com.vmware.cis.SessionSyncProvider;
import com.vmware.cis.SessionTypes;
import com.vmware.cis.license.common.misc.DateUtil;
import com.vmware.cis.license.subscription.managment.server.vapi.session.Session;
import com.vmware.cis.license.subscription.managment.server.vapi.session.VapiSessionManager;
import com.vmware.vapi.bindings.ApiError;
import com.vmware.vapi.bindings.LocalizableMessageFactory;
import com.vmware.vapi.bindings.server.InvocationContext;
import com.vmware.vapi.cis.authn.SecurityContextFactory;
import com.vmware.vapi.core.ExecutionContext;
import com.vmware.vapi.security.PrincipalId;
import com.vmware.vapi.security.SessionSecurityContext;
import com.vmware.vapi.std.LocalizableMessage;
import com.vmware.vapi.std.errors.Unauthenticated;
import com.vmware.vim.sso.client.SamlToken;

import java.util.Arrays;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SessionProviderImpl implements SessionSyncProvider {

	private static final Log _log = LogFactory.getLog(SessionProviderImpl.class);

	private LocalizableMessageFactory _localizableMessageFactory;
	private VapiSessionManager _vapiSessionManager;

	public SessionProviderImpl(
			final LocalizableMessageFactory localizableMessageFactory,
			final VapiSessionManager vapiSessionManager) {
		_localizableMessageFactory = localizableMessageFactory;
		_vapiSessionManager = vapiSessionManager;
	}

	@Override
	public char[] create(final InvocationContext invocationContext) {
		final ExecutionContext.SecurityContext securityContext = invocationContext
				.getExecutionContext().retrieveSecurityContext();
		// Only the SAML holder-of-key and bearer schemes qualify; any other scheme, or no security
		// context at all, falls through to the Unauthenticated error.
		if (securityContext != null && isAuthnSchemeSamlToken(securityContext)) {
			// The token is read from the "samlToken" property and cast, and the scheme check above
			// is what ties that property to a SAML token.
			final SamlToken authnToken = (SamlToken) securityContext
					.getProperty("samlToken");
			final Session session = _vapiSessionManager.create(authnToken);

			return session.getId().toCharArray();
		}

		throw generateUnatenticatedSessionException();
	}

	@Override
	public void delete(final InvocationContext invocationContext) {
		final ExecutionContext.SecurityContext securityContext = invocationContext
				.getExecutionContext().retrieveSecurityContext();
		final SessionSecurityContext sessionSecurityContext = SecurityContextFactory
				.parseSessionSecurityContext(securityContext);
		// Null means the request carried no session credential, and logout then does nothing
		// rather than raising an error.
		if (sessionSecurityContext != null) {
			final String sessionId = new String(
					sessionSecurityContext.getSessionId());
			_vapiSessionManager.close(sessionId);
		} else {
			_log.debug("logout() invoked without SessionSecurityContext; will default to no-op.");
		}

	}

	@Override
	public SessionTypes.Info get(final InvocationContext invocationContext) {
		final ExecutionContext.SecurityContext securityContext = invocationContext
				.getExecutionContext().retrieveSecurityContext();
		final SessionSecurityContext sessionSecurityContext = SecurityContextFactory
				.parseSessionSecurityContext(securityContext);
		if (sessionSecurityContext != null) {
			final String sessionId = new String(
					sessionSecurityContext.getSessionId());
			final Session session = _vapiSessionManager.get(sessionId);
			// An id for which the manager returns no session gets the same Unauthenticated error
			// as a missing credential.
			if (session == null) {
				throw generateUnatenticatedSessionException();
			}

			final SessionTypes.Info info = new SessionTypes.Info();
			info.setUser(convertSessionUser(session
					.getVapiAuthenticationResult().getUser()));
			// Both stored timestamps are turned into UTC calendars by DateUtil before they go into
			// the info.
			info.setCreatedTime(DateUtil
					.getUtcCalendarFromTimestamp(session.getCreationTime()));
			info.setLastAccessedTime(DateUtil
					.getUtcCalendarFromTimestamp(session.getLastAccessTime()));

			return info;
		}

		throw generateUnatenticatedSessionException();
	}

	/**
	 * Builds the error but does not throw it; callers throw the returned ApiError themselves. The
	 * message takes no arguments, hence the empty array.
	 */
	private ApiError generateUnatenticatedSessionException() {
		final LocalizableMessage errorMessage = _localizableMessageFactory
				.getLocalizableMessage(
						"com.vmware.cis.license.subscription.session.not_authenticated",
						new String[0]);
		final ApiError error = new Unauthenticated.Builder(
				Arrays.asList(errorMessage)).build();
		return error;
	}

	private static boolean isAuthnSchemeSamlToken(
			final ExecutionContext.SecurityContext securityContext) {
		// The scheme id is compared with equals against constants, so a missing property (null)
		// simply counts as not SAML.
		final Object authnSchemeId = securityContext.getProperty("authn_scheme_id");
		return "com.vmware.vapi.std.security.saml_hok_token".equals(authnSchemeId) ||
			   "com.vmware.vapi.std.security.saml_bearer_token".equals(authnSchemeId);
	}

	private static String convertSessionUser(final PrincipalId id) {
		return id.getName() + "@" + id.getDomain();
	}
}
