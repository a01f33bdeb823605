/*
 * Sends query-service requests over HTTP and hands back the response bodies as streams or as
 * parsed Atom feeds. Each public operation wraps a private Impl method in a RetryAction bound to
 * the shared client. The Impl method builds an HttpPost or HttpGet from the client's secure base
 * URI plus a context path, maps the caller's options or filter specs onto request headers, and
 * runs it through HttpUtil. Results come back as QueryResponseImpl, whose stream releases the
 * entity when closed. The feed methods pass that stream to the AtomFeedUnmarshaller and close it
 * in a finally block.
 */
package com.vmware.vim.query.client.impl;

import com.vmware.cis.notif.client.ValueSelector;
import com.vmware.vim.query.client.ObjectFilterSpec;
import com.vmware.vim.query.client.PropertyFilterSpec;
import com.vmware.vim.query.client.QueryDispatcher;
import com.vmware.vim.query.client.QueryFilterSpec;
import com.vmware.vim.query.client.ValueFilterSpec;
import com.vmware.vim.query.client.exception.ClientException;
import com.vmware.vim.query.client.provider.impl.AtomFeedUnmarshaller;
import com.vmware.vim.query.core.SourceVersion;
import com.vmware.vim.query.core.provider.AtomFeedEntry;
import com.vmware.vim.query.core.provider.content.ContentAtomFeed;
import com.vmware.vim.query.core.provider.pull.PullAtomFeed;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamException;

import org.apache.commons.io.input.AutoCloseInputStream;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;

/**
 * Holds no per-request state: every Impl method builds a new request from its arguments and the
 * context fields, so one instance can serve many calls.
 */
public class QueryDispatcherImpl implements QueryDispatcher {

   /**
    * Internal options
    */
   public static enum InternalOption {
      /**
       * This option is used to set request timeOut on server side.
       */
      TIMEOUT,
      /**
       * Force provider sync.
       */
      SYNC_PROVIDER,
      /**
       * Set multiple providers for sync.
       */
      PROVIDERS_TO_SYNC,
      /**
       * Set Ids for descendant lookup
       * This options accept String for single id or Collection<String> for
       * multiple ids
       */
      IS_DESCENDANT_OF,
      /**
       * Set isRemote
       */
      IS_REMOTE_CALL
   };
   
   /**
    * Every debug call below is guarded by isDebugEnabled, so the query text and header strings are
    * only concatenated when debug output is on.
    */
   private final static Log _log = LogFactory
      .getLog(QueryDispatcherImpl.class);
   /**
    * Shared with every request: it supplies the secure base URI for requests and the plain base
    * URI for unmarshalling, and it is passed to RetryAction and HttpUtil.
    */
   private ClientImpl _client;
   /**
    * Appended to the secure base URI for POSTed queries; getDocumentImpl writes "/query/"
    * literally and does not read this field.
    */
   private String _queryContext = "/query/";
   /**
    * Appended to the secure base URI for every provider feed request; an encoded providerid query
    * parameter may follow it.
    */
   private String _atomFeedContext = "/atom";
   /**
    * Appended to the secure base URI by getStatusImpl, the only reader of this field.
    */
   private String _statusContext = "/status/";
   /**
    * Parses pull and content feeds from response streams, and answers getMetadata without any HTTP
    * call.
    */
   private final AtomFeedUnmarshaller _unmarshaller;

   QueryDispatcherImpl(ClientImpl client, AtomFeedUnmarshaller unmarshaller) {
      _client = client;
      _unmarshaller = unmarshaller;
   }

   /**
    * Read each time a request is built, including on each retry attempt, so a change affects only
    * requests built after the call.
    */
   public void setQueryContext(String queryContext) {
      _queryContext = queryContext;
   }

   public void setProviderFeedContext(String atomFeedContext) {
      _atomFeedContext = atomFeedContext;
   }

   public void setFederationStatusContext(String statusContext) {
      _statusContext = statusContext;
   }

   @Override
   public QueryResponse query(final String query, final Map<String, Object> options) throws ClientException {
      return new RetryAction<QueryResponse>(_client) {
         
         @Override
         public QueryResponse doAction() throws ClientException {
            return queryImpl(query, options);
         }
         
         @Override
         public void resetState() {
         }
      }.execute();
   }
   
   /**
    * Returns true only when FEDERATED is present and holds Boolean.TRUE; a missing key gives
    * false, and a value that is not a Boolean fails assertType.
    */
   private boolean isFederated(Map<String, Object> options) throws ClientException {
      if (options.containsKey(QueryOption.FEDERATED.name())) {
         Object val = options.get(QueryOption.FEDERATED.name());
         ValidationHelper.assertType(val, Boolean.class);
         if (val.toString().equals(Boolean.TRUE.toString())) {
            return true;
         }
      }
      return false;
   }
   
