package com.vmware.cis.license.subscription.managment.server.vapi.sso;

import com.vmware.cis.license.common.misc.Util;
import com.vmware.cis.license.server.common.sso.StsCertManager;
import com.vmware.vapi.dsig.json.StsTrustChain;

import java.security.cert.X509Certificate;
import java.util.List;

public class AdminClientStsTrustChain implements StsTrustChain {

   /**
    * Starts empty so the first getStsTrustChain call fetches. A refetch replaces the whole array
    * rather than filling it, so readers never see a partial chain.
    */
   private volatile X509Certificate[] _currentCertChain =
         new X509Certificate[0];
   private final StsCertManager _certManager;

   public AdminClientStsTrustChain(StsCertManager certManager) {
      _certManager = certManager;
   }

   /**
    * Get the certificates of the STS that vAPI trusts when
    * verifying SAML bearer tokens
    *
    * @return An array of trusted STS certificates
    */
   public X509Certificate[] getStsTrustChain() {
      // If a fetch returns no certificates, the chain stays empty and every later call fetches
      // again.
      if (Util.isNullOrEmpty(_currentCertChain)) {
         refetchStsCertChain();
      }
      return _currentCertChain;
   }

   /**
    * Force a refetch of the STS trust validation chain.
    */
   public void refetchStsCertChain() {
      List<X509Certificate> certs = _certManager.refetchStsCertificates();
      _currentCertChain = certs.toArray(new X509Certificate[certs.size()]);
   }

}
