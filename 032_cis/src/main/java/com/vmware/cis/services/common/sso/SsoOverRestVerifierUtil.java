package com.vmware.cis.services.common.sso;

import com.vmware.vim.sso.client.SamlToken;
import com.vmware.vim.sso.client.exception.InvalidTokenException;
import com.vmware.vim.sso.http.AuthException;
import com.vmware.vim.sso.http.AuthVerifier;
import com.vmware.vim.sso.http.AuthVerifierFactory;

import java.security.cert.X509Certificate;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SsoOverRestVerifierUtil {
   private static final Log _log =
         LogFactory.getLog(SsoOverRestVerifierUtil.class);
   public static class SsoAuthException extends Exception {
      public static final long serialVersionUID = 1L;

      public SsoAuthException() {
         super();
      }
      public SsoAuthException(String message) {
         super(message);
      }
      public SsoAuthException(Throwable cause) {
         super(cause);
      }
      public SsoAuthException (String message, Throwable cause) {
         super(message, cause);
      }
   }

   private static String[] parseSecurityHeader(HttpServletRequest request) throws SsoAuthException  {
      // Get number of token parts
      String tokenPartHeader = "TokenParts";
      // A missing or non-numeric TokenParts header throws NumberFormatException, which
      // verifySecurityHeaderImpl wraps in SsoAuthException. A negative count fails the array
      // allocation and is wrapped the same way.
      int numOfTokenParts = Integer.parseInt(request.getHeader(tokenPartHeader));

      final int MAX_NUM_TOKEN_PARTS = 1000;

      // The cap bounds the array allocated from a count the client supplies.
      if (numOfTokenParts > MAX_NUM_TOKEN_PARTS) {
         throw new SsoAuthException(String.format("The value of %s exceeded %d",
               tokenPartHeader, MAX_NUM_TOKEN_PARTS));
      }

      String[] authHeaders = new String[numOfTokenParts];
      for (int i = 0; i < numOfTokenParts; i++)
      {
         // Parts are read as TokenPart0 through TokenPart(N-1); an absent part leaves null in its
         // slot.
         authHeaders[i] = request.getHeader("TokenPart" + i);
      }

      return authHeaders;
   }

   public static SamlToken verifySecurityHeader(HttpServletRequest request, byte[] extractedPayload,
            List<X509Certificate> certificates, int clockToleranceSecs, int maxRequestAgeSecs)
            throws SsoAuthException {
      // Makes a single attempt with the given certificates, with no refetch.
      return verifySecurityHeaderImpl(request, extractedPayload, certificates, clockToleranceSecs, maxRequestAgeSecs);
   }

   /**
    * Verify Sso over REST security header. If verification fails due to an invalid token,
    * refetch STS certificates and attempt verification once more. If verification fails
    * again, fail.
    */
   public static SamlToken verifySecurityHeader(HttpServletRequest request, byte[] extractedPayload,
         StsCertManager stsCertManager, int clockToleranceSecs, int maxRequestAgeSecs)
         throws SsoAuthException {
      // At most two attempts. Only an InvalidTokenException somewhere in the cause chain triggers
      // a synchronous refetch and a retry; every other failure, and a second invalid token, is
      // thrown at once.
      for (int i = 1; ; i++) {
         try {
            return verifySecurityHeaderImpl(request, extractedPayload, stsCertManager.getStsCertificates(),
                  clockToleranceSecs, maxRequestAgeSecs);
         } catch (SsoAuthException ssoAuthException) {

            // check if we need to refetch STS certificates and retry verification
            if (findCause(ssoAuthException, InvalidTokenException.class) != null) {
               if (i <= 1) {
                  _log.warn("verifySecurityHeader: " +
                         findCause(ssoAuthException, InvalidTokenException.class).getMessage());
                  // The refetch must finish before the loop calls getStsCertificates() again, so
                  // the retry uses the new certificates.
                  stsCertManager.refetchStsCertificates();
                  continue;
               }
            }
            throw ssoAuthException;
         }
      }
   }

   private static SamlToken verifySecurityHeaderImpl(HttpServletRequest request, byte[] extractedPayload,
            List<X509Certificate> certificates, int clockToleranceSecs, int maxRequestAgeSecs)
            throws SsoAuthException {
      try {
         AuthVerifier verifier = AuthVerifierFactory.instance(
               certificates.toArray(new X509Certificate[certificates.size()]),
               clockToleranceSecs, maxRequestAgeSecs);

         // Parse security header
         String[] authHeaders = parseSecurityHeader(request);

         // Need to create object of SsoOverRestRequest
         // This is common way to represent both types of request coming from client
         // and server.
         SsoOverRestRequest reqParam = SsoOverRestHelper.createSsoOverRestRequest(request, extractedPayload);

         try {
            if (_log.isDebugEnabled()) {
               _log.debug(String.format("Trying to verify request signature using following; host:%s, port: %d, uri:%s",
                  reqParam.hostName(), reqParam.port(), reqParam.requestURI()));
            }

            // Verifies the assertion and the signed request
            return verifier.verifyToken(reqParam, authHeaders);
         } catch (AuthException ae) {
            _log.error(String.format("Failed to verify request signature using following; host:%s, port: %d, uri:%s",
                  reqParam.hostName(), reqParam.port(), reqParam.requestURI()));
            throw ae;
         }

      }
      catch (SsoAuthException ex) {
         // Rethrown as is, so it is not wrapped twice.
         throw ex;
      }
      catch (Exception ex)  {
         // AuthException and parsing errors are wrapped with their cause kept, which lets
         // findCause detect InvalidTokenException.
         throw new SsoAuthException(ex);
      }
   }

   /**
    * Looks for the specified cause in leaf's exception stack.
    *
    * @param leaf exception which cause stack to be searched
    * @param causeClass class of the cause looked for
    * @return the desired cause or {@code null} if not found
    */
   private static Throwable findCause(Throwable leaf, Class causeClass)  {
      Throwable t = leaf;
      // Walks getCause() until null and returns the first match, which is the outermost matching
      // exception.
      while (t != null)  {
         if (causeClass.isInstance(t)) {
            return t;
         }
         t = t.getCause();
      }
      return null;
   }
}