   /**
    * Joins in iteration order with commas, e.g. ["a","b","c"] gives "a,b,c". An empty collection
    * gives null, and each caller then skips its header instead of sending an empty value.
    */
   private String getCommaSepStrFromCollection(Collection<String> c) {
      if (!c.isEmpty()) {
         Iterator<String> iter = c.iterator();
         StringBuilder sb = new StringBuilder(iter.next().toString());
         while (iter.hasNext()) {
            sb.append(",").append(iter.next());
         }
         return sb.toString();
      }
      return null;
   }
   
   /**
    * Validates the options before sending anything: a null option value or an unknown key throws
    * ClientException, so a bad map never reaches the server.
    */
   private QueryResponse queryImpl(String query,
                                   Map<String, Object> options) throws ClientException {
      if (query == null) {
         throw new IllegalArgumentException("query cannot be null");
      }

      if (_log.isDebugEnabled()) {
         _log.debug("Dispatching query:\n" + query);
      }

      // The query is sent as the raw body, and the content type declares the same UTF-8 charset
      // that the StringEntity below uses to encode it.
      HttpPost method = new HttpPost(_client.getSecureBaseUri() + _queryContext);
      method.setHeader(
         "Content-Type", "application/x-www-form-urlencoded; charset=UTF-8"
      );
      try {
         method.setEntity(new StringEntity(query, "UTF-8"));
      } catch (UnsupportedCharsetException e) {
         throw new IllegalArgumentException(e);
      }

      // A null map sends the query with no option headers. Entries are handled in the map's
      // iteration order, and the first invalid entry aborts the whole call.
      if (options != null) {
         for (Map.Entry<String, Object> entry : options.entrySet()) {
            String key = entry.getKey();
            Object val = entry.getValue();
            if (val == null) {
               throw new ClientException("value not set for option:" + key);
            }
            if (key.equals(QueryOption.FEDERATED.name())) {
               ValidationHelper.assertType(val, Boolean.class);
               // setHeader replaces any header of the same name, so each single-valued option
               // appears at most once.
               method.setHeader("federated", val.toString());
            }
            else if (key.equals(QueryOption.FEDERATED_MULTICAST.name())) {
               // Consults the whole map through isFederated instead of relying on what has been
               // seen so far, so the check works whatever order the map iterates in.
               if (!isFederated(options)) {
                  throw new ClientException("FEDERATED_MULTICAST cannot be set if FEDERATED is set to false");
               }
               ValidationHelper.assertType(val, Collection.class);
               // Two uuids "u1","u2" become "u1,u2"; an empty collection yields null, so no
               // multicast header is sent.
               String uuids = getCommaSepStrFromCollection((Collection<String>)val);
               if (uuids != null) {
                  method.setHeader("multicast_federated", uuids);
               }
            }
            else if (key.equals(QueryOption.TARGET_SPECIFIC_PRODUCT.name())) {
               ValidationHelper.assertType(val, String.class);
               // The value is URL-encoded so that it is valid as a header value; for example, a
               // space becomes "+".
               method.setHeader("product", urlEncode(val.toString()));
            }
            else if (key.equals(QueryOption.TARGET_SPECIFIC_UUID.name())) {
               ValidationHelper.assertType(val, String.class);
               method.setHeader("uuid", urlEncode(val.toString()));
            }
            else if (key.equals(QueryOption.SOURCE_VERSION_VECTOR.name())) {
               ValidationHelper.assertType(val, Collection.class);
               Collection<?> c = (Collection<?>) val;
               // addHeader, not setHeader, so each SourceVersion becomes its own X-SVV-Vector
               // header; an empty collection adds none, and a non-SourceVersion element throws
               // after earlier elements were already added.
               for (Object svv : c) {
                  ValidationHelper.assertType(svv, SourceVersion.class);
                  method.addHeader(
                     "X-SVV-Vector", urlEncode(svv.toString())
                  );
               }
            }
            else if (key.equals(QueryOption.SOURCE_VERSION_TIMEOUT_MS.name())) {
               ValidationHelper.assertType(val, Long.class);
               method.setHeader("X-SVV-Timeout", val.toString());
            }
            else if (key.equals(InternalOption.TIMEOUT.name())) {
               ValidationHelper.assertType(val, Integer.class);
               method.setHeader("timeout", val.toString());
            }
            else if (key.equals(InternalOption.SYNC_PROVIDER.name())) {
               ValidationHelper.assertType(val, Boolean.class);
               method.setHeader("sync_provider", val.toString());
            }
            else if (key.equals(InternalOption.PROVIDERS_TO_SYNC.name())) {
               // Joined without URL encoding; {"p1","p2","p3"} becomes "p1,p2,p3", and an empty
               // array sends an empty header value.
               ValidationHelper.assertType(val, String[].class);
               StringBuilder sb = new StringBuilder();
               String[] providers = (String[])val;
               for (int i = 0; i < providers.length; i++) {
                  sb.append(providers[i]);
                  if (i < providers.length - 1) {
                     sb.append(',');
                  }
               }
               method.setHeader("sync_multiple_providers", sb.toString());
            }
            else if (key.equals(InternalOption.IS_DESCENDANT_OF.name())) {
               // Accepts a single String, sent as is, or a Collection, joined with commas; an
               // empty collection sends no header.
               if (String.class.isAssignableFrom(val.getClass())) {
                  method.setHeader("is_descendant_of", val.toString());
               }
               else {
                  ValidationHelper.assertType(val, Collection.class);
                  String result = getCommaSepStrFromCollection((Collection<String>)val);
                  if (result != null) {
                     method.setHeader("is_descendant_of", result);
                  }
               }
            }
            else if (key.equals(InternalOption.IS_REMOTE_CALL.name())) {
               ValidationHelper.assertType(val, Boolean.class);
               method.setHeader("is_remote_call", val.toString());
            }
           else if (key.equals(QueryOption.RETURN_DELETED_DOCS.name())) {
               ValidationHelper.assertType(val, Boolean.class);
               method.setHeader("return_deleted_docs", val.toString());
            }
            else {
               throw new ClientException("unknown option:" + key);
            }
         }
      }

      // The single-argument constructor leaves the metadata null, so getMetadata on a query
      // response returns null.
      return new QueryResponseImpl(HttpUtil.executeWithResponse(_client, method));
   }

