package com.vmware.cis.server.ssoauthentication;

import com.vmware.cis.core.Principal;
import com.vmware.cis.core.SimplePrincipal;
import com.vmware.cis.server.ssoauthentication.exception.InvalidUserException;
import com.vmware.cis.server.ssoauthentication.exception.ServiceCommunicationException;
import com.vmware.cis.server.ssoauthentication.exception.ServiceFaultException;
import com.vmware.cis.server.ssoauthentication.exception.ServiceNotFoundException;
import com.vmware.vim.sso.PrincipalId;
import com.vmware.vim.sso.client.SamlToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Makes the principals of SSO users and groups, named "DOMAIN\name" as in the access control
 * lists.
 */
public class SsoPrincipalFactory {
   /** The principal of the token's subject, member of the token's groups. */
   public Principal createUserPrincipal(SamlToken token) throws InvalidUserException,
         ServiceFaultException, ServiceCommunicationException, ServiceNotFoundException {
      if (token == null || token.getSubject() == null) {
         throw new InvalidUserException("Token names no subject");
      }
      Date expires = token.getExpirationTime();
      if (expires != null && expires.before(new Date())) {
         throw new InvalidUserException("Token of " + token.getSubject() + " expired at " + expires);
      }
      List<Principal> groups = new ArrayList<>();
      if (token.getGroupList() != null) {
         for (PrincipalId group : token.getGroupList()) {
            groups.add(new SimplePrincipal(name(group), true));
         }
      }
      return new SimplePrincipal(name(token.getSubject()), false, groups);
   }

   /** The principal of the user given as "DOMAIN\name". */
   public Principal createUserPrincipal(String name) throws InvalidUserException,
         ServiceFaultException, ServiceCommunicationException, ServiceNotFoundException {
      if (name == null || name.trim().isEmpty()) {
         throw new InvalidUserException("No user name");
      }
      return new SimplePrincipal(name, false);
   }

   /** The principal of a superuser session opened for the named user. */
   public Principal createSuperUserPrincipal(String name) {
      return new SimplePrincipal(name, false);
   }

   private static String name(PrincipalId id) {
      return id.getDomain() + "\\" + id.getName();
   }
}
