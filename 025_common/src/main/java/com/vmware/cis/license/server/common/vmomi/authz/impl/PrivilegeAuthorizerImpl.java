/*
 * Decides whether a VMOMI request may proceed and reports the decision through the
 * Authorizer.Future. Requests whose target managed object id is LicenseAssignmentManager or
 * LicenseManager take a legacy path. They pass if ActivationUtil marks the method for anonymous
 * access; otherwise the session must be authenticated and hold LicenseService.Administrator
 * according to the GlobalPrivilegeChecker. All other requests walk the listed object privileges
 * and stop at the first one that is denied. A denial becomes a SecurityError from the
 * AuthorizationFaultFactory, which is logged as a warning and set on the future; otherwise the
 * future is marked authorized.
 */
package com.vmware.cis.license.server.common.vmomi.authz.impl;

import com.vmware.cis.license.server.common.vmomi.ActivationUtil;
import com.vmware.cis.license.server.common.vmomi.authz.AuthorizationFaultFactory;
import com.vmware.cis.license.server.common.vmomi.authz.GlobalPrivilegeChecker;
import com.vmware.vim.binding.vmodl.fault.SecurityError;
import com.vmware.vim.vmomi.server.Activation;
import com.vmware.vim.vmomi.server.Authorizer;
import com.vmware.vim.vmomi.server.PrivilegeAuthorizer;
import com.vmware.vim.vmomi.server.session.Session;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PrivilegeAuthorizerImpl implements PrivilegeAuthorizer {
   private static final Log _log;
   private final GlobalPrivilegeChecker _globalPrivilegeChecker;
   private final AuthorizationFaultFactory _authorizationFaultFactory;

   public PrivilegeAuthorizerImpl(
         GlobalPrivilegeChecker globalPrivilegeChecker,
         AuthorizationFaultFactory authorizationFaultFactory) {
      super();
      _globalPrivilegeChecker = globalPrivilegeChecker;
      _authorizationFaultFactory = authorizationFaultFactory;
   }

   @Override
   public void authorize(Activation request,
         List<Authorizer.ObjectPrivilege> objectPermissions,
         Authorizer.Future result) {

      Session session = request.getSession();
      String sessionNonce = session.getSessionNonce();

      // This stays null unless some check fails. Whether it is null is the only thing that decides
      // between setSecurityError and setAuthorized at the end.
      SecurityError securityFault = null;

      if (!isLegacyOperation(request)) {
         // An empty privilege list leaves securityFault null, so such a request is authorized.
         for (Authorizer.ObjectPrivilege instanceAndPrivilege : objectPermissions) {
            boolean noPermission = !isAuthorized(session, instanceAndPrivilege);

            if (_log.isDebugEnabled()) {
               _log.debug(String.format(
                     "authorize: %s requires %s (%b) (%s)",
                     instanceAndPrivilege.getObject().toString(),
                     instanceAndPrivilege.getPrivilege(), !noPermission,
                     sessionNonce));
            }

            if (noPermission) {
               String message = String.format("Authorization result: Required "
                     + "privilege '%s' is missing (%s)",
                     instanceAndPrivilege.getPrivilege(), sessionNonce);
               securityFault = _authorizationFaultFactory.createSecurityFault(
                     message, instanceAndPrivilege);
               // Only the first missing privilege is reported, and the entries after it are not
               // checked.
               break;
            }
         }
      } else {
         if (ActivationUtil.isLegacyAnonymousMethodAccess(request)) {
            // Anonymous access to this method is allowed
         } else {
            if (_log.isDebugEnabled()) {
               _log.debug(String.format("authorize: %s.%s requires admin rights (%s)",
                     request.getTarget()._getRef().getValue(),
                     request.getMethod().getName(),
                     sessionNonce));
            }
            if (!isAuthorizedForLegacyOperation(session)) {
               String message =
                  String.format("Authorization result: User does not have admin"
                        + " rights to perform the operation (%s)",
                     sessionNonce);
               // The legacy fault passes null for the ObjectPrivilege, since this check is made
               // against the session as a whole rather than against a particular object.
               securityFault =
                  _authorizationFaultFactory.createSecurityFault(message, null);
            }
         }
      }

      if (securityFault != null) {
         if (_log.isWarnEnabled()) {
            _log.warn(String.format("authorize: %s: %s",
                  securityFault.getMessage(),
                  ActivationUtil.dumpActivation(request)));
         }

         result.setSecurityError(securityFault);
      } else {
         result.setAuthorized();
      }
   }

   /**
    * Returns true for any entry that is not a MoRef privilege. For a MoRef privilege, a few fixed
    * names need at most an authenticated session, and every other name also needs the global
    * checker. Example: an unauthenticated session asking for System.View gets false, and the same
    * session asking for LicenseService.Administrator also gets false.
    */
   private boolean isAuthorized(Session session,
         Authorizer.ObjectPrivilege instanceAndPrivilege) {
      boolean result;

      if (!((Object) instanceAndPrivilege instanceof Authorizer.MoRefPrivilege)) {
         result = true; // Only MoRef privileges are checked
      } else {
         Authorizer.MoRefPrivilege objectPrivilege =
               (Authorizer.MoRefPrivilege) (Object) instanceAndPrivilege;
         String privilege = objectPrivilege.getPrivilege();
         boolean authenticated = (session.getAuthData() != null);

         if ("System.Anonymous".equals(privilege)) {
            result = true; // privilege is available even when user is
                           // unauthenticated
         } else if ("System.Read".equals(privilege)) {
            result = authenticated; // privilege is available only when user is
                                    // authenticated
         } else if ("System.View".equals(privilege)) {
            result = authenticated; // privilege is available only when user is
                                    // authenticated
         } else if ("LicenseService.Read".equals(privilege)) {
            result = authenticated; // privilege is available only when user is
                                    // authenticated
         } else if ("LicenseService.Owner".equals(privilege)) {
            result = authenticated; // privilege is available only when user is
                                    // authenticated
         } else {
            // Because && short-circuits, the global checker is never asked about an
            // unauthenticated session.
            result = authenticated  &&
                  _globalPrivilegeChecker.hasGlobalPrivilege(session, privilege);
         }
      }

      return result;
   }

   private boolean isAuthorizedForLegacyOperation(Session session) {
      boolean authenticated = (session.getAuthData() != null);
      // The same short-circuit applies here: an unauthenticated session is refused without calling
      // the global checker.
      boolean result = authenticated  &&
            _globalPrivilegeChecker.hasGlobalPrivilege(session,
                  "LicenseService.Administrator");
      return result;
   }

   private static boolean isLegacyOperation(Activation request) {
      // The match is exact and case-sensitive on the value of the target's managed object
      // reference.
      String moId = request.getTarget()._getRef().getValue();
      if (moId.equals("LicenseAssignmentManager") ||
          moId.equals("LicenseManager")) {
         return true;
      }

      return false;
   }

   static {
      _log = LogFactory.getLog(PrivilegeAuthorizerImpl.class);
   }
}
