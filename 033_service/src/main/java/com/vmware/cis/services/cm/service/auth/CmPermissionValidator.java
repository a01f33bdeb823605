/*
 * Checks callers against the authentication result stored under "authn_data_id" in the execution
 * context's security context. authorizeMethod does the coarse per-method check. isOwner and
 * isAuthenticated are finer checks that operations call themselves, taking either an
 * ExecutionContext or an AsyncContext. Failures are reported by throwing AuthorizationException.
 * Membership in the ComponentManager.Administrators group of the configured domain satisfies both
 * the administrator privilege and any ownership check.
 */
package com.vmware.cis.services.cm.service.auth;

import com.vmware.vapi.bindings.server.AsyncContext;
import com.vmware.vapi.core.ExecutionContext;
import com.vmware.vapi.security.AuthenticationHandler;
import com.vmware.vapi.security.PrincipalId;

import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CmPermissionValidator {
  private static final Log _log = LogFactory.getLog(CmPermissionValidator.class);

  private static final String SYS_ANON = "System.Anonymous";
  private static final String SYS_READ = "System.Read";
  private static final String CM_OWNER = "ComponentManager.Owner";
  private static final String CM_ADMIN = "ComponentManager.Administrator";

  private class PrincipalIdInt implements PrincipalId {
    private String _name;

    public PrincipalIdInt(String name) {
      this._name = name;
    }

    @Override
    public String getName() {
      return this._name;
    }

    @Override
    public String getDomain() {
      // Reads the domain at call time, so CM_ADMIN_PID, which is built before the constructor
      // assigns _domain, still reports the configured domain.
      return CmPermissionValidator.this._domain;
    }
  }

  private final PrincipalId CM_ADMIN_PID = new PrincipalIdInt("ComponentManager.Administrators");

  private String _domain;

  public CmPermissionValidator(String domain) {
    this._domain = domain;
  }

  private static String printPid(PrincipalId p) {
    return p.getName() + "@" +  p.getDomain();
  }

  // True, if user is CM administrator
  private boolean isCmAdmin(AuthenticationHandler.AuthenticationResult ar) {
    return hasGroup(ar.getGroups(), CM_ADMIN_PID);
  }

  // Performs coarse level authorization before dispatching the method
  public void authorizeMethod(ExecutionContext ctx, Set<String> privs)
      throws AuthorizationException {
    // Do nothing, if the method does not require privileges
    if ((privs == null) || (privs.size() == 0) || privs.contains(SYS_ANON)) {
      return;
    }

    // Any non-empty set without System.Anonymous requires an authentication result, even if it
    // holds no privilege checked below. For example, {System.Read} only requires that the caller
    // is authenticated.
    AuthenticationHandler.AuthenticationResult authnResult = getAuthnResult(ctx);

    // Only the CM administrator privilege is checked
    for (String priv : privs) {
      // Privilege names are compared exactly and case-sensitively.
      if (CM_ADMIN.equals(priv)) {
        if (!isCmAdmin(authnResult)) {
          throw new AuthorizationException("User not in " + printPid(CM_ADMIN_PID),
              printPid(authnResult.getUser()));
        }
      }
    }
  }

  // Retrieves the execution context from the async context
  private <T> ExecutionContext getExecutionContext(AsyncContext<T> ctx) {
    return ctx.getInvocationContext().getExecutionContext();
  }

  // Throws, unless the user is the owner specified or a CM administrator
  public <T> void isOwner(AsyncContext<T> ctx, String owner) {
    isOwner(getExecutionContext(ctx), owner);
  }

  public void isOwner(ExecutionContext ctx, String owner) {
    AuthenticationHandler.AuthenticationResult authnResult = getAuthnResult(ctx);
    PrincipalId userId = authnResult.getUser();

    // Allow CM Admins
    if (isCmAdmin(authnResult)) {
      return;
    }

    // Compares both the name and the validator's domain, so an owner with the same name in another
    // domain does not match.
    if (!areEquals(userId, new PrincipalIdInt(owner))) {
      throw new AuthorizationException("Required user not authenticated: " + owner, printPid(userId));
    }
  }

  // Throws, if the user is not authenticated
  public void isAuthenticated(AsyncContext ctx) {
    getAuthnResult(getExecutionContext(ctx));
  }

  public void isAuthenticated(ExecutionContext ctx) {
    getAuthnResult(ctx);
  }

  /**
   * Both failures, a missing security context and a missing stored result, throw with the default
   * "(Anonymous)" user info.
   */
  private static AuthenticationHandler.AuthenticationResult getAuthnResult(ExecutionContext ctx) {
    ExecutionContext.SecurityContext secCtx = ctx.retrieveSecurityContext();
    if (secCtx == null) {
      throw new AuthorizationException("Could not get security context");
    }

    AuthenticationHandler.AuthenticationResult authnResult =
        (AuthenticationHandler.AuthenticationResult) secCtx.getProperty("authn_data_id");
    if (authnResult == null) {
      throw new AuthorizationException("Could not get authentication result");
    }
    return authnResult;
  }

  private static boolean hasGroup(List<PrincipalId> groups, PrincipalId required) {
    for (PrincipalId group : groups) {
      if (areEquals(group, required)) {
        return true;
      }
    }

    return false;
  }

  private static boolean areEquals(PrincipalId pid1, PrincipalId pid2) {
    // XOR is true when exactly one side is null; two nulls fall through to the identity check and
    // count as equal.
    if ((pid1 == null) ^ (pid2 == null)) {
      return false;
    }

    if (pid1 == pid2) {
      return true;
    }

    // Equality goes by name and domain, not by class, so a framework PrincipalId matches a
    // PrincipalIdInt that holds the same strings.
    return areEquals(pid1.getName(), pid2.getName()) && areEquals(pid1.getDomain(), pid2.getDomain());
  }

  private static boolean areEquals(String s1, String s2) {
    if ((s1 == null) ^ (s2 == null)) {
      return false;
    }

    if (s1 == s2) {
      return true;
    }

    return s1.equals(s2);
  }
}
