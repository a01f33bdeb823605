package com.vmware.cis.common.sso;

import com.vmware.vim.sso.client.SamlToken;
import com.vmware.vim.sso.http.AuthCalculator;
import com.vmware.vim.sso.http.AuthCalculatorFactory;
import com.vmware.vim.sso.http.SignatureAlgorithm;

import java.security.PrivateKey;
import java.util.HashMap;
import java.util.Map;

/**
 * Auxiliary class containing methods needed for interfacing with SSO implementation.
 */
public class SsoOverRestHelper {
   public static final String TOKEN_NUM_PARTS_HEADER = "TokenParts";

   public static final String TOKEN_EACH_PART_HEADER = "TokenPart";

   public static class SsoOverRestHelperException extends Exception {
      private static final long serialVersionUID = 1L;

      private SsoOverRestHelperException(Throwable cause) {
         super(cause);
      }

      private SsoOverRestHelperException(String message, Throwable cause) {
         super(message, cause);
      }

      private SsoOverRestHelperException(String message) {
         super(message);
      }

      private SsoOverRestHelperException() {
         super();
      }
   }

   /**
    * Creates an authorization header map, with the token split into numbered parts.
    * 
    * @param request
    *           Request to compute the token for.
    * @param key
    *           Token signing key.
    * @param token
    *           Token to inject.
    * @param headerChunkSize
    *           HTTP header value max size.
    * @return Header map, in the form {header name} -> {header value}.
    * @throws SsoOverRestHelperException
    */
   public static Map<String, String> calcAuthHeader(SsoOverRestRequest request, PrivateKey key,
         SamlToken token, int headerChunkSize) throws SsoOverRestHelperException {
      // Rejected up front with an unchecked exception, before the factory is called.
      if (headerChunkSize <= 0) {
         throw new IllegalArgumentException("Invalid header chunk size!");
      }

      Map<String, String> headerMap = new HashMap<String, String>();

      try {
         AuthCalculator calc = AuthCalculatorFactory.instance(SignatureAlgorithm.RSA_SHA256,
               headerChunkSize);
         String[] authHeaders = calc.computeToken(request, key, token.toXml());

         // The parts go out as numbered headers, and TokenParts carries the count. For example, 3
         // parts become TokenPart0, TokenPart1, TokenPart2 and TokenParts = "3". The receiver
         // needs the count to reassemble them in order.
         for (int i = 0; i < authHeaders.length; ++i) {
            headerMap.put(TOKEN_EACH_PART_HEADER + i, authHeaders[i]);
         }

         headerMap.put(TOKEN_NUM_PARTS_HEADER, String.valueOf(authHeaders.length));
      } catch (Exception ex) {
         throw new SsoOverRestHelperException(ex);
      }

      return headerMap;
   }
}
