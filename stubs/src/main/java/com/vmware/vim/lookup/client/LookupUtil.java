// Stand-in for the lookup client library's com.vmware.vim.lookup.client.LookupUtil (outside code).
package com.vmware.vim.lookup.client;

import com.vmware.vim.binding.lookup.ServiceRegistration.Filter;
import com.vmware.vim.binding.lookup.ServiceRegistration.ServiceType;
import com.vmware.vim.binding.lookup.version.internal.version4_0;
import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.sso.client.SamlToken;
import com.vmware.vim.vmomi.client.Client;
import com.vmware.vim.vmomi.client.http.HttpClientConfiguration;
import com.vmware.vim.vmomi.client.http.HttpConfiguration;
import com.vmware.vim.vmomi.client.http.ThumbprintVerifier;
import com.vmware.vim.vmomi.core.Stub;
import com.vmware.vim.vmomi.core.impl.RequestContextImpl;
import com.vmware.vim.vmomi.core.security.impl.SignInfoImpl;

import java.net.URI;
import java.security.KeyStore;
import java.security.PrivateKey;

/** Helpers for the clients of the lookup service. */
public final class LookupUtil {

   private LookupUtil() {
   }

   /** A vmomi client of the lookup service at lsUri, trusting the store's certificates or the verifier. */
   public static Client createVmomiClient(URI lsUri, KeyStore trustStore, ThumbprintVerifier thumbprintVerifier) {
      HttpConfiguration httpConfig = HttpConfiguration.Factory.newInstance();
      httpConfig.setTrustStore(trustStore);
      httpConfig.setThumbprintVerifier(thumbprintVerifier);
      HttpClientConfiguration clientConfig = HttpClientConfiguration.Factory.newInstance();
      clientConfig.setHttpConfiguration(httpConfig);
      return Client.Factory.createClient(lsUri, version4_0.class, clientConfig);
   }

   /** A stub of the lookup service's object with this id (e.g. "ServiceRegistration"). */
   /**
    * As the 3-argument form; the stand-in lookup service serves one site, so asking for the
    * site-affinity endpoint changes nothing.
    */
   public static Client createVmomiClient(URI lsUri, KeyStore trustStore,
         ThumbprintVerifier thumbprintVerifier, boolean useSiteAffinity) {
      return createVmomiClient(lsUri, trustStore, thumbprintVerifier);
   }

   public static <T extends ManagedObject> T createStub(Client client, Class<T> type, String moId) {
      return client.createStub(type, moId);
   }

   /** Makes the stub's calls present the token, signed with the key for a holder-of-key token. */
   public static void setAuthContext(Stub stub, SamlToken token, PrivateKey privateKey) {
      RequestContextImpl context = new RequestContextImpl();
      context.setSignInfo(new SignInfoImpl(privateKey, token));
      stub._setRequestContext(context);
   }

   /** A filter matching the services of this type. */
   public static Filter typeFilter(ServiceType serviceType) {
      Filter filter = new Filter();
      filter.setServiceType(serviceType);
      return filter;
   }
}
