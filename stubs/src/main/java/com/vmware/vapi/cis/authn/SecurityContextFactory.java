// Stand-in for the vAPI security context factory com.vmware.vapi.cis.authn.SecurityContextFactory (outside code).
package com.vmware.vapi.cis.authn;

import com.vmware.vapi.core.ExecutionContext.SecurityContext;
import com.vmware.vapi.security.SessionSecurityContext;
import com.vmware.vim.sso.client.SamlToken;

import java.security.PrivateKey;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds the security contexts of the session and SAML schemes on the client and reads them back
 * on the server. A SAML context carries the token XML under {@code token}; for a holder-of-key
 * token also the holder's key under {@code privateKey}, which the client uses to sign the request
 * (property {@code signature}) and never sends. On the server the JSON signature verification
 * processor puts the verified token under {@code samlToken}, or {@code saml_error}.
 */
public final class SecurityContextFactory {
    public static final String SAML_HOK_SCHEME_ID = "com.vmware.vapi.std.security.saml_hok_token";
    public static final String SAML_BEARER_SCHEME_ID = "com.vmware.vapi.std.security.saml_bearer_token";
    public static final String TOKEN_KEY = "token";
    public static final String PRIVATE_KEY_KEY = "privateKey";
    public static final String SIGNATURE_KEY = "signature";
    public static final String SAML_TOKEN_KEY = "samlToken";
    public static final String SAML_ERROR_KEY = "saml_error";

    private SecurityContextFactory() {
    }

    public static SecurityContext createSessionSecurityContext(char[] sessionId) {
        return new SessionSecurityContext(sessionId);
    }

    /**
     * @param privateKey the holder's key of a holder-of-key token; null for a bearer token
     */
    public static SecurityContext createSamlSecurityContext(SamlToken token, PrivateKey privateKey) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("authn_scheme_id", privateKey != null ? SAML_HOK_SCHEME_ID : SAML_BEARER_SCHEME_ID);
        properties.put(TOKEN_KEY, token.toXml());
        if (privateKey != null) {
            properties.put(PRIVATE_KEY_KEY, privateKey);
        }
        Map<String, Object> copy = Collections.unmodifiableMap(properties);
        return new SecurityContext() {
            @Override
            public Object getProperty(String key) {
                return copy.get(key);
            }

            @Override
            public Map<String, Object> getAllProperties() {
                return copy;
            }
        };
    }

    /**
     * @return the session context, null when the context is not of the session scheme
     */
    public static SessionSecurityContext parseSessionSecurityContext(SecurityContext ctx) {
        if (ctx == null || !SessionSecurityContext.SESSION_ID_SCHEME_ID.equals(ctx.getProperty("authn_scheme_id"))) {
            return null;
        }
        if (ctx instanceof SessionSecurityContext) {
            return (SessionSecurityContext) ctx;
        }
        Object sessionId = ctx.getProperty(SessionSecurityContext.SESSION_ID_KEY);
        return new SessionSecurityContext(sessionId instanceof char[] ? (char[]) sessionId
                : sessionId != null ? sessionId.toString().toCharArray() : null);
    }

    /**
     * @return the SAML data of the call; its token is null when none was verified
     */
    public static SamlAuthenticationData parseSamlSecurityContext(SecurityContext ctx) {
        Object token = ctx != null ? ctx.getProperty(SAML_TOKEN_KEY) : null;
        return new SamlAuthenticationData(token instanceof SamlToken ? (SamlToken) token : null);
    }
}
