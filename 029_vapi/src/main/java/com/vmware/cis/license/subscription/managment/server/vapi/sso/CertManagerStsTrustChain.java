/*
 * Supplies the STS trust chain for signature verification by asking the cert manager to refetch
 * STS certificates on every call and returning them as an array.
 */
package com.vmware.cis.license.subscription.managment.server.vapi.sso;

import com.vmware.cis.license.server.common.sso.StsCertManager;
import com.vmware.vapi.dsig.json.StsTrustChain;

import java.security.cert.X509Certificate;
import java.util.List;

public class CertManagerStsTrustChain implements StsTrustChain {
   private volatile X509Certificate[] _currentCertChain= new X509Certificate[0];
   private final StsCertManager _certManager;

   public CertManagerStsTrustChain(StsCertManager certManager)  {
      _certManager = certManager;
   }

   @Override
   public X509Certificate[] getStsTrustChain() {
      // Nothing is cached between calls, so each lookup reflects what the cert manager returns at
      // that moment.
      List<X509Certificate> certs = _certManager.refetchStsCertificates();
      return certs.toArray(new X509Certificate[certs.size()]);
   }
}
