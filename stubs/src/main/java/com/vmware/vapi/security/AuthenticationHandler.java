// Stand-in for the vAPI authentication hook com.vmware.vapi.security.AuthenticationHandler (outside code).
package com.vmware.vapi.security;

import com.vmware.vapi.core.AsyncHandle;
import com.vmware.vapi.core.ExecutionContext;

import java.util.List;

/**
 * Authenticates the calls whose security context names one of its schemes (property
 * {@code authn_scheme_id}). The server puts the result into the security context under
 * {@code authn_data_id} before the call reaches the provider; an error set instead rejects the
 * call.
 */
public interface AuthenticationHandler {

    void authenticate(ExecutionContext.SecurityContext ctx, AsyncHandle<AuthenticationResult> asyncHandle);

    List<String> supportedAuthenticationSchemes();

    /**
     * Who the caller is.
     */
    abstract class AuthenticationResult {

        public abstract PrincipalId getUser();

        public abstract List<PrincipalId> getGroups();

        /**
         * @return a security context to use for the call instead of the received one, or null
         */
        public ExecutionContext.SecurityContext getSecurityContext() {
            return null;
        }
    }
}
