/*
 * Declares one query service client's entry points: the authentication manager and query
 * dispatcher for HTTP queries and feeds, the object service locator, the underlying vmomi client
 * with its tag manager, service information, authorization services, builders of authorization
 * service clients, and close.
 */
package com.vmware.vim.query.client;

import com.vmware.cis.authorization.client.AuthorizationServiceClient;
import com.vmware.cis.ol.client.ObjectServiceLocator;
import com.vmware.vim.binding.dataservice.ServiceInformation;
import com.vmware.vim.binding.dataservice.accesscontrol.AuthorizationService;
import com.vmware.vim.binding.dataservice.accesscontrol.internal.AuthorizationServiceInternal;
import com.vmware.vim.binding.dataservice.tagging.TagManager;
import com.vmware.vim.query.client.exception.NotImplementedException;
import com.vmware.vim.query.client.exception.ServiceUnavailableException;

import java.util.Set;

/**
 * A client of the query (inventory) service: HTTP queries and feeds, and its vmomi managed objects.
 */
public interface Client {
   QueryAuthenticationManager getAuthenticationManager();

   QueryDispatcher getQueryDispatcher();

   ObjectServiceLocator getObjectServiceLocator();

   com.vmware.vim.vmomi.client.Client getVmomiClient();

   TagManager getTagManager();

   ServiceInformation getServiceInformation() throws ServiceUnavailableException, NotImplementedException;

   AuthorizationService getAuthorizationService();

   AuthorizationServiceInternal getAuthorizationServiceInternal();

   /**
    * Two ways to build an authorization service client: this one chooses client-side caching, the
    * next limits the client to given products and provider ids.
    */
   AuthorizationServiceClient newAuthorizationServiceClient(boolean enableClientSideCaching);

   AuthorizationServiceClient newAuthorizationServiceClient(Set<String> products, Set<String> providerIds);

   void close();
}
