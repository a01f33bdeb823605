package com.vmware.cis.services.cm.service.util;

import com.vmware.cis.services.cm.service.SecurityAgent;
import com.vmware.cis.services.common.sso.SelfRefreshingSamlTokenCache;
import com.vmware.cis.services.common.sso.SsoOverRestHelper;
import com.vmware.cis.services.common.sso.SsoOverRestRequest;
import com.vmware.vim.sso.client.SamlToken;
import com.vmware.vim.sso.http.Request;

import java.net.URI;
import java.security.PrivateKey;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.util.InetAddressUtils;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.params.BasicHttpParams;

public class HttpClientUtil {

   private static final Log _log = LogFactory.getLog(HttpClientUtil.class);

   private static final int HEADER_CHUNK_SIZE = 1024;

   /**
    * Read and replaced only inside the synchronized getDefaultSecurityParam.
    */
   private static SecurityParam _defaultSecurityParam;

   /**
    * Keeps the private key together with the client and token cache built from it, so that a
    * change of key can be detected.
    */
   private static class SecurityParam {

      public final PrivateKey                   _privKey;
      public final HttpClient                   _httpClient;
      public final SelfRefreshingSamlTokenCache _tokenCache;

      public SecurityParam(PrivateKey privKey, HttpClient httpClient,
            SelfRefreshingSamlTokenCache tokenCache) {
         _privKey = privKey;
         _httpClient = httpClient;
         _tokenCache = tokenCache;
      }
   }

   /**
    * Initializes and caches the default security parameters; they are rebuilt
    * when the CM private key changes.
    */
   private static synchronized SecurityParam getDefaultSecurityParam() throws Exception {

      SecurityAgent sa = new SecurityAgent();
      PrivateKey privKey = sa.getCmSsoPrivateKey();

      // The key is compared by reference. The client and token cache are rebuilt whenever
      // SecurityAgent returns a different key object, even if its content is equal.
      if (_defaultSecurityParam == null || _defaultSecurityParam._privKey != privKey) {
         if (_log.isDebugEnabled()) {
            _log.debug("getDefaultSecurityParam: Initializing secure HTTP client");
         }

         HttpClient httpClient = HttpsClientFactory.newDefaultHttpsClient(new BasicHttpParams(),
               HttpsClientFactory.newHttpsSchemeRegistry(
                     sa.getCmKeyStore(), sa.getCmKeyPassword(), sa.getTrustedKeyStore()));

         SelfRefreshingSamlTokenCache tokenCache = new SelfRefreshingSamlTokenCache(sa.getCmSsoCertificate(),
               privKey, sa.getSsoClientHelper());

         _defaultSecurityParam = new SecurityParam(privKey, httpClient, tokenCache);

         if (_log.isDebugEnabled()) {
            _log.debug("getDefaultSecurityParam: Initialized secure HTTP client");
         }
      }

      return _defaultSecurityParam;
   }

   /**
    * Executes a GET or POST request using a SAML token cache.
    *
    * @param uri The request URI.
    *
    * @param body If null, this will be executed as a GET request.
    * Otherwise, this will be a POST request with body as the entity.
    *
    * @param authenticate If true, use the self refreshing SAML token cache.
    *
    * @return Returned for the user of this function to handle specific status code. Body can be read
    *         with EntityUtils.toString(response.getEntity()).
    *
    * @throws Exception Exception upon getting SAML token. Does never throw for other status codes.
    */
   public static HttpResponse executeRequest(URI uri, String body, boolean authenticate) throws Exception {

      if (_log.isTraceEnabled()) {
         _log.trace(String.format("executeRequest: Entering (%s, %b)", uri, authenticate));
      }

      // The parameters are fetched even for unauthenticated requests, because the same HTTPS
      // client serves both kinds.
      SecurityParam secParam = getDefaultSecurityParam();

      SamlToken authToken = null;
      PrivateKey privKey = null;

      if (authenticate) {
         if (_log.isDebugEnabled()) {
            _log.debug("executeRequest: Obtaining SAML token");
         }
         // The token and the key are set together or both left null, as the private overload
         // requires.
         authToken = secParam._tokenCache.getToken();
         privKey = secParam._privKey;
      }
      HttpResponse response = executeRequest(uri, body, secParam._httpClient, authToken, privKey);

      if (_log.isTraceEnabled()) {
         _log.trace("executeRequest: Leaving");
      }

      return response;
   }

   /**
    * Executes a GET or POST request.
    *
    * @param uri
    * @param body If null, this will be executed as a GET request.
    * Otherwise, this will be a POST request with body as the entity.
    * @param httpClient
    * @param authToken
    * @param privKey
    *
    * @return Returned for the user of this function to handle specific status code. Body can be read
    *         with EntityUtils.toString(response.getEntity()).
    *
    * @throws Exception Exception upon network error. Does never throw if status code is not 200.
    */
   private static HttpResponse executeRequest(URI uri, String body,
         HttpClient httpClient, SamlToken authToken, PrivateKey privKey) throws Exception {

      // The XOR is true exactly when one of the two is null and the other is not.
      if (authToken != null ^ privKey != null) {
         throw new IllegalArgumentException("Arguments authToken and privKey must be both null or not null");
      }

      final HttpUriRequest request;
      final Request.Method method;
      if (body == null)
      {
         // Execute GET request
         final HttpGet get = new HttpGet(uri);
         method = Request.Method.GET;
         request = get;
      }
      else
      {
         // Execute POST request
         final HttpPost post = new HttpPost(uri);
         post.setHeader(org.apache.http.protocol.HTTP.CONTENT_TYPE, "application/text; charset=utf-8");
         // The body is sent as UTF-8 bytes. The same string is passed to the header computation
         // below, so the auth headers cover the request body.
         post.setEntity(new ByteArrayEntity(body.getBytes("UTF-8")));
         method = Request.Method.POST;
         request = post;
      }

      // The headers depend on method, URL and body, so they are computed after the request is
      // fully built. setHeader replaces any existing header with the same name.
      if (authToken != null) {
         // Compute new headers and apply them to the request
         final Map<String, String> headerMap =
               SsoOverRestHelper.calcAuthHeader(
                     new SsoOverRestRequest(method, request.getURI().toURL(), body),
                     privKey, authToken, HEADER_CHUNK_SIZE);

         for (Map.Entry<String, String> e : headerMap.entrySet()) {
            request.setHeader(e.getKey(), e.getValue());
         }
      }

      if (_log.isDebugEnabled()) {
         _log.debug("executeRequest: Posting message to " + uri);
      }
      HttpResponse response = httpClient.execute(request);
      if (_log.isDebugEnabled()) {
         _log.debug("executeRequest: Posted message to " + uri);
      }

      //just return. user of this function will close the response.
      return response;
   }

   /**
    * Get host name in the form of an literal user can use in a url
    * @param host
    */
   public static String getHostForUrl(String host) {
      // IPv6 literals need brackets inside a URL, so "::1" becomes "[::1]". IPv4 addresses and
      // host names are returned unchanged.
      return (InetAddressUtils.isIPv6Address(host)) ? "["+host+"]" : host;
   }
}
