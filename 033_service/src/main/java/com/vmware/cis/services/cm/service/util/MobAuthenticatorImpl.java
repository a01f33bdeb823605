/*
 * Implements the server Authenticator by checking a username and password against SSO. It finds
 * the SSO admin and STS URIs through LsUtils, using the keystore taken from the SecurityAgent at
 * construction and no thumbprint verifier. It then gets a bearer SAML token for the credentials
 * and passes it to the future as session data.
 */
package com.vmware.cis.services.cm.service.util;

import com.vmware.cis.common.sso.ClientHelper;
import com.vmware.cis.common.sso.impl.ClientHelperImpl;
import com.vmware.cis.services.cm.service.SecurityAgent;
import com.vmware.cis.services.common.sso.SamlSessionAuthData;
import com.vmware.vim.sso.client.SamlToken;
import com.vmware.vim.vmomi.client.http.ThumbprintVerifier;
import com.vmware.vim.vmomi.server.mob.Authenticator;

import java.net.URL;
import java.security.KeyStore;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MobAuthenticatorImpl implements Authenticator {
	private final int TOKENLIFETIMESECS = 60;
	private static final Log _log = LogFactory.getLog(MobAuthenticatorImpl.class); 
	private final KeyStore _ks;
	
	public MobAuthenticatorImpl(SecurityAgent sec) {
		_ks = sec.getTrustedKeyStore();
	}

	@Override
	public void authenticate(String username, String password, Authenticator.Future future) {
		try {
			final ThumbprintVerifier thumb = null;
			final String adminUri = LsUtils.getSsoAdminUri(_ks, thumb).toString();
			final String stsUri   = LsUtils.getSsoStsUri(_ks, thumb).toString();
			ClientHelper ssoClientHelper = new ClientHelperImpl(
					new URL(adminUri),
					new URL(stsUri),
					_ks, null, thumb);
			// The token is requested with a 60-second lifetime.
			final SamlToken token = ssoClientHelper.acquireBearerToken(
					username, password.toCharArray(), TOKENLIFETIMESECS);
			final SamlSessionAuthData auth = new SamlSessionAuthData(token);
			future.setSessionAuthData(auth);
			_log.info("authenticate: Authenticated " + username);
		} catch (Exception e) {
			_log.warn("authenticate: Failed to authenticate " + username, e);
			future.setSessionAuthData(null);
		}
	}
}
