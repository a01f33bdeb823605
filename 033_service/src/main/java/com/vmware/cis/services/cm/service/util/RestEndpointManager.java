/*
 * Sends XML requests over HTTPS to remote endpoints, signing each one with SSO-style headers and a
 * SAML bearer token, then parses the XML reply. The constructor creates a trust manager and hands
 * that same instance to a pooled HTTP client built from the CM keystore and deployment properties,
 * then creates a token cache from the security agent's SSO certificate and key. sendMessage adds
 * the target endpoint's SSL trust to that shared trust manager, marshals the request, computes and
 * sets the auth headers, posts it, and unmarshals a 200 response. Token, signing, transport and
 * XML failures are logged and rethrown as EndpointInvocationException. findScaEndpoint resolves a
 * service's host through the site store and picks that host's first endpoint of a given type.
 */
package com.vmware.cis.services.cm.service.util;

import com.vmware.cis.services.cm.service.SecurityAgent;
import com.vmware.cis.services.cm.service.SiteStore;
import com.vmware.cis.services.cm.service.exception.EndpointInvocationException;
import com.vmware.cis.services.common.sso.SelfRefreshingSamlTokenCache;
import com.vmware.cis.services.common.sso.SsoOverRestHelper;
import com.vmware.cis.services.common.sso.SsoOverRestRequest;
import com.vmware.cis.services.common.util.JaxbUtil;
import com.vmware.vim.binding.cis.cm.ServiceEndPoint;
import com.vmware.vim.binding.cis.cm.ServiceEndPointType;
import com.vmware.vim.binding.cis.cm.ServiceInfo;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.URI;
import java.nio.charset.Charset;
import java.rmi.ConnectIOException;
import java.util.Map;
import java.util.Properties;

import javax.xml.bind.JAXBException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.xml.sax.SAXException;

/**
 * Manages communications with a remote rest endpoint;
 * SSL, SSO-style Authentication;
 *
 * <p/>
 * On the CM side:
 *
 * Outgoing HTTPs client SSL communication routed through an
 * Apache HttpClient connection pool; we set CM keystore.
 * The connection pool caches and reuses connections.
 * We append to the HTTPS client trust manager with trusted CAs
 * provided by the other endpoint.
 *
 *
 * Every HTTP request will be signed per SSO-style request
 * digest over HTTP headers.
 *
 * Each request carries a SAML-bearer token.  The tokens are
 * reused and refreshed by SelfRefreshingSamlTokenCache.
 */
public class RestEndpointManager {

    private static final Log _log = LogFactory.getLog(RestEndpointManager.class);

    private static final Charset UTF8 = Charset.forName("utf-8");

    /**
     * Deployment property keys read by makeHttpParams; both timeouts are given in seconds, and the
     * two limits are connection counts.
     */
    private static final String PROPERTY_CONNECTIONTIMEOUT = "cm.sca.connectiontimeout";
    private static final String PROPERTY_SOCKETTIMEOUT = "cm.sca.sockettimeout";
    private static final String PROPERTY_MAXTOTALCONNECTION = "cm.sca.maxtotalconnection";
    private static final String PROPERTY_MAXPERROUTECONNECTION = "cm.sca.maxperrouteconnection";

    /**
     * Fallbacks passed to getNonNegativeIntegerParam for the matching properties; for example, 60
     * becomes a 60000 ms connect timeout.
     */
    private static final int DEFAULT_CONNECTIONTIMEOUT = 60;
    private static final int DEFAULT_SOCKETTIMEOUT = 30;
    private static final int DEFAULT_MAXTOTALCONNECTION = 200;
    private static final int DEFAULT_MAXPERROUTECONNECTION = 2;

    /**
     * Chunk size passed to SsoOverRestHelper.calcAuthHeader when it builds the signed headers.
     */
    private static final int HEADER_CHUNK_SIZE = 1024;

    /**
     * Reused for every request so that tokens are refreshed by the cache rather than fetched per
     * call.
     */
    private final SelfRefreshingSamlTokenCache _samlTokenCache;
    /**
     * The same instance is given to the HTTP client's scheme registry and extended in sendMessage
     * with each endpoint's trust.
     */
    private final CmTrustManager _trustManager;
    private final SecurityAgent _securityAgent;
    private final HttpClient _httpClient;
    private final SiteStore _siteStore;

