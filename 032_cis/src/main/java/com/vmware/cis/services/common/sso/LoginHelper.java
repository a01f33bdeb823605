/*
 * Authenticates a server session from a SAML token carried in the request activation, then ends
 * such sessions on logout. loginByToken checks in a fixed order: the session must not be
 * authenticated yet, the STS certificate list must be non-empty, a token must be found with those
 * certificates, and, if the token has audience restrictions, at least one of the caller's audience
 * names must appear in them. Only after all checks pass is a SamlSessionAuthData built from the
 * token and stored on the session. logout logs who is leaving and closes the session.
 */
package com.vmware.cis.services.common.sso;

import com.vmware.vim.sso.client.SamlToken;
import com.vmware.vim.vmomi.server.Activation;
import com.vmware.vim.vmomi.server.exception.InvalidSignatureException;
import com.vmware.vim.vmomi.server.exception.SignatureValidationException;
import com.vmware.vim.vmomi.server.session.Session;

import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LoginHelper  {

   private static final Log _log = LogFactory.getLog(LoginHelper.class);

   /**
    * Thrown when the activation yields no SAML token for the given certificates; the private
    * constructor means only LoginHelper creates it.
    */
   public static class TokenNotFound extends Exception  {
      private static final long serialVersionUID = 1L;

      private TokenNotFound()  {
      }
   }
   
   public static class AlreadyAuthenticated extends Exception  {
      private static final long serialVersionUID = 1L;

      private AlreadyAuthenticated()  {
      }
   }
   
   /**
    * Carries the token's audience set, copied into an array at construction, so a caller in this
    * package can read which restrictions went unmatched.
    */
   public static class UnmatchedAudienceRestrictions extends Exception  {
      private static final long serialVersionUID = 1L;
      
      private String[] _restrictions;
      
      private UnmatchedAudienceRestrictions(Set<String> restrictions)  {
         _restrictions = restrictions.toArray(new String[restrictions.size()]);
      }
      
      String[] getRestrictions()  {
         return _restrictions;
      }
   }
   
   public static void loginByToken(Activation activation,
         List <X509Certificate> stsCertificates, 
         String[] audience)
      throws AlreadyAuthenticated,
      TokenNotFound,
      UnmatchedAudienceRestrictions,
      InvalidSignatureException,
      SignatureValidationException
   {
      if (_log.isTraceEnabled()) {
         _log.trace("loginByToken: Entering");
      }
      
      Session session = activation.getSession();

      // Refusing a second login keeps the auth data already stored on the session from being
      // replaced.
      if (session.getAuthData() != null) {
         _log.info(String.format("loginByToken: User '%s' is already authenticated",
               session.getAuthData().getUser()));
         throw new AlreadyAuthenticated();
      }

      // Checked before the token lookup so findSamlToken is never called with a null or empty
      // certificate list; this surfaces as a signature validation failure.
      if ((stsCertificates == null) || (stsCertificates.size() == 0)) {
         throw new SignatureValidationException(
                    "STS signing certificates are missing or empty");
      }
      // Let's find the SSO token
      SamlToken token = activation.findSamlToken(stsCertificates);


      if (token == null) {
         _log.info("loginByToken: No SSO token found in request");
         throw new TokenNotFound();
      }

      // Token found
      Set<String> restrictions = token.getAudience();

      // A token with an empty audience set is accepted whatever audience is passed, even null.
      // Example: token audience {"a","b"} with audience ["c","b"] matches at "b" and stops; ["c"]
      // or null throws UnmatchedAudienceRestrictions.
      if (restrictions.size() > 0) {
         //We have audience restrictions, should verify them
         if (audience == null) {
            _log.info ("loginByToken: Failed to match audience restrictions");
            throw new UnmatchedAudienceRestrictions(restrictions);
         }

         boolean matched = false;
         //Try to match at least one restriction.
         for (String ar : audience) {
            if (restrictions.contains(ar)) {
               if (_log.isDebugEnabled()) {
                  _log.debug(String.format("loginByToken: Matched '%s' audience restriction", ar));
               }
               matched = true;
               break;
            }
         }
         if (!matched) {
            _log.info ("loginByToken: Failed to match audience restrictions");
            throw new UnmatchedAudienceRestrictions(restrictions);
         }
      }
      SamlSessionAuthData authData = new SamlSessionAuthData(token);

      _log.info(String.format("loginByToken: Successfully authenticated '%s' on session %s",
            authData.getUser(),
            session.getSessionNonce()));

      // Auth data is set only as the last step, so any failed check above leaves the session
      // unauthenticated.
      session.setAuthData(authData);
      
      if (_log.isTraceEnabled()) {
         _log.trace("loginByToken: Leaving");
      }
   }
   
   /**
    * Closes the session whether or not it was authenticated; the auth data is read only for the
    * log line and is cast on the expectation that loginByToken stored it.
    */
   public static void logout(Activation activation)  {
      if (_log.isTraceEnabled()) {
         _log.trace("logout: Entering");
      }
      
      Session session = activation.getSession();

      SamlSessionAuthData authData = (SamlSessionAuthData)session.getAuthData();

      if (authData != null) {
         _log.info(String.format("logout: Closing session '%s' for '%s'", 
               session.getSessionNonce(), 
               authData.getUser())
               );
      } else {
         _log.info(String.format("logout: Closing unauthenticated session '%s'",
               session.getSessionNonce()));
      }
      session.closeSession();
      
      if (_log.isTraceEnabled()) {
         _log.trace("logout: Leaving");
      }
   }
}
