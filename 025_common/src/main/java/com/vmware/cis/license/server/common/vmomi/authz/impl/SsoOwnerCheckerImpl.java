/*
 * Decides whether the user of an SSO-authenticated session owns something identified by an owner
 * id string. The id is turned into a PrincipalId by splitting it at '@' into a name and a domain.
 * An id without a usable domain is placed in the system domain taken from the SsoAdminProvider.
 * The user is an owner when their principal equals that PrincipalId ignoring case, or when their
 * SAML auth data lists it as a group they belong to. If the system domain cannot be fetched for a
 * domain-less id, ownership is denied.
 */
package com.vmware.cis.license.server.common.vmomi.authz.impl;

import com.vmware.cis.license.common.misc.Util;
import com.vmware.cis.license.server.common.sso.SsoAdminProvider;
import com.vmware.cis.license.server.common.sso.SsoProviderException;
import com.vmware.cis.license.server.common.vmomi.authn.SamlSessionAuthData;
import com.vmware.cis.license.server.common.vmomi.authz.AuthorizationUtils;
import com.vmware.cis.license.server.common.vmomi.authz.OwnerChecker;
import com.vmware.vim.sso.PrincipalId;
import com.vmware.vim.vmomi.server.session.Session;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SsoOwnerCheckerImpl implements OwnerChecker {
   private static final Log _log;
   private final SsoAdminProvider _ssoAdminProvider;

   public SsoOwnerCheckerImpl(final SsoAdminProvider ssoAdminProvider) {
      super();
      _ssoAdminProvider = ssoAdminProvider;
   }

   @Override
   public boolean isOwner(Session userSession, String ownerId) {
      // These asserts state the caller's precondition of an authenticated SAML session. Without
      // assertions enabled, a null session, null auth data or auth data of another type fails
      // below with an exception.
      assert userSession != null;
      assert userSession.getAuthData() != null;
      assert userSession.getAuthData() instanceof SamlSessionAuthData;

      SamlSessionAuthData sessionAuthData =
         (SamlSessionAuthData) userSession.getAuthData();

      PrincipalId sessionPrincipalId = sessionAuthData.getPrincipal();
      PrincipalId ownerPrincipalId = getOwnerPrincipalId(ownerId);

      // This null arises only when ownerId has no domain and the system domain lookup failed.
      if (ownerPrincipalId == null) {
         if(_log.isDebugEnabled()) {
            _log.debug(String.format(
                  "System domain could not be obtained, assume user %s does " +
                  "not have ownership (%s)", sessionPrincipalId.toString(),
                  userSession.getSessionNonce()));
         }

         return false;
      }

      if (AuthorizationUtils.areEqualIgnoreCase(sessionPrincipalId,
            ownerPrincipalId)) {
         if(_log.isDebugEnabled()) {
            _log.debug(String.format("User %s has ownership (%s)",
                  sessionPrincipalId.toString(), userSession.getSessionNonce()));
         }

         return true;
      }

      // The owner principal is also tried as a group, so if it names a group, every member of that
      // group counts as an owner.
      if (AuthorizationUtils.isMemberOfGroup(sessionAuthData, ownerPrincipalId)) {
         if(_log.isDebugEnabled()) {
            _log.debug(String.format("User %s belongs to the owners group (%s)",
                  sessionPrincipalId.toString(), userSession.getSessionNonce()));
         }

         return true;
      }

      if(_log.isDebugEnabled()) {
         _log.debug(String.format("User %s does not have ownership (%s)",
               sessionPrincipalId.toString(), userSession.getSessionNonce()));
      }

      return false;
   }

   private PrincipalId getOwnerPrincipalId(String ownerId) {
      PrincipalId ownerPrincipalId = null;
      String []ownerUserAndDomain = ownerId.split("@");
      if (ownerUserAndDomain.length > 1 &&
            !Util.isNullOrEmpty(ownerUserAndDomain[1])) {
         ownerPrincipalId =
            new PrincipalId(ownerUserAndDomain[0], ownerUserAndDomain[1]);
      }

      if (ownerPrincipalId == null) {
         String systemDomain = getSystemDomain();
         if (systemDomain != null) {
            ownerPrincipalId = new PrincipalId(ownerId, systemDomain);
         }
      }

      return ownerPrincipalId;
   }

   /**
    * Returns null instead of throwing when the provider fails, and getOwnerPrincipalId turns that
    * null into a null principal.
    */
   private String getSystemDomain() {
      String systemDomain = null;
      try {
         systemDomain = _ssoAdminProvider.getSystemDomain();
      } catch (SsoProviderException ex) {
         if (_log.isErrorEnabled()) {
            _log.error("Failed to retrieve system domain", ex);
         }
      }

      return systemDomain;
   }

   static {
      _log = LogFactory.getLog(SsoOwnerCheckerImpl.class);
   }
}
