package com.vmware.cis.common.sso;

import com.vmware.vim.sso.admin.client.AdminClient;

import java.net.URI;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

/**
 * Access to the SSO admin service for the certificates the STS signs tokens with (open to
 * anonymous clients).
 */
public class AdminHelper {
   private final AdminClient _adminClient;

   /**
    * @param adminUri   the SSO admin endpoint
    * @param trustStore the certificates that the admin endpoint's SSL certificate is checked against
    */
   public AdminHelper(URI adminUri, KeyStore trustStore) {
      _adminClient = AdminClientUtil.createAdminClientAnonymous(adminUri, trustStore, null, null);
   }

   /**
    * @return the STS signing certificates, as SSO admin reports them now
    */
   public List<X509Certificate> fetchTrustedCertificates() {
      return new ArrayList<X509Certificate>(
            _adminClient.getServerConfigurator().getTrustedCertificates());
   }
}
