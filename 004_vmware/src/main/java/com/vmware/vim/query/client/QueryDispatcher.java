/*
 * Declares the requests a query service client sends: free-form queries with named options, reads
 * of one document's properties, status, and a provider's feed from a generation, as a raw atom
 * response, a PullAtomFeed or a ContentAtomFeed. The feed overloads differ only in how they narrow
 * the feed: by document type, by changed properties per type, by QueryFilterSpec, or by values.
 * IsNotificationProviderImpl polls through the QueryFilterSpec content-feed form with content
 * included.
 */
package com.vmware.vim.query.client;

import com.vmware.vim.query.client.exception.ClientException;
import com.vmware.vim.query.core.provider.content.ContentAtomFeed;
import com.vmware.vim.query.core.provider.pull.PullAtomFeed;

import java.io.InputStream;
import java.net.URI;
import java.util.Map;

import javax.xml.namespace.QName;

/**
 * Sends queries, document reads, status and provider feed requests to the query service.
 */
public interface QueryDispatcher {

   /**
    * Options of {@link #query(String, Map)}, given by name.
    */
   public enum QueryOption {
      FEDERATED,
      FEDERATED_MULTICAST,
      TARGET_SPECIFIC_PRODUCT,
      TARGET_SPECIFIC_UUID,
      SOURCE_VERSION_VECTOR,
      SOURCE_VERSION_TIMEOUT_MS,
      RETURN_DELETED_DOCS
   }

   /**
    * The answer of the service, read once as a stream that the caller closes.
    */
   public interface QueryResponse {
      InputStream getResponseStream() throws ClientException;

      Map<String, String> getMetadata();
   }

   QueryResponse query(String query, Map<String, Object> options) throws ClientException;

   QueryResponse getDocument(URI docId, QName[] properties) throws ClientException;

   QueryResponse getProviderAtomFeed(String providerUuid, long generation) throws ClientException;

   QueryResponse getStatus() throws ClientException;

   PullAtomFeed getProviderFeed(String providerUuid, long generation) throws ClientException;

   PullAtomFeed getProviderFeed(String providerUuid, ObjectFilterSpec objSpec, long generation)
      throws ClientException;

   PullAtomFeed getProviderFeed(String providerUuid, PropertyFilterSpec propertySpec, long generation)
      throws ClientException;

   PullAtomFeed getProviderFeed(String providerUuid, QueryFilterSpec filterSpec, long generation)
      throws ClientException;

   /**
    * generation is where reading starts; IsNotificationProviderImpl passes 0 on a first poll
    * without start version and afterwards the generation the previous feed returned, so each poll
    * reads on from the last.
    */
   ContentAtomFeed getProviderContentFeed(String providerUuid, long generation, boolean includeContent)
      throws ClientException;

   ContentAtomFeed getProviderContentFeed(String providerUuid, ObjectFilterSpec objSpec,
                                          long generation, boolean includeContent) throws ClientException;

   ContentAtomFeed getProviderContentFeed(String providerUuid, PropertyFilterSpec propertySpec,
                                          long generation, boolean includeContent) throws ClientException;

   /**
    * IsNotificationProviderImpl calls this form, passing null as filterSpec when its filters
    * select no ids, and true for includeContent.
    */
   ContentAtomFeed getProviderContentFeed(String providerUuid, QueryFilterSpec filterSpec,
                                          long generation, boolean includeContent) throws ClientException;

   ContentAtomFeed getProviderContentFeed(String providerUuid, ValueFilterSpec valueFilterSpec,
                                          long generation, boolean includeContent) throws ClientException;

   /**
    * Metadata (e.g. "tags") that the last content feed carried for the document.
    */
   Map<String, String> getMetadata(URI uri);
}