    /**
     * Create RestEndpointManager
     *
     * @param siteStore
     * @throws Exception
     */
    public RestEndpointManager(SiteStore siteStore, SecurityAgent securityAgent) throws Exception {
        _siteStore = siteStore;
        // Must exist before makeHttpClient is called, because the client's scheme registry is
        // built around it.
        _trustManager = new CmTrustManager();

        Properties props = Utils.loadDeploymentProperties();

        _securityAgent = securityAgent;
        _httpClient = makeHttpClient(props, _securityAgent, _trustManager);
        // Depends on _securityAgent being assigned first; the same private key is later used in
        // sendMessage to sign the headers.
        _samlTokenCache = new SelfRefreshingSamlTokenCache(_securityAgent.getCmSsoCertificate(),
                                                           _securityAgent.getCmSsoPrivateKey(),
                                                           _securityAgent.getSsoClientHelper());
    }

    /**
     * Send a signed request to the endpoint and unmarshal its response.
     *
     * @param ep
     * @param req
     * @param respClass
     * @param schemaFile
     * @return
     * @throws EndpointInvocationException
     */
    public <U, T> T sendMessage(ServiceEndPoint ep, U req, Class<T> respClass, final String schemaFile)
            throws EndpointInvocationException {
        // Runs before the connection is opened, so the endpoint's own SSL trust has already been
        // added when the HTTPS client connects.
        _trustManager.addTrustedCerts(ep.getUrl(), ep.getSslTrust());

        final URI epUri = ep.getUrl();
        final HttpPost post = new HttpPost(epUri);
        post.setHeader("Content-Type", "application/xml; charset=utf-8");

        ByteArrayOutputStream out = null;
        HttpResponse response = null;
        try {
            out = new ByteArrayOutputStream();
            // Written as UTF-8 to match the charset declared in the Content-Type header; the same
            // schema file is used again to parse the reply.
            JaxbUtil.marshal(new BufferedWriter(new OutputStreamWriter(out, UTF8)), req, schemaFile);

            // The body is attached before the auth headers are computed, since calcAuthHeader
            // receives the post that already carries this entity.
            ByteArrayEntity entity = new ByteArrayEntity(out.toByteArray());
            post.setEntity(entity);

            // Prep Request Header
            final Map<String, String> headerMap = SsoOverRestHelper.calcAuthHeader(
                    new SsoOverRestRequest(post),
                    _securityAgent.getCmSsoPrivateKey(),
                    _samlTokenCache.getToken(),
                    HEADER_CHUNK_SIZE);
            // setHeader replaces any existing header of the same name, so each computed header
            // appears exactly once.
            for (Map.Entry<String, String> entry : headerMap.entrySet()) {
                post.setHeader(entry.getKey(), entry.getValue());
            }

            // Execute
            response = _httpClient.execute(post);
            // Any status other than 200, including other 2xx codes, raises a ConnectIOException;
            // being an IOException, it is reported below as an execution error.
            if (response.getStatusLine().getStatusCode() != 200) {
                throw new ConnectIOException("Endpoint returned " + response.getStatusLine().getReasonPhrase());
            }
            // Parsed straight from the response stream; the finally block then consumes whatever
            // is left of the entity.
            return JaxbUtil.unmarshal(response.getEntity().getContent(), respClass, schemaFile);
        } catch (SelfRefreshingSamlTokenCache.SelfRefreshingSamlTokenCacheException e) {
            // logAndThrowRequestException always throws, so this return is never reached and only
            // satisfies the compiler.
            logAndThrowRequestException(epUri, e);
            return null;
        } catch (com.vmware.cis.common.sso.SsoOverRestHelper.SsoOverRestHelperException e) {
            logAndThrowRequestException(epUri, e);
            return null;
        } catch (IOException e) {
            // Covers connection and socket failures as well as the non-200 status thrown above.
            logAndThrowExecException(epUri, e);
            return null;
        } catch (JAXBException e) {
            logAndThrowExecException(epUri, e);
            return null;
        } catch (SAXException e) {
            logAndThrowExecException(epUri, e);
            return null;
        } finally {
            // Response is null when execute failed or was never reached; otherwise consuming the
            // entity releases the pooled connection, even after a failed unmarshal.
            if (response != null) {
                try {
                    EntityUtils.consume(response.getEntity());
                } catch (IOException e) {
                    _log.error(e.getMessage(), e);
                }
            }
        }

    }

