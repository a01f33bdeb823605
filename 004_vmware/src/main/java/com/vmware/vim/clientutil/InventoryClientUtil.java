/*
 * Looks up the inventory service endpoint registered with a VC server and gets a session ticket
 * for it, returning both in a ServiceData value. getAuthDataForDataService makes blocking calls
 * through the supplied client. It reads the ServiceInstance content for the VC instance UUID, then
 * the internal content to reach the ServiceDirectory, then lists that directory's endpoints and
 * picks the one tied to that UUID. For that endpoint it calls acquireSessionTicket, which builds
 * its own ServiceInstance stub to reach the SessionManager and asks for a ticket keyed by the
 * endpoint's key. No state is kept between calls apart from the static logger.
 */
package com.vmware.vim.clientutil;

import com.vmware.vim.binding.vim.InternalServiceInstanceContent;
import com.vmware.vim.binding.vim.ServiceDirectory;
import com.vmware.vim.binding.vim.ServiceInstance;
import com.vmware.vim.binding.vim.ServiceInstanceContent;
import com.vmware.vim.binding.vim.SessionManager;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.vmomi.client.Client;
import com.vmware.vim.vmomi.core.impl.BlockingFuture;

import java.util.concurrent.ExecutionException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A utility that returns the inventory service endpoint and a session
 * ticket for it, using a client connected to the VC server.
 */
public class InventoryClientUtil  {

   private static final Log _log = LogFactory.getLog(InventoryClientUtil.class);

   /**
    * Authorization data for the data service.
    */
   public static class ServiceData {
      /**
       * These fields stay null until getAuthDataForDataService fills them; they have no setters,
       * so only the enclosing class writes them.
       */
      private String _instanceUuid;
      private String _url;
      private String _ticket;

      /** @return the instance UUID for the data service **/
      public String getInstanceUuid() {
         return _instanceUuid;
      }

      /** @return the endpoint url for the data service **/
      public String getUrl() {
         return _url;
      }

      /** @return the ticket for the service **/
      public String getTicket() {
         return _ticket;
      }
   }

   /**
    * @param c the client to use for calls to the VC server.
    * @return the service authorization data for the data service
    * @throws ExecutionException on call failure.
    * @throws InterruptedException on call failure
    */
   public ServiceData getAuthDataForDataService(Client c) throws ExecutionException, InterruptedException {
      // Every remote call waits on a BlockingFuture, so the method returns only after the content,
      // internal content, endpoint list and ticket requests have all finished; a failed or
      // interrupted call comes out as the declared exceptions.
      ServiceData data = new ServiceData();

      ManagedObjectReference si = new ManagedObjectReference();
      si.setType("ServiceInstance");
      si.setValue("ServiceInstance");
      ServiceInstance siStub = c.createStub(ServiceInstance.class, si);

      BlockingFuture<ServiceInstanceContent> result = new BlockingFuture<ServiceInstanceContent>();
      siStub.retrieveContent(result);
      ServiceInstanceContent sic = result.get();
      // This UUID picks the endpoint: with UUID U, only an endpoint using protocol vimWebServices
      // and named exactly "VSPHERE-INVENTORY-SERVICE/U" matches.
      String vcInstanceUuid = sic.getAbout().getInstanceUuid();

      BlockingFuture<InternalServiceInstanceContent> resultIsic = new BlockingFuture<InternalServiceInstanceContent>();
      siStub.retrieveInternalContent(resultIsic);
      InternalServiceInstanceContent isic = resultIsic.get();

      ServiceDirectory sd = c.createStub(ServiceDirectory.class, isic.getServiceDirectory());
      BlockingFuture<ServiceDirectory.ServiceEndpoint[]> endpointsF = new BlockingFuture<ServiceDirectory.ServiceEndpoint[]>();
      sd.queryServiceEndpointList(endpointsF);
      ServiceDirectory.ServiceEndpoint endpoints[] = endpointsF.get();

      // Stays null unless an endpoint matches, which is what the check after the loop tests; the
      // first match wins and the loop stops there.
      String vwsKey = null;
      for (ServiceDirectory.ServiceEndpoint ep : endpoints) {
         if (ep.getProtocol().equals("vimWebServices") &&
             ep.getInstanceName().equals("VSPHERE-INVENTORY-SERVICE/" + vcInstanceUuid))
         {
            if (_log.isDebugEnabled()) {
                _log.debug("Found endpoint: " + ep.getInstanceName() + " with UUID: " + ep.getInstanceUuid());
            }
            vwsKey = ep.getKey();
            String ticket = acquireSessionTicket(c, vwsKey);

            data._ticket = ticket;
            data._instanceUuid = ep.getInstanceUuid();
            data._url = ep.getUrl();
            break;
         }
      }

      // An empty endpoint list, or one with no match, ends here instead of returning a ServiceData
      // whose fields are all null.
      if (vwsKey == null) {
         throw new IllegalStateException("No valid endpoints found.");
      }
      return data;
   }

   private static String acquireSessionTicket(Client c, String vwsKey) throws ExecutionException, InterruptedException {
      if (_log.isInfoEnabled()) {
         _log.info("Using key: " + vwsKey);
      }

      ManagedObjectReference si = new ManagedObjectReference();
      si.setType("ServiceInstance");
      si.setValue("ServiceInstance");
      ServiceInstance siStub = c.createStub(ServiceInstance.class, si);

      BlockingFuture<ServiceInstanceContent> result = new BlockingFuture<ServiceInstanceContent>();
      // The content fetched here gives the SessionManager reference, and the ticket is then
      // requested for the endpoint key passed in.
      siStub.getContent(result);
      ServiceInstanceContent content = result.get();
      SessionManager sessionMgr = c.createStub(SessionManager.class,
                                               content.getSessionManager());

      BlockingFuture<String> ticketF = new BlockingFuture<String>();
      sessionMgr.acquireSessionTicket(vwsKey, ticketF);
      String ticket = ticketF.get();
      if (_log.isDebugEnabled()) {
         _log.debug("Got ticket");
      }

      return ticket;
   }

}