   /**
    * The Java platform requires UTF-8 support, so the checked exception is only rethrown
    * unchecked.
    */
   private String urlEncode(String s) {
      try {
         return URLEncoder.encode(s, "UTF-8");
      } catch (UnsupportedEncodingException e) {
         throw new IllegalArgumentException(e);
      }
   }

   @Override
   public QueryResponse getDocument(final URI docId, final QName[] properties)
      throws ClientException
   {
      return new RetryAction<QueryResponse>(_client) {
         @Override
         public QueryResponse doAction() throws ClientException {
            return getDocumentImpl(docId, properties);
         }
         
         @Override
         public void resetState() {
         }
      }.execute();
   }

   /**
    * Builds the URI as base + "/query/N2R?" + docId, with docId's string form appended unencoded
    * as the query part.
    */
   private QueryResponse getDocumentImpl(URI docId, QName[] properties)
      throws ClientException
   {
      HttpGet method = new HttpGet(_client.getSecureBaseUri()
                                   + "/query/"
                                   + "N2R?"
                                   + docId);
      String propString = "";
      // Properties are joined by their QName string forms, so {ns}a and b give "{ns}a,b"; null or
      // empty sends no X-Vmomi-Prop header, and propString stays "" for the log line.
      if (properties != null && properties.length != 0) {
         propString = StringUtils.join(properties, ',');
         method.addHeader("X-Vmomi-Prop", propString);
      }

      if (_log.isDebugEnabled()) {
         _log.debug(
            "Dispatching N2R getDocument:\n docId:" + docId +
            "\n properties:" + propString
         );
      }

      // The full response is needed, not just the entity, because the metadata is read from its
      // headers.
      HttpResponse resp = HttpUtil.executeWithResponseAndHeaders(_client, method);
      HttpEntity entity = resp.getEntity();

      // A response without a body is reported as a ClientException instead of producing a
      // QueryResponseImpl that has no stream.
      if (entity == null) {
         throw new ClientException("request entity was null; unable to fetch response" +
               " from server.");
      }
      return new QueryResponseImpl(entity, getQueryResponseMetadata(resp));
   }

   /**
    * Collects headers named X-QueryService-Metadata-* with the prefix removed, so
    * "X-QueryService-Metadata-Count: 5" becomes Count=5. The name match is case-sensitive, a
    * repeated name keeps the last value, and with no match the result is null, not an empty map.
    */
   private Map<String, String> getQueryResponseMetadata(HttpResponse resp) {
      Map<String, String> result = null;
      for (Header h : resp.getAllHeaders()) {
         String name = h.getName();
         if (name.startsWith("X-QueryService-Metadata-")) {
            if (result == null) {
               result = new HashMap<String, String>();
            }
            result.put(
                  name.replace("X-QueryService-Metadata-", ""),
                  h.getValue()
            );
         }
      }
      return result;
   }

   /**
    * Retrying wrapper for the unfiltered feed; the public two-argument overload calls it with
    * includeContent false, and the first getProviderContentFeed passes its flag through.
    */
   private QueryResponse getProviderAtomFeed(final String providerUuid,
                                             final long generation,
                                             final boolean includeContent) throws ClientException {
      return new RetryAction<QueryResponse>(_client) {
         
         @Override
         public QueryResponse doAction() throws ClientException {
            return getProviderAtomFeedImpl(providerUuid, generation, includeContent);
         }
         
         @Override
         public void resetState() {
         }
      }.execute();
   }

   @Override
   public QueryResponse getProviderAtomFeed(String providerUuid, long generation)
      throws ClientException
   {
      return getProviderAtomFeed(providerUuid, generation, false);
   }

