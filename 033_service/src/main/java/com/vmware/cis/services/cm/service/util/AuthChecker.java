/*
 * Authorizes VMOMI requests from the SAML data attached to the session. The caller counts as an
 * administrator when its groups contain the configured admin group, as a solution when the SAML
 * data says so, and as authenticated whenever auth data exists. authorize checks each requested
 * privilege against these three flags and reports the outcome through the Future.
 * checkOwnerPrivilege and checkAuthenticated instead throw the SecurityError built by
 * throwEvdatixSecurityError. A disabled instance, made by the no-argument constructor or by
 * setting the system property, lets every call through.
 */
package com.vmware.cis.services.cm.service.util;

import com.vmware.cis.services.common.sso.SamlSessionAuthData;
import com.vmware.vim.binding.impl.vmodl.KeyAnyValueImpl;
import com.vmware.vim.binding.impl.vmodl.LocalizableMessageImpl;
import com.vmware.vim.binding.vmodl.KeyAnyValue;
import com.vmware.vim.binding.vmodl.LocalizableMessage;
import com.vmware.vim.binding.vmodl.fault.SecurityError;
import com.vmware.vim.sso.PrincipalId;
import com.vmware.vim.vmomi.server.Activation;
import com.vmware.vim.vmomi.server.Authorizer;
import com.vmware.vim.vmomi.server.session.Session;

