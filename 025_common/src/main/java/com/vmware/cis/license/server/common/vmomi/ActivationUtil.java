package com.vmware.cis.license.server.common.vmomi;

import com.vmware.vim.vmomi.server.Activation;
import com.vmware.vim.vmomi.server.common.Request;
import com.vmware.vim.vmomi.server.session.Session;
import com.vmware.vim.vmomi.server.session.SessionAuthData;

import java.util.List;

/**
 * Common methods for activation parsing.
 *
 */
public class ActivationUtil {
   /**
    * Checks whether activation's namespace is in the list.
    * @param activation
    * @param namespaces
    * @return true if method's namespace is in the list
    */
   public static boolean isNamespaceMatched(final Activation activation,
                                              final List<String> namespaces) {
      boolean isNamespaceMatched = false;
      if (namespaces != null) {
         final String namespace = activation.getMethod().getVersion().getNamespace();
         for (final String namespaceToMatch : namespaces) {
            if (namespaceToMatch.equals(namespace)) {
               isNamespaceMatched = true;
               break;
            }
         }
      }
      return isNamespaceMatched;
   }

   /**
    * Prints activation details.
    * @param activation
    * @return dump of activation - session and request details
    */
   public static String dumpActivation(final Activation activation) {
      final Session session = activation.getSession();
      assert session != null;
      final String sessionNonce = session.getSessionNonce();
      final SessionAuthData sessionAuthData = session.getAuthData();
      final String sessionUser = sessionAuthData != null ? session.getAuthData().getUser() : "";
      final Request request = activation.getRequest();
      assert request != null;
      final String requestUri = request.getRequestUri();
      final String requestContext = request.getRequestContext();
      final String dumpString = String.format("sessionNonce: '%s' sessionUser: '%s' requestUri: '%s' requestContext: '%s'",
            sessionNonce, sessionUser, requestUri, requestContext);
      return dumpString;
   }

   /**
    * Checks whether the activation is targeted towards legacy methods that may
    * be accessed anonymously.
    * @param activation
    * @return whether a legacy methods is accessed anonymously.
    */
   public static boolean isLegacyAnonymousMethodAccess(final Activation activation) {
      final String moId = activation.getTarget()._getRef().getValue();
      // Check whether we are accessing any methods on the
      // LicenseManager MO
      if (moId.equals("LicenseManager")) {
         // Check whether we are accessing a method allowed
         final String methodName = activation.getMethod().getName();
         return methodName.equalsIgnoreCase("getEvaluation")
               || methodName.equalsIgnoreCase("setEdition")
               || methodName.equalsIgnoreCase("isSourceAvailable");
      }

      return false;
   }
}