   /**
    * With a null providerUuid no providerid parameter is added, so the request goes to the bare
    * feed context. The generation is always sent, so the server can limit the reply to changes
    * after it.
    */
   private QueryResponse getProviderAtomFeedImpl(String providerUuid,
                                                long generation,
                                                boolean includeContent) throws ClientException {
      if (providerUuid == null && _log.isDebugEnabled()) {
         _log.debug("ProviderUuid not set - execution will return the service document.");
      }
      if (_log.isDebugEnabled()) {
         _log.debug(
            "Dispatching feed request:\n providerUuid:" + providerUuid +
               "\n generation:" + generation
         );
      }

      String context = _client.getSecureBaseUri() + _atomFeedContext;
      if (providerUuid != null) {
         try {
            // The uuid is URL-encoded, so characters such as '&' or '=' cannot break the query
            // string.
            context = context + 
                  String.format("?providerid=%1$s",
                                URLEncoder.encode(providerUuid, "UTF-8"));
         }
         catch(UnsupportedEncodingException e) {
            // All java implementations need to support UTF-8
            throw new IllegalStateException(e);
         }
      }

      HttpGet method = new HttpGet(context);
      // Sent as a decimal string; for example, generation 42 becomes "42".
      method.setHeader(
            "X-Vmomi-If-Modified-Since-Generation",
            Long.toString(generation)
      );
      // Only the includeContent path reads response headers, so only those responses carry
      // metadata; the other path yields null metadata.
      if(includeContent) {
         method.setHeader("X-Notification-Include-Content", "true");
         HttpResponse resp = HttpUtil.executeWithResponseAndHeaders(_client, method);
         HttpEntity entity = resp.getEntity();
         return new QueryResponseImpl(entity, getQueryResponseMetadata(resp));
      }
      else {
         return new QueryResponseImpl(HttpUtil.executeWithResponse(_client, method));
      }
   }

   /**
    * Falls back to the unfiltered request when all three specs are null or empty, so those cases
    * send no filter headers and build the same request as the plain overload.
    */
   private QueryResponse getProviderAtomFeedImpl(String providerUuid,
         ObjectFilterSpec objSpec, PropertyFilterSpec propertySpec, ValueFilterSpec valueFilterSpec,
         long generation, boolean includeContent) throws ClientException {

      if (( (objSpec == null) || (objSpec.getObjectFilter().size() == 0) )
             && (propertySpec == null || propertySpec.getPropertyFilter().size() == 0)
             && (valueFilterSpec == null || valueFilterSpec.getValueFilter().size() == 0)) {
         return getProviderAtomFeedImpl(providerUuid, generation, includeContent);
      }
      
      if (providerUuid == null && _log.isDebugEnabled()) {
         _log.debug("ProviderUuid not set - execution will return the service document.");
      }
      if (_log.isDebugEnabled()) {
         _log.debug(
            "Dispatching feed request:\n providerUuid:" + providerUuid +
               "\n generation:" + generation
         );
      }

      String context = _client.getSecureBaseUri() + _atomFeedContext;
      if (providerUuid != null) {
         try {
            context = context + 
                  String.format("?providerid=%1$s",
                                URLEncoder.encode(providerUuid, "UTF-8"));
         }
         catch(UnsupportedEncodingException e) {
            // All java implementations need to support UTF-8
            throw new IllegalStateException(e);
         }
      }

      HttpGet method = new HttpGet(context);
      method.setHeader(
            "X-Vmomi-If-Modified-Since-Generation",
            Long.toString(generation)
      );

      // Sent whenever objSpec is non-null: the object filter entries are joined with commas into
      // one header.
      if (objSpec != null) {
         method.setHeader("X-QueryService-Query-Object-Filter",
               StringUtils.join(objSpec.getObjectFilter(), ','));
      }
      if (propertySpec != null) {
         List<BasicHeader> propertySpecHeaders = 
               serializeHeadersFromPropertyFilter(propertySpec);
         // addHeader keeps every generated header, so several property-filter headers with the
         // same name can all be sent.
         for (BasicHeader header : propertySpecHeaders) {
            method.addHeader(header);
         }
      }
      // One value-filter header is added per ValueSelector, in list order.
      if (valueFilterSpec != null) {
         List<BasicHeader> valueSpecHeaders =
               serializeHeadersFromValueFilter(valueFilterSpec);
         for (BasicHeader header : valueSpecHeaders) {
            method.addHeader(header);
         }
      }
      if (includeContent) {
         method.setHeader("X-Notification-Include-Content", "true");
         HttpResponse resp = HttpUtil.executeWithResponseAndHeaders(_client, method);
         HttpEntity entity = resp.getEntity();
         return new QueryResponseImpl(entity, getQueryResponseMetadata(resp));
      }
      else {
         return new QueryResponseImpl(HttpUtil.executeWithResponse(_client, method));
      }
   }