    /**
     * Log with Error and throw exception Formulating Request
     *
     * @param epUri
     * @param e
     * @throws EndpointInvocationException
     */
    private static void logAndThrowRequestException(URI epUri, Exception e)
            throws EndpointInvocationException {
        // Used for failures before anything is sent (token retrieval or header signing).
        String errorMessage = "Error formulating request for: \"" + epUri.toASCIIString() + "\"";
        _log.error(errorMessage, e);
        throw new EndpointInvocationException(errorMessage, epUri, e);
    }

    /**
     * Log with Error and throw exception Executing Formulating Request
     *
     * @param epUri
     * @param e
     * @throws EndpointInvocationException
     */
    private static void logAndThrowExecException(URI epUri, Exception e)
            throws EndpointInvocationException {
        // Used for failures during transport or XML marshalling and parsing, so callers can tell
        // them apart by message.
        String errorMessage = "Error executing request on endpoint: \"" + epUri.toASCIIString() + "\"";
        _log.error(errorMessage, e);
        throw new EndpointInvocationException(errorMessage, epUri, e);
    }

    /**
     * Looks up the service registered under svc's host id; returns null if no such service exists
     * or it has no endpoint of epType.
     */
    public ServiceEndPoint findScaEndpoint(ServiceInfo svc, ServiceEndPointType epType)
            throws Exception {
        ServiceEndPoint ep = null;
        ServiceInfo sca = _siteStore.getService(svc.getHostId());
        if (sca != null) {
            ep = RegUtil.findFirstEndPointOfType(sca.getServiceEndPoints(), epType);
        }
        return ep;
    }


    /**
     * Build an HTTP client configured with the CM keystore and the given trust manager.
     *
     * @param secAgent
     * @param trustManager
     * @return
     * @throws HttpsClientFactory.HttpsClientFactoryException
     *          HttpsClientFactoryException
     */

    private static HttpClient makeHttpClient(Properties props,
                                             SecurityAgent secAgent,
                                             CmTrustManager trustManager) throws HttpsClientFactory.HttpsClientFactoryException {
        // Timeouts and pool limits come from the deployment properties; the keystore and trust
        // manager go into the HTTPS scheme registry.
        HttpParams params = makeHttpParams(props);
        SchemeRegistry regsitry = HttpsClientFactory.newHttpsSchemeRegistry(
                secAgent.getCmKeyStore(),
                secAgent.getCmKeyPassword(),
                trustManager);
        return HttpsClientFactory.newDefaultHttpsClient(params, regsitry);
    }

    /**
     * make Http Params.
     *
     * @return
     */
    private static HttpParams makeHttpParams(Properties props) {
        // Timeout properties are in seconds and the params expect milliseconds; with the defaults,
        // connect is 60000 ms and socket read is 30000 ms.
        HttpParams params = new BasicHttpParams();
        // convert seconds to ms
        HttpConnectionParams.setConnectionTimeout(params,
                                                  1000 * Utils.getNonNegativeIntegerParam(props,
                                                                                          PROPERTY_CONNECTIONTIMEOUT,
                                                                                          DEFAULT_CONNECTIONTIMEOUT));
        HttpConnectionParams.setSoTimeout(params,
                                          1000 * Utils.getNonNegativeIntegerParam(props,
                                                                                  PROPERTY_SOCKETTIMEOUT,
                                                                                  DEFAULT_SOCKETTIMEOUT));
        // Nagle's algorithm stays on, and stale checking tests a pooled connection before it is
        // reused.
        HttpConnectionParams.setTcpNoDelay(params, false);
        HttpConnectionParams.setStaleCheckingEnabled(params, true);

        // With the defaults, the pool holds at most 200 connections in total but only 2 per route,
        // so at most two concurrent requests reach the same endpoint.
        ConnManagerParams.setMaxTotalConnections(params,
                                                 Utils.getNonNegativeIntegerParam(props,
                                                                                  PROPERTY_MAXTOTALCONNECTION,
                                                                                  DEFAULT_MAXTOTALCONNECTION));

        ConnPerRouteBean connPerRouteBean = new ConnPerRouteBean();
        connPerRouteBean.setDefaultMaxPerRoute(Utils.getNonNegativeIntegerParam(props,
                                                                                PROPERTY_MAXPERROUTECONNECTION,
                                                                                DEFAULT_MAXPERROUTECONNECTION));
        ConnManagerParams.setMaxConnectionsPerRoute(params, connPerRouteBean);

        return params;
    }
}
