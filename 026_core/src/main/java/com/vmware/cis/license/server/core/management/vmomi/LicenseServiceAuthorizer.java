/*
 * Answers two authorization questions for the license service from a request's session. The first
 * is whether the user holds the global LicenseService.Administrator privilege. The second is
 * whether the user owns a given owner id. The admin check narrows from future to activation to
 * session, returns false as soon as any of them is missing, and then asks the global privilege
 * checker. The owner check delegates to the owner checker.
 */
package com.vmware.cis.license.server.core.management.vmomi;

import com.vmware.cis.license.embedded.server.core.management.vmomi.SystemAuthorizer;
import com.vmware.cis.license.server.common.vmomi.authz.GlobalPrivilegeChecker;
import com.vmware.cis.license.server.common.vmomi.authz.OwnerChecker;
import com.vmware.vim.vmomi.core.Future;
import com.vmware.vim.vmomi.server.Activation;
import com.vmware.vim.vmomi.server.ServerFuture;
import com.vmware.vim.vmomi.server.session.Session;
import com.vmware.vim.vmomi.server.session.SessionAuthData;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LicenseServiceAuthorizer implements SystemAuthorizer {
   private static final Log _log = LogFactory.getLog(LicenseServiceAuthorizer.class);


   private final GlobalPrivilegeChecker _globalPrivilegeChecker;
   private final OwnerChecker _ownerChecker;


   public LicenseServiceAuthorizer(GlobalPrivilegeChecker globalPrivilegeChecker,
         OwnerChecker ownerChecker) {
      this._globalPrivilegeChecker = globalPrivilegeChecker;
      this._ownerChecker = ownerChecker;
   }


   @Override
   public boolean hasAdminPrivilege(Future<?> future) {
      // If no future is given the user is not authorized
      if (future == null) {
         return false;
      }

      // If there is no session object associated with the future the user is also not authorized
      if (!(future instanceof ServerFuture)) {
         return false;
      }

      ServerFuture<?> serverFuture = (ServerFuture<?>) future;
      return hasAdminPrivilege(serverFuture.getActivation());
   }


   /**
    * Public entry point used by the asset and system wrappers. It only guards against a null
    * activation before passing the session on.
    */
   public boolean hasAdminPrivilege(Activation activation) {

      if (activation == null) {
         return false;
      }

      Session userSession = activation.getSession();

      return hasAdminPrivilege(userSession);
   }


   public boolean isOwner(Activation activation, String ownerId) {

      if (activation == null) {
         return false;
      }

      Session userSession = activation.getSession();
      // Auth data must be present here; only an assert checks it.
      SessionAuthData sessionAuthData = userSession.getAuthData();
      assert sessionAuthData != null;

      // Without an owner id, access is granted.
      boolean isServiceOwner = true;
      if (ownerId != null) {
         // Only a non-null owner id is compared with the session's identity; a null owner id
         // grants access.
         isServiceOwner = _ownerChecker.isOwner(userSession, ownerId);
      }

      if (isServiceOwner && _log.isDebugEnabled()) {
         _log.debug("Service owner access");
      }

      return isServiceOwner;
   }

   private boolean hasAdminPrivilege(Session userSession) {

      if (userSession == null) {
         return false;
      }

      // This is a global privilege check, not one scoped to a particular asset or license.
      boolean hasGlobalLicensePrivilege =
            _globalPrivilegeChecker.hasGlobalPrivilege(userSession,
                  "LicenseService.Administrator");

      if (hasGlobalLicensePrivilege && _log.isDebugEnabled()) {
         // The log uses an empty user name when the session has no auth data.
         String user = userSession.getAuthData() != null ? userSession.getAuthData().getUser() : "";
         _log.debug(String.format("Global privilege access for user: %s", user));
      }

      return hasGlobalLicensePrivilege;
   }
}
