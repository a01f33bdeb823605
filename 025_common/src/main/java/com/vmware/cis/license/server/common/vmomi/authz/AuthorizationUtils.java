/*
 * Holds the license service privilege id names and a null-safe, case-insensitive comparison of SSO
 * principals, used to test whether a SAML session's groups include a given group.
 */
package com.vmware.cis.license.server.common.vmomi.authz;

import com.vmware.cis.license.server.common.vmomi.authn.SamlSessionAuthData;
import com.vmware.vim.sso.PrincipalId;

public class AuthorizationUtils
{

   public static final String LS_ADMIN_PRIVILEGE = "LicenseService.Administrator";
   public static final String LS_OWNER_PRIVILEGE = "LicenseService.Owner";
   public static final String LS_READ_PRIVILEGE = "LicenseService.Read";


   public static boolean isMemberOfGroup(SamlSessionAuthData samlSessionAuthData, PrincipalId group)
   {
      for (PrincipalId userGroup : samlSessionAuthData.getGroups()) {
         if (areEqualIgnoreCase(userGroup, group)) {
            return true;
         }
      }
      return false;
   }

   /**
    * Two principals match when both name and domain match ignoring case; two nulls match, one null
    * does not. For example, names "admins" and "ADMINS" with equal domains match.
    */
   public static boolean areEqualIgnoreCase(PrincipalId principalId1, PrincipalId principalId2)
   {
      if (principalId1 == null)
         return principalId2 == null;
      if (principalId2 == null)
         return false;
      return areEqualIgnoreCase(principalId1.getName(), principalId2.getName())
           && areEqualIgnoreCase(principalId1.getDomain(), principalId2.getDomain());
        }

   private static boolean areEqualIgnoreCase(String s1, String s2)
   {
      if (s1 == null)
         return s2 == null;
      return s1.equalsIgnoreCase(s2);
   }

}
