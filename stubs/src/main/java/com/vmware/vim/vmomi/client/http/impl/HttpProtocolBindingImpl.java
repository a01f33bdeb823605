// Stand-in for the vmomi runtime's HTTP binding behind com.vmware.vim.vmomi.client.http.HttpProtocolBinding (outside code).
package com.vmware.vim.vmomi.client.http.impl;

import com.vmware.vim.vmomi.client.common.Session;
import com.vmware.vim.vmomi.client.common.UnexpectedStatusCodeException;
import com.vmware.vim.vmomi.client.exception.ConnectionException;
import com.vmware.vim.vmomi.client.exception.ProtocolException;
import com.vmware.vim.vmomi.client.exception.TransportProtocolException;
import com.vmware.vim.vmomi.client.http.HttpConfiguration;
import com.vmware.vim.vmomi.client.http.HttpProtocolBinding;
import com.vmware.vim.vmomi.client.http.ThumbprintVerifier;
import com.vmware.vim.vmomi.core.impl.MethodCall;
import com.vmware.vim.vmomi.core.impl.SslUtil;

import java.io.IOException;
import java.net.ConnectException;
import java.net.URI;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.Base64;

import javax.net.ssl.CertPathTrustManagerParameters;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * Sends calls as HTTP POSTs to the endpoint. The server session travels in the
 * {@value MethodCall#SESSION_COOKIE} cookie of the HTTP client's cookie store.
 */
@SuppressWarnings("deprecation")
public class HttpProtocolBindingImpl implements HttpProtocolBinding {
   private final URI _endpointUri;
   private final DefaultHttpClient _httpClient;

   public HttpProtocolBindingImpl(URI endpointUri, HttpConfiguration config) {
      _endpointUri = endpointUri;
      SchemeRegistry schemes = new SchemeRegistry();
      schemes.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
      if ("https".equalsIgnoreCase(endpointUri.getScheme())) {
         schemes.register(new Scheme("https", 443, sslSocketFactory(config)));
      }
      PoolingClientConnectionManager connections = new PoolingClientConnectionManager(schemes);
      connections.setMaxTotal(config.getMaxConnections());
      connections.setDefaultMaxPerRoute(config.getMaxConnections());
      BasicHttpParams params = new BasicHttpParams();
      HttpConnectionParams.setConnectionTimeout(params, config.getTimeoutMs());
      HttpConnectionParams.setSoTimeout(params, config.getTimeoutMs());
      HttpConnectionParams.setStaleCheckingEnabled(params, config.isCheckStaleConnection());
      _httpClient = new DefaultHttpClient(connections, params);
      if (config.getKeepAlivePeriod() > 0) {
         _httpClient.setKeepAliveStrategy((response, context) -> config.getKeepAlivePeriod());
      }
   }

   @Override
   public URI getEndpointUri() {
      return _endpointUri;
   }

   @Override
   public Object getImpl() {
      return _httpClient;
   }

   @Override
   public Session getSession() {
      for (Cookie cookie : _httpClient.getCookieStore().getCookies()) {
         if (MethodCall.SESSION_COOKIE.equals(cookie.getName())) {
            String id = cookie.getValue();
            return () -> id;
         }
      }
      return null;
   }

   @Override
   public void setSession(Session session) {
      BasicClientCookie cookie = new BasicClientCookie(MethodCall.SESSION_COOKIE, session.getId());
      cookie.setDomain(_endpointUri.getHost());
      cookie.setPath("/");
      _httpClient.getCookieStore().addCookie(cookie);
   }

   /** Sends the call and returns its outcome; transport failures come as RemoteExceptions. */
   public MethodCall.Outcome send(MethodCall call, PrivateKey signingKey) {
      HttpPost post = new HttpPost(_endpointUri);
      try {
         byte[] body = MethodCall.toBytes(call);
         if (signingKey != null) {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(signingKey);
            signature.update(body);
            post.setHeader(MethodCall.SIGNATURE_HEADER,
                  Base64.getEncoder().encodeToString(signature.sign()));
         }
         post.setHeader("Content-Type", MethodCall.CONTENT_TYPE);
         post.setEntity(new ByteArrayEntity(body));
         HttpResponse response = _httpClient.execute(post);
         byte[] answer = EntityUtils.toByteArray(response.getEntity());
         int status = response.getStatusLine().getStatusCode();
         if (status != 200) {
            throw new UnexpectedStatusCodeException(status, "Unexpected HTTP status " + status
                  + " from " + _endpointUri);
         }
         return (MethodCall.Outcome) MethodCall.fromBytes(answer);
      } catch (ConnectException e) {
         throw new ConnectionException("Cannot connect to " + _endpointUri, e);
      } catch (SSLException e) {
         throw new ProtocolException("TLS failure talking to " + _endpointUri, e);
      } catch (IOException | ClassNotFoundException | ClassCastException e) {
         throw new TransportProtocolException("Call to " + _endpointUri + " failed", e);
      } catch (GeneralSecurityException e) {
         throw new ProtocolException("Cannot sign the request to " + _endpointUri, e);
      } finally {
         post.releaseConnection();
      }
   }

   public void shutdown() {
      _httpClient.getConnectionManager().shutdown();
   }

   /** TLS trusting the trust store, else the thumbprint verifier. */
   private static SSLSocketFactory sslSocketFactory(HttpConfiguration config) {
      try {
         TrustManagerFactory tmf =
               TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
         if (config.getCrlCertStore() != null && config.getTrustStore() != null) {
            PKIXBuilderParameters params =
                  new PKIXBuilderParameters(config.getTrustStore(), new X509CertSelector());
            params.addCertStore(config.getCrlCertStore());
            params.setRevocationEnabled(true);
            tmf = TrustManagerFactory.getInstance("PKIX");
            tmf.init(new CertPathTrustManagerParameters(params));
         } else {
            tmf.init(config.getTrustStore());
         }
         ThumbprintVerifier verifier = config.getThumbprintVerifier();
         X509TrustManager trust =
               verifyingTrustManager((X509TrustManager) tmf.getTrustManagers()[0], verifier);
         SSLContext context = SSLContext.getInstance("TLS");
         context.init(null, new TrustManager[] { trust }, null);
         return verifier != null
               ? new SSLSocketFactory(context, SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER)
               : new SSLSocketFactory(context);
      } catch (GeneralSecurityException e) {
         throw new IllegalArgumentException("Cannot set up TLS", e);
      }
   }

   /**
    * Trusts a server that storeTrust trusts, else one whose thumbprint the verifier accepts; the
    * verifier hears of every success.
    */
   public static X509TrustManager verifyingTrustManager(final X509TrustManager storeTrust,
         final ThumbprintVerifier verifier) {
      return new X509TrustManager() {
         @Override
         public void checkServerTrusted(X509Certificate[] chain, String authType)
               throws CertificateException {
            String thumbprint;
            try {
               thumbprint = SslUtil.computeCertificateThumbprint(chain[0]);
            } catch (NoSuchAlgorithmException e) {
               throw new CertificateException(e);
            }
            boolean trusted = false;
            ThumbprintVerifier.Result result = null;
            try {
               storeTrust.checkServerTrusted(chain, authType);
               trusted = true;
            } catch (CertificateException e) {
               result = verifier != null ? verifier.verify(thumbprint)
                     : ThumbprintVerifier.Result.MISMATCH;
               if (result != ThumbprintVerifier.Result.MATCH) {
                  throw new CertificateException("Server certificate " + thumbprint
                        + " is not trusted", e);
               }
            }
            if (verifier != null) {
               try {
                  verifier.onSuccess(chain, thumbprint,
                        trusted ? ThumbprintVerifier.Result.MATCH : result, trusted, !trusted);
               } catch (SSLException e) {
                  throw new CertificateException(e);
               }
            }
         }

         @Override
         public void checkClientTrusted(X509Certificate[] chain, String authType)
               throws CertificateException {
            throw new CertificateException("Client certificates are not checked here");
         }

         @Override
         public X509Certificate[] getAcceptedIssuers() {
            return storeTrust.getAcceptedIssuers();
         }
      };
   }
}
