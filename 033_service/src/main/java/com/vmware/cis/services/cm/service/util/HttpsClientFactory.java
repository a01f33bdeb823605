/*
 * Builds Apache HttpClient connection setup for mutual TLS from a client key store and a trust
 * source, either a trust key store or a single X509TrustManager. Both newHttpsSchemeRegistry
 * overloads wrap their trust source in a TrustManagerAccessor and hand it to one shared
 * implementation. That implementation builds an SSLContext and registers it for https on port 443
 * behind a RestrictedCipherSslSocketFactory. The caller then passes the returned registry to
 * newDefaultHttpsClient, which adds plain http on port 80 and builds a pooled, thread-safe client
 * over it.
 */
package com.vmware.cis.services.cm.service.util;

import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;

/**
 * Builds scheme registries and http clients that use a cipher-restricted
 * SSL socket factory for https.
 */
@SuppressWarnings("deprecation")
public class HttpsClientFactory {

   /**
    * Checked wrapper for any non-runtime failure while building the SSL setup; its constructors
    * are private, so only this factory creates it.
    */
   public static class HttpsClientFactoryException extends Exception {
      private static final long serialVersionUID = 1L;

      private HttpsClientFactoryException(Throwable cause) {
         super(cause);
      }

      private HttpsClientFactoryException(String message, Throwable cause) {
         super(message, cause);
      }

      private HttpsClientFactoryException(String message) {
         super(message);
      }

      private HttpsClientFactoryException() {
      }

   }

   public static SchemeRegistry newHttpsSchemeRegistry(
         KeyStore selfKeyStore,
         String selfKeyPass,
         final KeyStore trustedKeyStore)
         throws HttpsClientFactoryException {
      // Trust managers are built only when the shared implementation calls the accessor inside its
      // try block, so a KeyStoreException from init is wrapped like any other setup failure.
      TrustManagerAccessor tmAccessor = new TrustManagerAccessor() {

         @Override
         public TrustManager[] getTrustManagers() throws Exception {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory
                  .getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(trustedKeyStore);
            return trustManagerFactory.getTrustManagers();
         }

      };

      return newHttpsSchemeRegistryImpl(selfKeyStore, selfKeyPass, tmAccessor);
   }

   public static SchemeRegistry newHttpsSchemeRegistry(
         KeyStore selfKeyStore,
         String selfKeyPass,
         final X509TrustManager tm) throws HttpsClientFactoryException {
      TrustManagerAccessor tmAccessor = new TrustManagerAccessor() {
         @Override
         public TrustManager[] getTrustManagers() {
            // The given manager is the only trust manager; no trust store is consulted.
            return new TrustManager[] { tm };
         }
      };

      return newHttpsSchemeRegistryImpl(selfKeyStore, selfKeyPass, tmAccessor);
   }

   private static SchemeRegistry newHttpsSchemeRegistryImpl(KeyStore selfKeyStore,
         String selfKeyPass,
         TrustManagerAccessor tmAccessor) throws HttpsClientFactoryException {
      try {
         KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(
               KeyManagerFactory.getDefaultAlgorithm());
         // The same password unlocks the key entries of the client key store; a null password
         // fails here with a NullPointerException, which passes out unwrapped.
         keyManagerFactory.init(selfKeyStore, selfKeyPass.toCharArray());
         SSLContext sslContext = SSLContext.getInstance("SSL");
         TrustManager[] trustManagers = tmAccessor.getTrustManagers();

         sslContext.init(
               keyManagerFactory.getKeyManagers(),
               trustManagers,
               new SecureRandom());

         RestrictedCipherSslSocketFactory sf = new RestrictedCipherSslSocketFactory(sslContext);
         // Only https is registered here; newDefaultHttpsClient adds http later.
         Scheme httpsScheme = new Scheme("https", 443, sf);
         SchemeRegistry schemeRegistry = new SchemeRegistry();
         schemeRegistry.register(httpsScheme);
         return schemeRegistry;
      } catch (RuntimeException e) {
         throw e;
      } catch (Exception e) {
         throw new HttpsClientFactoryException(e);
      }
   }

   public static HttpClient newDefaultHttpsClient(
         HttpParams params,
         SchemeRegistry schemeRegistry) {
      // Adds http on port 80 to the caller's own registry, which is changed in place; the https
      // scheme registered earlier stays.
      schemeRegistry.register(new Scheme("http",
            80,
            PlainSocketFactory.getSocketFactory()));
      // The same params drive both the pooled connection manager and the client built over it.
      return new DefaultHttpClient(
            new ThreadSafeClientConnManager(params,
                  schemeRegistry),
            params);
   }

   /**
    * Lets both public overloads defer trust-manager creation into the shared try block;
    * getTrustManagers may throw any checked exception.
    */
   private interface TrustManagerAccessor {

      TrustManager[] getTrustManagers() throws Exception;
   }
}
