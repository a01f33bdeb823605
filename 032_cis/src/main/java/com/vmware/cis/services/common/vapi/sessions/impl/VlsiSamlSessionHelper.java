/*
 * Authenticates a VLSI session with a SAML token and returns whether login succeeded.
 */
package com.vmware.cis.services.common.vapi.sessions.impl;

import com.vmware.vim.sso.client.SamlToken;
import com.vmware.vim.vmomi.server.session.Session;

public interface VlsiSamlSessionHelper {
   boolean loginBySamlToken(Session session, SamlToken token);
}
