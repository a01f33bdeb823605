// Stand-in for the sign-in service wire protocol (STS and admin requests over HTTPS on localhost) (outside code).
package com.vmware.vim.sso.client.impl;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertPathValidator;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Requests are JSON over HTTP(S) POST. A holder-of-key client signs the request body with its key
 * (SHA256withRSA) and sends its certificate; the server answers with the token XML or, on a
 * failure, a status and a fault kind header.
 */
public final class SsoWire {
   public static final String HDR_SIGNATURE = "X-Sso-Signature";
   public static final String HDR_CERTIFICATE = "X-Sso-Certificate";
   public static final String HDR_TOKEN = "X-Sso-Token";
   public static final String HDR_FAULT = "X-Sso-Fault";

   public static final String FAULT_REJECTED = "rejected";
   public static final String FAULT_INVALID_TOKEN = "invalid-token";
   public static final String FAULT_TIME = "time";
   public static final String FAULT_INVALID_PRINCIPAL = "invalid-principal";
   public static final String FAULT_NOT_AUTHENTICATED = "not-authenticated";
   public static final String FAULT_NO_PERMISSION = "no-permission";
   public static final String FAULT_BAD_REQUEST = "bad-request";
   public static final String FAULT_INTERNAL = "internal";

   public static final ObjectMapper JSON = new ObjectMapper();

   private static final int TIMEOUT_MS = 30000;

   private SsoWire() {
   }

   public static final class Response {
      public final int status;
      public final String fault;
      public final String body;

      Response(int status, String fault, String body) {
         this.status = status;
         this.fault = fault;
         this.body = body;
      }
   }

   /**
    * Posts a body and returns the answer. For https URLs the server certificate must pass the
    * trust manager; host names are not checked since trust is by the pinned certificates.
    */
   public static Response post(URL url, String body, Map<String, String> headers,
         X509TrustManager trustManager) throws IOException {
      // The request body goes as JSON in a single POST with its signature and certificate in
      // headers; the sign-in service's security token service is reached with WS-Trust SOAP
      // messages instead.
      HttpURLConnection conn = (HttpURLConnection) url.openConnection();
      if (conn instanceof HttpsURLConnection) {
         HttpsURLConnection https = (HttpsURLConnection) conn;
         try {
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(null, new TrustManager[] { trustManager }, null);
            https.setSSLSocketFactory(ctx.getSocketFactory());
         } catch (GeneralSecurityException e) {
            throw new IOException(e);
         }
         https.setHostnameVerifier((host, session) -> true);
      }
      conn.setConnectTimeout(TIMEOUT_MS);
      conn.setReadTimeout(TIMEOUT_MS);
      conn.setRequestMethod("POST");
      conn.setDoOutput(true);
      conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
      for (Map.Entry<String, String> h : headers.entrySet()) {
         conn.setRequestProperty(h.getKey(), h.getValue());
      }
      try (OutputStream out = conn.getOutputStream()) {
         out.write(body.getBytes(StandardCharsets.UTF_8));
      }
      int status = conn.getResponseCode();
      InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
      String answer = "";
      if (in != null) {
         try (InputStream i = in) {
            answer = new String(i.readAllBytes(), StandardCharsets.UTF_8);
         }
      }
      return new Response(status, conn.getHeaderField(HDR_FAULT), answer);
   }

   /**
    * Trusts a server whose certificate is one of, or chains to one of, the given certificates, or
    * whose certificate has the given thumbprint (SHA-1 or SHA-256, hex, colons optional).
    */
   public static X509TrustManager pinned(final X509Certificate[] trusted, final String thumbprint) {
      return new X509TrustManager() {
         @Override
         public void checkServerTrusted(X509Certificate[] chain, String authType)
               throws CertificateException {
            if (chain == null || chain.length == 0) {
               throw new CertificateException("Server sent no certificate");
            }
            if (isTrustedChain(chain, trusted)
                  || (thumbprint != null && thumbprintMatches(chain[0], thumbprint))) {
               return;
            }
            throw new CertificateException("Server certificate is not trusted: "
                  + chain[0].getSubjectX500Principal());
         }

         @Override
         public void checkClientTrusted(X509Certificate[] chain, String authType)
               throws CertificateException {
            throw new CertificateException("Not a server trust manager");
         }

         @Override
         public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
         }
      };
   }

   /** The leaf is one of the trusted certificates, or the chain validates up to one of them. */
   public static boolean isTrustedChain(X509Certificate[] chain, X509Certificate[] trusted) {
      if (trusted == null || trusted.length == 0) {
         return false;
      }
      Set<TrustAnchor> anchors = new HashSet<TrustAnchor>();
      for (X509Certificate t : trusted) {
         if (t == null) {
            continue;
         }
         if (t.equals(chain[0])) {
            return true;
         }
         anchors.add(new TrustAnchor(t, null));
      }
      if (anchors.isEmpty()) {
         return false;
      }
      try {
         PKIXParameters params = new PKIXParameters(anchors);
         params.setRevocationEnabled(false);
         CertPathValidator.getInstance("PKIX").validate(
               CertificateFactory.getInstance("X.509").generateCertPath(Arrays.asList(chain)),
               params);
         return true;
      } catch (GeneralSecurityException e) {
         return false;
      }
   }

   public static boolean thumbprintMatches(X509Certificate cert, String thumbprint) {
      String wanted = thumbprint.replace(":", "").trim();
      try {
         for (String alg : new String[] { "SHA-1", "SHA-256" }) {
            if (hex(MessageDigest.getInstance(alg).digest(cert.getEncoded()))
                  .equalsIgnoreCase(wanted)) {
               return true;
            }
         }
      } catch (GeneralSecurityException e) {
         return false;
      }
      return false;
   }

   private static String hex(byte[] bytes) {
      StringBuilder sb = new StringBuilder();
      for (byte b : bytes) {
         sb.append(String.format("%02X", b));
      }
      return sb.toString();
   }

   public static String sign(String data, PrivateKey key) throws GeneralSecurityException {
      Signature sig = Signature.getInstance("SHA256withRSA");
      sig.initSign(key);
      sig.update(data.getBytes(StandardCharsets.UTF_8));
      return Base64.getEncoder().encodeToString(sig.sign());
   }

   public static boolean verify(String data, String signatureB64, PublicKey key) {
      if (signatureB64 == null) {
         return false;
      }
      try {
         Signature sig = Signature.getInstance("SHA256withRSA");
         sig.initVerify(key);
         sig.update(data.getBytes(StandardCharsets.UTF_8));
         return sig.verify(Base64.getDecoder().decode(signatureB64));
      } catch (GeneralSecurityException | IllegalArgumentException e) {
         return false;
      }
   }

   public static String encodeCertificate(X509Certificate cert) {
      try {
         return Base64.getEncoder().encodeToString(cert.getEncoded());
      } catch (CertificateException e) {
         throw new IllegalArgumentException(e);
      }
   }

   public static X509Certificate decodeCertificate(String b64) throws CertificateException {
      try {
         return (X509Certificate) CertificateFactory.getInstance("X.509")
               .generateCertificate(new ByteArrayInputStream(Base64.getMimeDecoder().decode(b64)));
      } catch (IllegalArgumentException e) {
         throw new CertificateException(e);
      }
   }

   public static String encode(String s) {
      return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
   }

   public static String decode(String b64) {
      return new String(Base64.getDecoder().decode(b64), StandardCharsets.UTF_8);
   }
}
