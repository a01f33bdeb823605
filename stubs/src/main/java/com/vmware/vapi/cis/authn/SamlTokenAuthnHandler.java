// Stand-in for the vAPI runtime's SAML token authentication handler (outside code).
package com.vmware.vapi.cis.authn;

import com.vmware.vapi.core.AsyncHandle;
import com.vmware.vapi.core.ExecutionContext;
import com.vmware.vapi.security.AuthenticationHandler;
import com.vmware.vapi.security.PrincipalId;
import com.vmware.vapi.std.LocalizableMessage;
import com.vmware.vapi.std.errors.Unauthenticated;
import com.vmware.vim.sso.client.SamlToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Accepts the calls of the SAML schemes whose token the JSON signature verification processor
 * has verified (put under {@code samlToken}); the result names the token's subject and groups.
 * Register the processor on the server too, or every SAML call is refused.
 */
public class SamlTokenAuthnHandler implements AuthenticationHandler {

    @Override
    public void authenticate(ExecutionContext.SecurityContext ctx, AsyncHandle<AuthenticationResult> asyncHandle) {
        final SamlToken token = SecurityContextFactory.parseSamlSecurityContext(ctx).getSamlToken();
        if (token == null) {
            Object reason = ctx.getProperty(SecurityContextFactory.SAML_ERROR_KEY);
            asyncHandle.setError(new Unauthenticated(Collections.singletonList(new LocalizableMessage(
                    "vapi.security.saml.invalid", "The SAML token is not valid: " + reason,
                    Collections.<String>emptyList())), null));
            return;
        }
        asyncHandle.setResult(new AuthenticationResult() {
            @Override
            public PrincipalId getUser() {
                return principal(token.getSubject());
            }

            @Override
            public List<PrincipalId> getGroups() {
                List<PrincipalId> groups = new ArrayList<>();
                for (com.vmware.vim.sso.PrincipalId group : token.getGroupList()) {
                    groups.add(principal(group));
                }
                return groups;
            }
        });
    }

    @Override
    public List<String> supportedAuthenticationSchemes() {
        return Arrays.asList(SecurityContextFactory.SAML_HOK_SCHEME_ID, SecurityContextFactory.SAML_BEARER_SCHEME_ID);
    }

    private static PrincipalId principal(final com.vmware.vim.sso.PrincipalId id) {
        return new PrincipalId() {
            @Override
            public String getName() {
                return id.getName();
            }

            @Override
            public String getDomain() {
                return id.getDomain();
            }
        };
    }
}
