// Stand-in for the sign-in service request signature format (outside code).
package com.vmware.vim.sso.http;

import com.vmware.vim.sso.client.DefaultTokenFactory;
import com.vmware.vim.sso.client.SamlToken;
import com.vmware.vim.sso.client.exception.InvalidTokenException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The authorization value is "alg=..;ts=..;nonce=..;token=..;sig=.." (token in base64). The
 * signature covers algorithm, time, nonce, method, URI, host, port, and the SHA-256 digests of the
 * payload and of the token.
 */
final class SignedRequest {
   private static final SecureRandom RANDOM = new SecureRandom();

   private SignedRequest() {
   }

   static String sign(SignatureAlgorithm alg, Request request, PrivateKey key, String tokenXml)
         throws AuthException {
      if (key == null || tokenXml == null) {
         throw new AuthException("Signing a request needs the holder's key and the token");
      }
      byte[] nonceBytes = new byte[16];
      RANDOM.nextBytes(nonceBytes);
      String ts = String.valueOf(System.currentTimeMillis());
      String nonce = Base64.getEncoder().encodeToString(nonceBytes);
      try {
         Signature sig = Signature.getInstance(alg.getJcaName());
         sig.initSign(key);
         sig.update(signedText(alg, ts, nonce, request, tokenXml));
         return "alg=" + alg.name() + ";ts=" + ts + ";nonce=" + nonce + ";token="
               + Base64.getEncoder().encodeToString(tokenXml.getBytes(StandardCharsets.UTF_8))
               + ";sig=" + Base64.getEncoder().encodeToString(sig.sign());
      } catch (GeneralSecurityException | IOException e) {
         throw new AuthException("Cannot sign the request: " + e.getMessage(), e);
      }
   }

   static String[] split(String value, int size) {
      List<String> parts = new ArrayList<String>();
      for (int i = 0; i < value.length(); i += size) {
         parts.add(value.substring(i, Math.min(value.length(), i + size)));
      }
      return parts.toArray(new String[0]);
   }

   static SamlToken verify(Request request, String[] authHeaders, X509Certificate[] certs,
         int clockToleranceSecs, int maxRequestAgeSecs) throws AuthException {
      if (authHeaders == null || authHeaders.length == 0) {
         throw new AuthException("No authorization header");
      }
      StringBuilder joined = new StringBuilder();
      for (String part : authHeaders) {
         if (part == null) {
            throw new AuthException("Authorization header part missing");
         }
         joined.append(part);
      }
      Map<String, String> fields = new HashMap<String, String>();
      for (String field : joined.toString().split(";")) {
         int eq = field.indexOf('=');
         if (eq > 0) {
            fields.put(field.substring(0, eq), field.substring(eq + 1));
         }
      }
      for (String name : new String[] { "alg", "ts", "nonce", "token", "sig" }) {
         if (!fields.containsKey(name)) {
            throw new AuthException("Authorization header lacks " + name);
         }
      }
      try {
         SignatureAlgorithm alg = SignatureAlgorithm.valueOf(fields.get("alg"));
         long ts = Long.parseLong(fields.get("ts"));
         String tokenXml = new String(Base64.getDecoder().decode(fields.get("token")),
               StandardCharsets.UTF_8);
         SamlToken token;
         try {
            token = DefaultTokenFactory.createToken(tokenXml, clockToleranceSecs, certs);
         } catch (InvalidTokenException e) {
            throw new AuthException("Invalid token: " + e.getMessage(), e);
         }
         X509Certificate holder = token.getConfirmationCertificate();
         if (holder == null) {
            throw new AuthException("A bearer token cannot sign requests");
         }
         Signature sig = Signature.getInstance(alg.getJcaName());
         sig.initVerify(holder.getPublicKey());
         sig.update(signedText(alg, fields.get("ts"), fields.get("nonce"), request, tokenXml));
         if (!sig.verify(Base64.getDecoder().decode(fields.get("sig")))) {
            throw new AuthException("Request signature does not verify");
         }
         long now = System.currentTimeMillis();
         if (ts - now > clockToleranceSecs * 1000L) {
            throw new AuthException("Request is dated in the future");
         }
         if (now - ts > (maxRequestAgeSecs + (long) clockToleranceSecs) * 1000L) {
            throw new AuthException("Request is too old");
         }
         return token;
      } catch (AuthException e) {
         throw e;
      } catch (GeneralSecurityException | IOException | IllegalArgumentException e) {
         throw new AuthException("Cannot verify the request: " + e.getMessage(), e);
      }
   }

   private static byte[] signedText(SignatureAlgorithm alg, String ts, String nonce,
         Request request, String tokenXml) throws IOException, GeneralSecurityException {
      byte[] payload;
      try (InputStream in = request.payload()) {
         payload = in != null ? in.readAllBytes() : new byte[0];
      }
      String text = alg.name() + "\n" + ts + "\n" + nonce + "\n" + request.method() + "\n"
            + request.requestURI() + "\n" + request.hostName() + "\n" + request.port() + "\n"
            + digest(payload) + "\n" + digest(tokenXml.getBytes(StandardCharsets.UTF_8));
      return text.getBytes(StandardCharsets.UTF_8);
   }

   private static String digest(byte[] data) throws GeneralSecurityException {
      return Base64.getEncoder().encodeToString(
            MessageDigest.getInstance("SHA-256").digest(data));
   }
}