   /**
    * A null spec, or one whose object ids and change types are both null or empty, falls back to
    * the unfiltered request.
    */
   private QueryResponse getProviderAtomFeedImpl(String providerUuid, QueryFilterSpec filterSpec,
         long generation, boolean includeContent) throws ClientException {

      if (filterSpec == null) {
         return getProviderAtomFeedImpl(providerUuid, generation, includeContent);
      }

      URI[] objectIds = filterSpec.getObjectIds();
      AtomFeedEntry.ChangeType[] changeTypes = filterSpec.getChangeTypes();
      if ((objectIds == null || objectIds.length == 0)
            && (changeTypes == null || changeTypes.length == 0)) {
         return getProviderAtomFeedImpl(providerUuid, generation, includeContent);
      }

      if (providerUuid == null && _log.isDebugEnabled()) {
         _log.debug("ProviderUuid not set - execution will return the service document.");
      }
      if (_log.isDebugEnabled()) {
         _log.debug(
            "Dispatching feed request:\n providerUuid:" + providerUuid +
               "\n generation:" + generation
         );
      }

      String context = _client.getSecureBaseUri() + _atomFeedContext;
      if (providerUuid != null) {
         try {
            context = context + 
                  String.format("?providerid=%1$s",
                                URLEncoder.encode(providerUuid, "UTF-8"));
         }
         catch(UnsupportedEncodingException e) {
            // All java implementations need to support UTF-8
            throw new IllegalStateException(e);
         }
      }

      HttpGet method = new HttpGet(context);
      method.setHeader(
            "X-Vmomi-If-Modified-Since-Generation",
            Long.toString(generation)
      );

      // All change types share one header, joined with commas using each value's string form.
      if(changeTypes != null && changeTypes.length > 0) {
         method.setHeader("X-QueryService-Query-Change-Type-Filter",
               StringUtils.join(changeTypes, ','));
      }
      
      // Object ids can span several headers, four ids to each header; see
      // serializeHeadersFromObjectIds.
      if (objectIds != null && objectIds.length > 0) {
         List<BasicHeader> objectIdHeaders =
               serializeHeadersFromObjectIds(objectIds);
         for (BasicHeader header : objectIdHeaders) {
            method.addHeader(header);
         }
      }
      
      if (includeContent) {
         method.setHeader("X-Notification-Include-Content", "true");
         HttpResponse resp = HttpUtil.executeWithResponseAndHeaders(_client, method);
         HttpEntity entity = resp.getEntity();
         return new QueryResponseImpl(entity, getQueryResponseMetadata(resp));
      }
      else {
         return new QueryResponseImpl(HttpUtil.executeWithResponse(_client, method));
      }
   }


   /**
    * Emits one header per type name, with the type first and its properties after it; {ns}VM with
    * [name, power] gives "{ns}VM,name,power". A null property list gives the type alone. A null or
    * empty spec returns null.
    */
   private List<BasicHeader> serializeHeadersFromPropertyFilter(PropertyFilterSpec spec) {

      if (spec == null || spec.getPropertyFilter().size() == 0) {
         return null;
      }
      List<BasicHeader> headerList = new ArrayList<BasicHeader>();
      Map<QName, List<QName>> propertyFilter = spec.getPropertyFilter();

      Set<QName> typeNames = propertyFilter.keySet();

      for (QName typeName : typeNames) {
         List<QName> propertyList = propertyFilter.get(typeName);
         if (propertyList == null) {
            propertyList = new ArrayList<QName>();
         }
         // Copies before inserting at index 0, so the list owned by the spec is never modified.
         propertyList = new ArrayList<QName>(propertyList);
         propertyList.add(0, typeName);
         String propertyFilterString = StringUtils.join(propertyList, ',');
         BasicHeader header = 
               new BasicHeader("X-QueryService-Query-Property-Filter",
                                propertyFilterString);
         if (_log.isDebugEnabled()) {
            _log.debug("Property Filter header" + header.toString());
         }
         headerList.add(header);
      }
      return headerList;
   }

   /**
    * Emits one header per selector as type,property,attribute,values..., so the values always
    * begin at the fourth field. For type T, property p, no attribute and values [a,b], the header
    * is "T,p,DummyAttr,a,b". A null or empty spec returns null.
    */
   private List<BasicHeader> serializeHeadersFromValueFilter(ValueFilterSpec spec) {

      if (spec == null || spec.getValueFilter().size() == 0) {
         return null;
      }
      List<BasicHeader> headerList = new ArrayList<BasicHeader>();
      List<ValueSelector> valueFilter = spec.getValueFilter();

      for (ValueSelector valueSelector : valueFilter) {
         QName typeName = valueSelector.getObjectType();
         QName attributeName = valueSelector.getAttributeName();
         QName propertyName = valueSelector.getPropertyName();
         String[] values = valueSelector.getValues();

         List<String> valueList = new ArrayList<String>();
         valueList.addAll(Arrays.asList(values));
         String valueFilterString;
         BasicHeader header;
         // With no attribute name, the literal "DummyAttr" fills the third field so the fields
         // keep their positions.
         if (attributeName == null) {
            valueList.add(0, typeName.toString());
            valueList.add(1, propertyName.toString());
            valueList.add(2, "DummyAttr");
            valueFilterString = StringUtils.join(valueList, ',');
            header = new BasicHeader("X-QueryService-Query-Value-Filter",
                                     valueFilterString);
         }
         else {
            valueList.add(0, typeName.toString());
            valueList.add(1, propertyName.toString());
            valueList.add(2, attributeName.toString());
            valueFilterString = StringUtils.join(valueList, ',');
            header = new BasicHeader("X-QueryService-Query-Value-Filter",
                                     valueFilterString);
         }
         if (_log.isDebugEnabled()) {
            _log.debug("Value Filter header" + header.toString());
         }
         headerList.add(header);
      }
      return headerList;
   }

