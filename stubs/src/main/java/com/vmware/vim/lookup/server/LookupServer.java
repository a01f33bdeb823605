// Stand-in for the lookup service (outside code): the in-memory registry served over the vmomi stand-in on localhost.
package com.vmware.vim.lookup.server;

import com.vmware.vim.binding.lookup.ServiceRegistration;
import com.vmware.vim.vmomi.server.AdapterServer;
import com.vmware.vim.vmomi.server.http.impl.TcServer;

import java.net.URI;

/**
 * Serves a ServiceInstance ("ServiceInstance") and a ServiceRegistration ("ServiceRegistration")
 * at http://localhost:&lt;port&gt;/lookupservice/sdk.
 */
public class LookupServer {

   public static final String PATH = "/lookupservice/sdk";

   private final ServiceRegistrationImpl _registry;
   private final TcServer _server;

   /**
    * @param port the port to listen on, 0 for a free one
    * @param siteId the site every registration is in
    */
   public LookupServer(int port, String siteId) {
      AdapterServer adapterServer = new AdapterServer();
      _registry = new ServiceRegistrationImpl(siteId, adapterServer);
      adapterServer.registerManagedObject(_registry);
      adapterServer.registerManagedObject(new ServiceInstanceImpl(_registry._getRef(), adapterServer));
      _server = new TcServer(port, PATH, adapterServer);
   }

   public LookupServer start() throws Exception {
      _server.start();
      return this;
   }

   /** The URL clients call, once started. */
   public URI getUri() {
      return _server.getEndpointUri(PATH);
   }

   /** The HTTP server, e.g. to have it serve HTTPS (before start). */
   public TcServer getTcServer() {
      return _server;
   }

   /** The registry itself, for registering services in-process. */
   public ServiceRegistration getServiceRegistration() {
      return _registry;
   }

   public void stop() throws Exception {
      _server.stop();
   }
}
