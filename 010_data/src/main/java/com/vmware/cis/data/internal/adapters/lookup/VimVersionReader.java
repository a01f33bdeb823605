/*
 * Downloads the VIM service versions file from the directory of a vCenter SDK URL and returns it
 * as a UTF-8 string. When a trust store is passed, it is used for HTTPS.
 */
package com.vmware.cis.data.internal.adapters.lookup;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Reads the VIM service versions file that a vCenter endpoint publishes beside its SDK URL.
 */
final class VimVersionReader {

   static final String VERSIONS_FILE = "vimServiceVersions.xml";

   private VimVersionReader() {
   }

   /**
    * @param sdkUrl the vCenter SDK URL, e.g. "https://host/sdk"
    * @param trustStore the certificates to trust over HTTPS
    * @return the content of "&lt;sdk url&gt;/vimServiceVersions.xml"
    */
   static String readVimServiceVersionsFile(URI sdkUrl, KeyStore trustStore) {
      String base = sdkUrl.toString();
      URI fileUri = URI.create(base.endsWith("/") ? base + VERSIONS_FILE : base + "/" + VERSIONS_FILE);
      try {
         HttpURLConnection connection = (HttpURLConnection) fileUri.toURL().openConnection();
         // With a null trust store, or a plain HTTP URL, the connection keeps the JVM's default
         // TLS settings.
         if (connection instanceof HttpsURLConnection && trustStore != null) {
            TrustManagerFactory tmf =
                  TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(trustStore);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(null, tmf.getTrustManagers(), null);
            ((HttpsURLConnection) connection).setSSLSocketFactory(ssl.getSocketFactory());
         }
         // Any status other than 200 fails. That exception, like every other failure below, is
         // wrapped by the outer catch into an IllegalStateException naming the file URL.
         if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IllegalStateException("Cannot read " + fileUri + ": HTTP "
                  + connection.getResponseCode());
         }
         try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
         }
      } catch (Exception e) {
         throw new IllegalStateException("Cannot read " + fileUri, e);
      }
   }
}