   /**
    * Packs up to four ids per header, comma-separated, using toASCIIString so non-ASCII characters
    * arrive percent-encoded. Ten ids give headers of 4, 4 and 2 ids, and null or empty input
    * returns null.
    */
   private List<BasicHeader> serializeHeadersFromObjectIds(URI[] objectIds) {

      if (objectIds == null || objectIds.length == 0) {
         return null;
      }
      int idsPerHeader = 4;

      List<BasicHeader> headerList = new ArrayList<BasicHeader>();
      String ids = "";
      for (int i = 0; i < objectIds.length; i++) {
         ids = ids + objectIds[i].toASCIIString();

         // Closes a header after every fourth id or at the last id; otherwise a comma separates
         // the next id. For three ids, only i=2 closes, giving "a,b,c".
         if ((i + 1) % idsPerHeader == 0 || i + 1 == objectIds.length) {
            BasicHeader header = 
                  new BasicHeader("X-QueryService-Query-Object-Id-Filter", ids);
            if (_log.isDebugEnabled()) {
               _log.debug("Object Id Filter header: " + header.toString());
            }
            headerList.add(header);
            // Reset so the next header starts empty instead of carrying over the previous chunk.
            ids = "";
         }
         else {
            ids = ids + ",";
         }
      }
      return headerList;
   }

   @Override
   public QueryResponse getStatus() throws ClientException {
      // The status request has no arguments, so every attempt issues the same GET.
      return new RetryAction<QueryResponse>(_client) {
         
         @Override
         public QueryResponse doAction() throws ClientException {
            return getStatusImpl();
         }
         
         @Override
         public void resetState() {
         }
      }.execute();
   }

   private QueryResponse getStatusImpl() throws ClientException {
      String context = _client.getSecureBaseUri() + _statusContext;
      HttpGet method = new HttpGet(context);
      return new QueryResponseImpl(HttpUtil.executeWithResponse(_client, method));
   }

   /**
    * Every method returns immediately: registration and lifecycle calls do nothing, isClosed
    * always reports true and getStreams returns null.
    */
   public class QueryResponseMonitor {
      public void registerQueryResponse(QueryResponseImpl resp) {
         return;
      }

      public void unregisterQueryResponse(QueryResponseImpl resp) {
         return;
      }

      public void init() {
         return;
      }

      public void close() {
         return;
      }
      
      public boolean isClosed() {
         return true;
      }
      
      public ConcurrentHashMap<Integer, WeakReference<QueryResponseImpl>> getStreams() {
         return null;
      }
   }

   /**
    * Holds the response entity and optional header metadata, and exposes the body through a stream
    * that marks the response as read and releases the entity on close.
    */
   public static class QueryResponseImpl implements QueryResponse {
      /**
       * Static and atomic, so ids are unique across all responses and threads, starting at 1.
       */
      private static AtomicInteger _cnt = new AtomicInteger(1);

      private HttpEntity _entity = null;
      private Map<String, String> _metadata = null;
      private long _createdTime;
      private int _id;
      /**
       * Set by the read methods of EntityStream and reported by toString; skip, mark and reset do
       * not set it.
       */
      private boolean _wasRead = false;
      /**
       * Captured at construction so that toString can show where a response was created.
       */
      private StackTraceElement[] _creationStackTrace;

      private QueryResponseImpl(HttpEntity entity, Map<String, String> metadata)
         throws ClientException
      {
         _id = _cnt.getAndIncrement();
         _entity = entity;
         _metadata = metadata;
         _createdTime = System.currentTimeMillis();
         _creationStackTrace = Thread.currentThread().getStackTrace();
      }

      private QueryResponseImpl(HttpEntity entity) throws ClientException {
         this(entity, null);
      }

      /**
       * Runs from EntityStream.close in its finally block, so it runs even when closing the stream
       * or consuming the content throws.
       */
      private void cleanup() {
      }

      /**
       * Produces a line such as "7 open for 120(ms) + (was read from:) true", followed by one line
       * per creation stack frame.
       */
      @Override
      public String toString() {
         StringBuilder sb = new StringBuilder();
         sb.append(_id)
         .append(" open for ")
         .append(System.currentTimeMillis() - _createdTime)
         .append("(ms) + (was read from:) ")
         .append(_wasRead)
         .append("\n  Creation stacktrace:");

         for (StackTraceElement ste : _creationStackTrace) {
            sb.append("\n")
            .append(ste);
         }

         return sb.toString();
      }

