package com.vmware.cis.data.config;

import java.net.URI;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/**
 * Settings of the data service: where the lookup service is, which certificates it trusts, its
 * node and its solution user's key and certificate.
 */
public interface ServiceConfiguration {

   KeyStore getTrustStore();

   /**
    * @return the node whose services the locator looks up, or {@code null} for all nodes
    */
   String getServiceNodeId();

   URI getLookupServiceLocation();

   PrivateKey getSolutionKey();

   X509Certificate getSolutionCertificate();
}
