package com.vmware.cis.data.internal.adapters.vmomi.impl;

import com.vmware.cis.data.internal.adapters.vmomi.VmomiAuthenticator;
import com.vmware.cis.data.internal.adapters.vmomi.VmomiSession;
import com.vmware.cis.data.internal.provider.AuthenticationTokenSource;
import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.vmomi.client.Client;
import com.vmware.vim.vmomi.client.http.HttpClientConfiguration;
import com.vmware.vim.vmomi.client.http.HttpConfiguration;
import com.vmware.vim.vmomi.core.types.VmodlContext;

import java.net.URI;

/**
 * Creates VLSI (vmomi) clients and stubs.
 */
public final class VlsiClientUtil {

   private VlsiClientUtil() {
   }

   /**
    * Creates a client of the endpoint that works in the session the authenticator logs in with
    * the caller's token. An authenticator that gives no session leaves the client without one.
    *
    * @param version the vmodl version class the client speaks
    */
   public static Client createAuthenticatedVlsiClient(URI endpointAddress,
         HttpConfiguration httpConfig, VmodlContext evdatixContext,
         VmomiAuthenticator authenticator, AuthenticationTokenSource credentials,
         Class<?> version) {
      assert endpointAddress != null;
      assert authenticator != null;
      assert credentials != null;

      HttpClientConfiguration clientConfig = HttpClientConfiguration.Factory.newInstance();
      clientConfig.setHttpConfiguration(httpConfig);
      Client client = Client.Factory.createClient(endpointAddress, version, evdatixContext,
            clientConfig);
      VmomiSession session;
      try {
         session = authenticator.login(credentials);
      } catch (RuntimeException ex) {
         client.shutdown();
         throw ex;
      }
      if (session != null) {
         final String cookie = session.getSessionCookie();
         client.getBinding().setSession(() -> cookie);
      }
      return client;
   }

   /**
    * A stub of the managed object, through the client.
    */
   public static <T extends ManagedObject> T createStub(Client client, Class<T> type,
         ManagedObjectReference moRef) {
      assert client != null;
      assert type != null;
      assert moRef != null;
      return client.createStub(type, moRef);
   }
}