      @Override
      public InputStream getResponseStream() throws ClientException {
         try {
            return new AutoCloseInputStream(new EntityStream(_entity));
         }
         catch (IOException e) {
            throw new ClientException(e);
         }
      }

      @Override
      public Map<String, String> getMetadata() {
         return _metadata;
      }

      /**
       * Delegates to the entity's content stream, recording reads in the outer _wasRead and
       * releasing the entity on close.
       */
      private class EntityStream extends InputStream {
         private HttpEntity _entity = null;
         private InputStream _stream = null;

         public EntityStream(HttpEntity entity) throws IOException {
            _entity = entity;
            _stream = entity.getContent();
         }

         @Override
         public int available() throws IOException {
            return _stream.available();
         }

         @Override
         public void close() throws IOException {
            // The stream is closed first and then consumeContent is called, so the entity is
            // released even when the caller stopped reading early.
            try {
               _stream.close();
               _entity.consumeContent();
            }
            finally {
               cleanup();
            }
         }

         @Override
         public void mark(int readlimit) {
            _stream.mark(readlimit);
         }

         @Override
         public boolean markSupported() {
            return _stream.markSupported();
         }

         /**
          * Sets the flag before delegating, so a read that throws still counts as read.
          */
         @Override
         public int read() throws IOException {
            _wasRead = true;
            return _stream.read();
         }

         @Override
         public int read(byte[] b, int off, int len) throws IOException {
            _wasRead = true;
            return _stream.read(b, off, len);
         }

         @Override
         public void reset() throws IOException {
            _stream.reset();
         }

         @Override
         public long skip(long n) throws IOException {
            return _stream.skip(n);
         }
      }
   }

   /**
    * Has no body, so calling it releases nothing.
    */
   void close(){
   }

   /**
    * Only the HTTP request is retried; a parse failure from the unmarshaller is wrapped in a
    * ClientException at once and not retried.
    */
   @Override
   public PullAtomFeed getProviderFeed(String providerUuid, long generation)
      throws ClientException
   {
      InputStream stream = getProviderAtomFeed(providerUuid, generation).
         getResponseStream();
      try {
         // Entries are resolved against the plain base URI, not the secure one used for requests.
         return _unmarshaller.unmarshalPullFeed(stream, _client.getBaseUri());
      }
      catch (XMLStreamException e) {
         throw new ClientException(e);
      }
      finally {
         try {
            stream.close();
         }
         catch (IOException e) {
            if (_log.isTraceEnabled()) {
               _log.trace("Error closing stream: " + e.toString());
            }
         }
      }
   }

   @Override
   public PullAtomFeed getProviderFeed(final String providerUuid, final ObjectFilterSpec objSpec, final long generation)
      throws ClientException
         {
      // The retry covers only fetching the response, with the object filter alone and no content;
      // parsing below runs once.
      QueryResponse response = new RetryAction<QueryResponse>(_client) {

         @Override
         public QueryResponse doAction() throws ClientException {
            return getProviderAtomFeedImpl(providerUuid, objSpec, null, null, generation, false);
         }

         @Override
         public void resetState() {
         }
      }.execute();
      InputStream stream = response.getResponseStream();
      try {
         return _unmarshaller.unmarshalPullFeed(stream, _client.getBaseUri());
      }
      catch (XMLStreamException e) {
         throw new ClientException(e);
      }
      finally {
         // Close failures are dropped without logging, unlike in the unfiltered overload.
         try {
            stream.close();
         }
         catch (IOException e) { }
      }
   }

   @Override
   public PullAtomFeed getProviderFeed(final String providerUuid, final PropertyFilterSpec propertySpec, final long generation)
      throws ClientException
         {
      // Same flow as the object-filter overload, but only the property filter is passed on.
      QueryResponse response = new RetryAction<QueryResponse>(_client) {

         @Override
         public QueryResponse doAction() throws ClientException {
            return getProviderAtomFeedImpl(providerUuid, null, propertySpec, null, generation, false);
         }

         @Override
         public void resetState() {
         }
      }.execute();
      InputStream stream = response.getResponseStream();
      try {
         return _unmarshaller.unmarshalPullFeed(stream, _client.getBaseUri());
      }
      catch (XMLStreamException e) {
         throw new ClientException(e);
      }
      finally {
         try {
            stream.close();
         }
         catch (IOException e) { }
      }
   }

   @Override
   public PullAtomFeed getProviderFeed(final String providerUuid, final QueryFilterSpec filterSpec, final long generation)
      throws ClientException
         {
      // A null or empty QueryFilterSpec makes the Impl method send the unfiltered request.
      QueryResponse response = new RetryAction<QueryResponse>(_client) {
         
         @Override
         public QueryResponse doAction() throws ClientException {
            return getProviderAtomFeedImpl(providerUuid, filterSpec, generation, false);
         }
         
         @Override
         public void resetState() {
         }
      }.execute();
      InputStream stream = response.getResponseStream();
      try {
         return _unmarshaller.unmarshalPullFeed(stream, _client.getBaseUri());
      }
      catch (XMLStreamException e) {
         throw new ClientException(e);
      }
      finally {
         try {
            stream.close();
         }
         catch (IOException e)  { }
      }
   }

