/*
 * Answers global privilege questions by SSO group membership alone, whatever privilege is asked
 * for. A user counts as privileged when the session's SAML auth data shows membership in the
 * configured admin group or, failing that, in the Administrators group. Both groups are resolved
 * in the system domain, which is fetched from the SsoAdminProvider on every call. A missing
 * session, missing auth data or a failure to fetch the system domain each yield false.
 */
package com.vmware.cis.license.server.common.vmomi.authz.impl;

import com.vmware.cis.license.server.common.sso.SsoAdminProvider;
import com.vmware.cis.license.server.common.sso.SsoProviderException;
import com.vmware.cis.license.server.common.vmomi.authn.SamlSessionAuthData;
import com.vmware.cis.license.server.common.vmomi.authz.AuthorizationUtils;
import com.vmware.cis.license.server.common.vmomi.authz.GlobalPrivilegeChecker;
import com.vmware.vim.sso.PrincipalId;
import com.vmware.vim.vmomi.server.session.Session;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SsoAdminUserGroupGlobalPrivilegeCheckerImpl implements
      GlobalPrivilegeChecker {
   private static final Log _log =
         LogFactory.getLog(SsoAdminUserGroupGlobalPrivilegeCheckerImpl.class);

   private final SsoAdminProvider _ssoAdminProvider;
   private final String _adminGroupName;

   public SsoAdminUserGroupGlobalPrivilegeCheckerImpl(
         SsoAdminProvider ssoAdminProvider,
         String adminGroupName) {
      super();
      _ssoAdminProvider = ssoAdminProvider;
      _adminGroupName = adminGroupName;
   }

   @Override
   public boolean hasGlobalPrivilege(Session userSession, String privilegeId) {
      // privilegeId is not used, so every privilege resolves to the same administrator test.
      return isAdministrator(userSession);
   }

   private boolean isAdministrator(Session userSession) {
      boolean result;

      if (userSession != null && userSession.getAuthData() != null) {
         // The assert runs only when assertions are enabled. Without them, auth data of another
         // type fails at the cast below with a ClassCastException.
         assert userSession.getAuthData() instanceof SamlSessionAuthData;
         SamlSessionAuthData samlSessionAuthData =
               (SamlSessionAuthData) userSession.getAuthData();

         if (_log.isDebugEnabled()) {
            _log.debug(String.format("Performing check whether user %s is " +
                  "service administrator.", samlSessionAuthData.getUser()));
         }

         String systemDomain;
         try {
            // The domain is looked up on each call and not kept in a field, so every check depends
            // on the SSO provider answering.
            systemDomain = _ssoAdminProvider.getSystemDomain();
         } catch (SsoProviderException ex) {
            if (_log.isErrorEnabled()) {
               String message = "Failed to retrieve system domain. " +
                     "Denying access for user "  + samlSessionAuthData.getUser();
               _log.error(message, ex);
            }
            // Returning false here denies access instead of letting the provider exception reach
            // the caller.
            return false;
         }

         // Example: an admin group name of LicenseAdmins and a system domain of corp.local give a
         // principal with name LicenseAdmins and domain corp.local.
         PrincipalId adminGroupPrincipalId =
               new PrincipalId(_adminGroupName, systemDomain);
         boolean memberOfLicenseGroup = AuthorizationUtils.isMemberOfGroup(
               samlSessionAuthData, adminGroupPrincipalId);

         if (_log.isDebugEnabled()) {
            _log.debug(String.format("Check result whether user %s is member " +
                  "of group %s: %s.", samlSessionAuthData.getUser(),
                  adminGroupPrincipalId.toString(), memberOfLicenseGroup));
         }

         boolean hasPrivilege = memberOfLicenseGroup;

         // Fall back to the SSO "Administrators" group
         if (!hasPrivilege) {
            // The Administrators group is checked only when the configured group check fails, so a
            // member of either group passes.
            PrincipalId administratorsGroupPrincipalId =
                  new PrincipalId("Administrators", systemDomain);
            boolean memberOfAdministratorsGroup =
                   AuthorizationUtils.isMemberOfGroup(
                         samlSessionAuthData, administratorsGroupPrincipalId);

            if (_log.isDebugEnabled()) {
               _log.debug(String.format("Check result whether user %s is " +
                     "member of group %s: %s.", samlSessionAuthData.getUser(),
                     administratorsGroupPrincipalId.toString(),
                     memberOfAdministratorsGroup));
            }

            hasPrivilege = memberOfAdministratorsGroup;
         }

         result = hasPrivilege;
      } else {
         result = false;
      }

      return result;
   }
}
