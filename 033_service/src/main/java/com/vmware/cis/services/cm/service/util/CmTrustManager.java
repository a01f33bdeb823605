/*
 * Decides whether a TLS server is trusted by comparing the thumbprint of the first certificate it
 * presents against thumbprints registered per endpoint URI. addTrustedCerts fills a map from
 * endpoint to thumbprint list under the instance lock. checkServerTrusted takes a merged copy of
 * every list and accepts on any match. Client certificates are accepted without any check, and no
 * accepted issuers are advertised.
 */
package com.vmware.cis.services.cm.service.util;

import com.vmware.vim.vmomi.core.impl.SslUtil;

import java.net.URI;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.net.ssl.X509TrustManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Accepts a server when the thumbprint of the leaf certificate in its chain matches one registered for
 * any endpoint. The thumbprints of all endpoints are pooled together.
 */
public class CmTrustManager implements X509TrustManager {

   private static final Log _log = LogFactory.getLog(CmTrustManager.class);

   /**
    * Keyed by endpoint URI, so registering the same URI again replaces its earlier list rather
    * than appending to it.
    */
   private final HashMap<URI, List<String>> _thumbprints = new HashMap<URI, List<String>>();

   /**
    * Add cert thumbprint to trust list.
    */
   public synchronized void addTrustedCerts(URI epUri, String[] base64Certs) {

      ArrayList<String> epThumbprints = new ArrayList<String>();

      if (base64Certs != null) {
         for (String base64Cert : base64Certs) {

            // Blank or null entries are skipped. A certificate that fails to decode or hash is
            // logged and left out, so the stored list can be shorter than the input, or empty.
            if (base64Cert == null || base64Cert.isEmpty()) continue;

            try {
               X509Certificate cert = RegUtil.decodeBase64Certificate(base64Cert);
               epThumbprints.add(SslUtil.computeCertificateThumbprint(cert));

            } catch (CertificateException e) {
               _log.warn(String.format("Failed to compute thumbprint; certificate:'%s'", base64Cert), e);
            } catch (NoSuchAlgorithmException e) {
               _log.warn(String.format("Failed to compute thumbprint; certificate:'%s'", base64Cert), e);
            }
         }
      }
      // The list is stored even when empty. For that endpoint, this clears any thumbprints it had
      // before.
      _thumbprints.put(epUri, epThumbprints);
   }

   /**
    * Returns a new list built while holding the lock, so checkServerTrusted can search it without
    * the lock. Duplicates across endpoints are kept.
    */
   private synchronized List<String> getAllTrustedThumbprints() {

      List<String> allThumbprints = new ArrayList<String>();

      for (List<String> epThumbprints : _thumbprints.values()) {
         allThumbprints.addAll(epThumbprints);
      }
      return allThumbprints;
   }

   /*
    * @see
    * javax.net.ssl.X509TrustManager#checkClientTrusted(java.security.cert
    * .X509Certificate [], java.lang.String)
    */
   @Override
   public void checkClientTrusted(X509Certificate[] certificates, String authType)
         throws CertificateException { }

   /*
    * @see
    * javax.net.ssl.X509TrustManager#checkServerTrusted(java.security.cert
    * .X509Certificate [], java.lang.String)
    */
   @Override
   public void checkServerTrusted(X509Certificate[] certificates, String authType)
         throws CertificateException {
      // A missing or empty chain raises IllegalArgumentException rather than CertificateException.
      if (certificates == null || certificates.length == 0) {
         _log.warn("checkServerTrusted: No SSL server certificates received from server");
         throw new IllegalArgumentException();
      }

      if (_log.isDebugEnabled()) {
         // Log certificates received
         for (int c = 0; c < certificates.length; c++) {
            X509Certificate cert = certificates[c];
            _log.debug(String.format("checkServerTrusted: Server certificate %d: (%s, %s, %tc - %tc, %s)", (c + 1),
                  cert.getSubjectDN(), cert.getSigAlgName(), cert.getNotBefore(), cert.getNotAfter(), cert.getIssuerDN()));
         }
      }

      // We use a simple trust strategy of matching certificate thumbprints.
      List<String> allTrusts = getAllTrustedThumbprints();
      if (_log.isDebugEnabled()) {
         _log.debug(String.format("checkServerTrusted: Checking %d end point thumbprints against %d server certificates", allTrusts.size(), certificates.length));
      }
      // Only the leaf certificate, which the server proves it holds the key for, is matched. A
      // certificate whose thumbprint cannot be computed is skipped.
      for (X509Certificate cert : new X509Certificate[] { certificates[0] }) {
         try {
            String certPrint = SslUtil.computeCertificateThumbprint(cert);
            if (allTrusts.contains(certPrint)) {
               if (_log.isDebugEnabled()) {
                  _log.debug("checkServerTrusted: Matched thumbprint " + certPrint);
               }
               return;
            }
         } catch (Exception e) {
            _log.warn("checkServerTrusted: Failed to compute thumbprint for server certificate", e);
            continue;
         }
      }
      if (_log.isDebugEnabled()) {
         _log.debug("checkServerTrusted: No matching thumbprint found");
      }
      // Raised both when no thumbprint matched and when the leaf's thumbprint could not be
      // computed.
      throw new CertificateException();
   }

   /*
    * @see javax.net.ssl.X509TrustManager#getAcceptedIssuers()
    */
   @Override
   public X509Certificate[] getAcceptedIssuers() {
      // An empty array means no issuer list is advertised to peers.
      return new X509Certificate[] {};
   }
}