   /**
    * The private retrying getProviderAtomFeed forwards includeContent; when it is true the
    * response carries the X-QueryService-Metadata headers.
    */
   @Override
  public ContentAtomFeed getProviderContentFeed(String providerUuid,
                                                 long generation,
                                                 boolean includeContent)
      throws ClientException
   {
      QueryResponse response = getProviderAtomFeed(providerUuid,
                                                   generation,
                                                   includeContent);
      InputStream stream = response.getResponseStream();
      try {
          // Content feeds are parsed with unmarshalContentFeed, unlike the pull feeds above; the
          // stream is closed in the finally block either way.
          return _unmarshaller.unmarshalContentFeed(stream, _client.getBaseUri());
      }
      catch (XMLStreamException e) {
         throw new ClientException(e);
      }
      finally {
         try {
            stream.close();
         }
         catch (IOException e) {
            if (_log.isTraceEnabled()) {
               _log.trace("Error closing stream: " + e.toString());
            }
         }
      }
   }

   @Override
   public ContentAtomFeed getProviderContentFeed(final String providerUuid,
                                                 final ObjectFilterSpec objSpec,
                                                 final long generation, final boolean includeContent)
         throws ClientException {
      // Only the object filter and the includeContent flag reach the Impl method; the other two
      // specs are null.
      QueryResponse response = new RetryAction<QueryResponse>(_client) {
         
         @Override
         public QueryResponse doAction() throws ClientException {
            return getProviderAtomFeedImpl(providerUuid, objSpec, null, null, generation, includeContent);
         }
         
         @Override
         public void resetState() {
         }
      }.execute();
      InputStream stream = response.getResponseStream();
      try {
         return _unmarshaller.unmarshalContentFeed(stream, _client.getBaseUri());
      }
      catch (XMLStreamException e) {
         throw new ClientException(e);
      }
      finally {
         try {
            stream.close();
         }
         catch (IOException e) { }
      }
   }

   @Override
   public ContentAtomFeed getProviderContentFeed(final String providerUuid,
                                                 final PropertyFilterSpec propertySpec,
                                                 final long generation, final boolean includeContent)
         throws ClientException {
       // Only the property filter is passed, so an empty one falls back to the unfiltered request.
       QueryResponse response = new RetryAction<QueryResponse>(_client) {
          
          @Override
          public QueryResponse doAction() throws ClientException {
             return getProviderAtomFeedImpl(providerUuid, null, propertySpec, null, generation, includeContent);
          }
          
          @Override
          public void resetState() {
          }
       }.execute();
      InputStream stream = response.getResponseStream();
      try {
         return _unmarshaller.unmarshalContentFeed(stream, _client.getBaseUri());
      }
      catch (XMLStreamException e) {
         throw new ClientException(e);
      }
      finally {
         try {
            stream.close();
         }
         catch (IOException e) { }
      }
   }

   @Override
   public ContentAtomFeed getProviderContentFeed(final String providerUuid,
                                                 final QueryFilterSpec filterSpec,
                                                 final long generation, final boolean includeContent)
         throws ClientException {
      // The QueryFilterSpec overload can split object ids across several headers before sending.
      QueryResponse response = new RetryAction<QueryResponse>(_client) {
         
         @Override
         public QueryResponse doAction() throws ClientException {
            return getProviderAtomFeedImpl(providerUuid, filterSpec, generation, includeContent);
         }
         
         @Override
         public void resetState() {
         }
      }.execute();
      InputStream stream = response.getResponseStream();
      try {
         return _unmarshaller.unmarshalContentFeed(stream, _client.getBaseUri());
      }
      catch (XMLStreamException e) {
         throw new ClientException(e);
      }
      finally {
         try {
            stream.close();
         }
         catch (IOException e) { }
      }
   }

   @Override
   public ContentAtomFeed getProviderContentFeed(final String providerUuid,
                                                 final ValueFilterSpec valueFilterSpec,
                                                 final long generation, final boolean includeContent)
         throws ClientException {
       // Only the value filter is passed; each ValueSelector in it becomes its own header.
       QueryResponse response = new RetryAction<QueryResponse>(_client) {
          
          @Override
          public QueryResponse doAction() throws ClientException {
             return getProviderAtomFeedImpl(providerUuid, null, null, valueFilterSpec, generation, includeContent);
          }
          
          @Override
          public void resetState() {
          }
       }.execute();
      InputStream stream = response.getResponseStream();
      try {
         return _unmarshaller.unmarshalContentFeed(stream, _client.getBaseUri());
      } catch (XMLStreamException e) {
         throw new ClientException(e);
      } finally {
         try {
            stream.close();
         } catch (IOException e) { }
      }
   }
   
   /**
    * Answered entirely by the unmarshaller, with no request to the server.
    */
   @Override
   public Map<String, String> getMetadata(URI uri) {
      return _unmarshaller.getContentFeedMetadata(uri);
   }
}