import java.text.MessageFormat;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AuthChecker implements Authorizer {

   // TODO: Expose these privileges properly with object type and type specific privilege.
   private static final String SYSADMIN_PRIVILEGE = "System.Administrator";
   /**
    * Administrators alone hold this privilege, just as they alone hold System.Administrator.
    */
   private static final String ADMINISTRATORS_PRIVILEGE = "ComponentManager.Administrator";
   /**
    * Granted to administrators and to solution users.
    */
   private static final String OWNERS_PRIVILEGE = "ComponentManager.Owner";

   private static final Log _log = LogFactory.getLog(AuthChecker.class);

   /**
    * Built from the deployment property and the domain. It is null only in the dummy instance,
    * where the disabled flag skips every use of it.
    */
   private final PrincipalId _adminGroup;
   public static final String PROP_AUTHCHECKER_DISABLED = "authchecker.disabled";
   private final boolean _disabled;

   /**
    * Creates instance of AuthChecker. Reads admin group name from Deployment properties. Throws an exception
    * if the deployment properties can not be loaded. Authorization checks can be disabled with the
    * system property {@value #PROP_AUTHCHECKER_DISABLED}.
    *
    * @param domainName
    * @throws Exception
    */
   public AuthChecker(String domainName) throws Exception {
      // Any failure to load the deployment properties propagates out of the constructor.
      String adminGroupName = Utils.loadDeploymentProperties().getProperty("cm.adminGroupName");

      _adminGroup = new PrincipalId(adminGroupName, domainName);
      // Boolean.valueOf gives true only for "true" in any letter case. An unset property gives
      // false, so checks are on by default.
      _disabled = Boolean.valueOf(System.getProperty(PROP_AUTHCHECKER_DISABLED));
   }

   /**
    * Creates a "Dummy" instance of AuthChecker. No authorization checks are made at all.
    */
   public AuthChecker() {
      _adminGroup = null;
      _disabled = true;
   }

   @Override
   public void authorize(Activation activation,
         List<MoRefPrivilege> moRefPrivileges, Future result) {
      // When disabled, every request is authorized without any checks.
      if (_disabled) {
         result.setAuthorized();
         return;
      }
      Session session = activation.getSession();
      final String sessionNonce = session.getSessionNonce();
      if (_log.isTraceEnabled()) {
         _log.trace(String.format("authorize: Entering (%s)",
                  sessionNonce));
      }
      // Any non-null auth data is assumed to be SAML data. Another type would fail this cast with
      // a ClassCastException.
      SamlSessionAuthData authData = (SamlSessionAuthData) session
               .getAuthData();
      // TODO: cache the privilege checks.
      boolean isAuthenticated = false;
      boolean isAdministrator = false;
      boolean isSolution = false;
      if (authData != null) {
         isAuthenticated = true;
         SamlSessionAuthData samlData = authData;
         // The group list is matched against the admin group with PrincipalId.equals.
         isAdministrator = containsPrincipal(samlData.getGroups(), _adminGroup);
         isSolution = samlData.isSolution();
         if (_log.isDebugEnabled()) {
            // Avoid any toString implementations which might hide 
            // interesting details.
            StringBuilder groups = new StringBuilder();
            for (PrincipalId g : samlData.getGroups()) {
               if (groups.length() > 0) {
                  groups.append(',');
               }
               groups.append(g.getName())
                     .append('@')
                     .append(g.getDomain());
            }
            _log.debug(String
                  .format("authorize: Checking permissions for %s [%s]"
                        + " (isAdministrator: %b, isSolution: %b) (%s)",
                        samlData.getUser(), groups.toString(),
                        isAdministrator, isSolution,
                        sessionNonce));
         }
      } else {
         if (_log.isDebugEnabled()) {
            _log.debug(String
                  .format("authorize: Checking permissions for unauthenticated request (%s)",
                        sessionNonce));
         }
      }

      try {
         // The first missing privilege throws, which jumps straight to the catch below. For
         // example, an authenticated user who is neither administrator nor solution and asks for
         // [System.Read, ComponentManager.Owner] passes Read, fails Owner, and gets a
         // SecurityError.
         for (MoRefPrivilege morp : moRefPrivileges) {
            String privilege = morp.getPrivilege();
            boolean authorized = false;
            if (ADMINISTRATORS_PRIVILEGE.equals(privilege)
                  || SYSADMIN_PRIVILEGE.equals(privilege)) {
               authorized = isAdministrator;
            } else if (OWNERS_PRIVILEGE.equals(privilege)) {
               // The non-short-circuit | gives the same result as || here, since both operands are
               // plain booleans.
               authorized = isAdministrator | isSolution;
            } else if ("System.Read".equals(privilege)) {
               // Any session with auth data passes; an unauthenticated one does not.
               authorized = isAuthenticated;
            } else if ("System.Anonymous".equals(privilege)) {
               // A privilege that matches none of these branches leaves authorized false, so it is
               // denied.
               authorized = true;
            }
            if (_log.isDebugEnabled()) {
               _log.debug(String.format(
                     "authorize: %s requires %s (%b) (%s)",
                     morp.getManagedObjectReference(), privilege, authorized, sessionNonce));
            }
            if (!authorized) {
               throwEvdatixSecurityError("cm.exception.securityError.noPrivilege",
                     "Principal {0} does not have required privilege {1}",
                     getSessionPrincipalString(authData), privilege);
            }
         }

         // Reached only when every privilege passed. An empty list is therefore authorized.
         result.setAuthorized();
      } catch (SecurityError fault) {
         _log.info(String.format("authorize: Failed; e: %s",
               fault.getMessage()));
         // The fault is handed to the Future instead of being thrown to the caller of authorize.
         result.setSecurityError(fault);
      }
      if (_log.isTraceEnabled()) {
         _log.trace(String.format("authorize: Leaving (%s, %s)",
                  sessionNonce, result.isAuthorized()));
      }
   }

   public void checkOwnerPrivilege(Activation activation, String ownerId) {
      if (_disabled) {
         return;
      }
      SamlSessionAuthData authData = Utils.getAuthData(activation);
      SamlSessionAuthData samlData = authData;
      // Both flags are null-safe, so an unauthenticated session is neither administrator nor
      // solution and goes to the throw.
      boolean isAdministrator = samlData != null && containsPrincipal(samlData.getGroups(), _adminGroup);
      boolean isSolution = samlData != null && samlData.isSolution();
      String authPrincipal = getSessionPrincipalString(authData);
      // Administrators pass for any ownerId. A solution passes only when its "name@domain" string
      // equals ownerId exactly: name "svc" and domain "d" need ownerId "svc@d".
      if (isAdministrator || (isSolution && (authPrincipal.equals(ownerId)))) {
         return;
      } else {
         throwEvdatixSecurityError("cm.exception.securityError.notOwner",
               "Principal {0} does not have owner privilege",
               authPrincipal);
      }
   }

   public void checkAuthenticated(Activation activation) {
      if (_disabled) {
         return;
      }
      // Only the presence of auth data is checked here; group membership plays no part.
      if (Utils.getAuthData(activation) != null) {
         return;
      }
      throwEvdatixSecurityError("cm.exception.securityError.notAuthenticated",
            "Session is not authenticated");
   }

   /**
    * Never returns normally. Arguments are stored under keys "0", "1", … to match the {0}, {1}
    * placeholders. For example, the no-privilege key with arguments "u@d" and "System.Read" gives
    * the message "Principal u@d does not have required privilege System.Read".
    */
   public static void throwEvdatixSecurityError(String msgKey,
         String defaultMessage, Object ... msgArgs) {
      LocalizableMessage msg = new LocalizableMessageImpl();
      msg.setKey(msgKey);
      KeyAnyValue[] kvs = new KeyAnyValue[msgArgs.length];
      for (int arg_i = 0; arg_i < msgArgs.length; arg_i++) {
         kvs[arg_i] = new KeyAnyValueImpl();
         kvs[arg_i].setKey(Integer.toString(arg_i));
         kvs[arg_i].setValue(msgArgs[arg_i]);
      }
      msg.setArg(kvs);
      msg.setMessage(defaultMessage);

      SecurityError fault = new SecurityError();
      fault.setFaultMessage(new LocalizableMessage[] { msg });
      fault.setMessage(MessageFormat.format(defaultMessage, msgArgs));
      throw fault;
   }

   /**
    * Unauthenticated sessions are named "<anonymous>" in error messages; otherwise the principal's
    * name and domain are joined with '@'.
    */
   private static String getSessionPrincipalString(SamlSessionAuthData authData) {
      if (authData == null) {
         return "<anonymous>";
      } else {
         PrincipalId p = authData.getPrincipal();
         return p.getName() + '@' + p.getDomain();
      }
   }

   /**
    * A linear scan using equals. The principals array must not be null.
    */
   private static boolean containsPrincipal(PrincipalId[] principals,
         PrincipalId principal) {
      for (PrincipalId p : principals) {
         if (p.equals(principal)) {
            return true;
         }
      }
      return false;
   }
}
