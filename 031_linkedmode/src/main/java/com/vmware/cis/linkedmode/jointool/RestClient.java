/*
 * Fetches a key/value properties document from a REST endpoint over HTTP or HTTPS, optionally
 * adding SSO authentication headers to each GET. The constructor picks the trust managers, either
 * from the VECS keystore or RestTrustManager, and builds one pooled HttpClient that every later
 * call reuses. setSso stores an SsoClient, and sendMessage reads its latest key and token each
 * time it sends; if setSso was never called, requests go out with no SSO headers. sendMessage logs
 * checked failures and returns null instead of throwing.
 */
package com.vmware.cis.linkedmode.jointool;

import com.vmware.cis.common.sso.SsoOverRestHelper;
import com.vmware.cis.services.common.sso.SsoOverRestRequest;
import com.vmware.cis.sso.client.SsoClient;

import java.io.IOException;
import java.net.URI;
import java.rmi.ConnectIOException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class RestClient
{
    private static Log _log = LogFactory.getLog(RestClient.class);

    private static final int DEFAULT_CONNECTIONTIMEOUT = 60;

    private static final int DEFAULT_SOCKETTIMEOUT = 30;

    private static final int DEFAULT_MAXTOTALCONNECTION = 200;

    private static final int DEFAULT_MAXPERROUTECONNECTION = 2;

    private static final int HEADER_CHUNK_SIZE = 1024;

    /**
     * Built once in the constructor and shared by all sendMessage calls, so its connection pool
     * limits apply across them.
     */
    private final HttpClient _httpClient;

    /**
     * Stays null until setSso is called; addSsoHeaders treats null as "send without SSO headers".
     */
    private SsoClient _sso;

    class RestTrustManager implements X509TrustManager
    {
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException
        {
        }

        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException
        {
        }

        public X509Certificate[] getAcceptedIssuers()
        {
            return null;
        }
    }

    /**
     * Same as RestClient(false), so the trust managers come from RestTrustManager rather than
     * VECS.
     */
    public RestClient() throws Exception
    {
        this(false);
    }

    public RestClient(boolean useVecs) throws Exception
    {
        TrustManager[] tms;
        if (useVecs)
            tms = loadVecsTrustManagers();
        else
            tms = new TrustManager[] { new RestTrustManager() };

        // Any failure while setting up trust managers or the SSL context propagates out of the
        // constructor, so no half-built client is returned.
        _httpClient = makeHttpClient(tms);
    }

    /**
     * May be called at any time; each later sendMessage picks up the new client's lastPrivateKey
     * and lastToken.
     */
    public void setSso(SsoClient sso)
    {
        _sso = sso;
    }

    private void addSsoHeaders(HttpGet get) throws IOException, SsoOverRestHelper.SsoOverRestHelperException
    {
        if (_sso == null)
            return;
        // The headers are computed from the request itself plus the SSO client's most recent
        // private key and token, with HEADER_CHUNK_SIZE passed as the chunk size, so they must be
        // added after the URI is fixed.
        Map<String, String> headerMap = com.vmware.cis.services.common.sso.SsoOverRestHelper.calcAuthHeader(
                new SsoOverRestRequest(get), _sso.lastPrivateKey(), _sso.lastToken(), HEADER_CHUNK_SIZE);
        Iterator<Entry<String, String>> iter = headerMap.entrySet().iterator();
        while (iter.hasNext()) {
            Entry<String, String> entry = iter.next();
            // setHeader replaces any earlier header of the same name rather than adding a
            // duplicate.
            get.setHeader(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Returns the parsed body, or null if SSO headers, the connection or the status check fail; a
     * body that fails to parse still returns the possibly partly filled Properties.
     */
    public Properties sendMessage(URI uri)
    {
        Properties prop = null;
        HttpGet get = new HttpGet(uri);
        HttpResponse response = null;
        try {
            addSsoHeaders(get);

            response = _httpClient.execute(get);
            // Any status other than 200, such as 404, is turned into a ConnectIOException and
            // caught below, so it is logged as a connection error and null is returned.
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                throw new ConnectIOException("Endpoint returned " + response.getStatusLine().getReasonPhrase());
            }
            try {
                prop = new Properties();
                // Properties.load expects key=value lines; a stream error here is logged but does
                // not clear prop.
                prop.load(response.getEntity().getContent());
            } catch (Exception e) {
                _log.error("Malformed response from rest endpoint", e);
            }
        } catch (ConnectIOException connException) {
            _log.error("Error connecting to endpoint " + uri.toASCIIString(), connException);
        } catch (ClientProtocolException e) {
            _log.error("Error executing request on endpoint " + uri.toASCIIString(), e);
        } catch (IOException e) {
            _log.error("Error executing request on endpoint " + uri.toASCIIString(), e);
        } catch (SsoOverRestHelper.SsoOverRestHelperException e) {
            _log.error("Error adding authentiation headers to request " + uri.toASCIIString(), e);
        } finally {
            if (response != null) {
                try {
                    // Consuming the entity releases the pooled connection; without it, repeated
                    // calls to one host could exhaust the two-per-route limit and block.
                    EntityUtils.consume(response.getEntity());
                } catch (IOException e) {
                    _log.error(e.getMessage(), e);
                }
            }
        }

        return prop;
    }

    /**
     * Make a default http client for making REST API calls
     */
    private HttpClient makeHttpClient(TrustManager[] tms) throws Exception
    {
        HttpParams params = makeHttpParams();
        return newDefaultHttpsClient(params, new SchemeRegistry(), tms);
    }

    /**
     * Creates an HTTP client that supports both HTTPS (with the given trust managers) and plain HTTP.
     */
    private HttpClient newDefaultHttpsClient(HttpParams params, SchemeRegistry schemeRegistry, TrustManager[] tms)
            throws Exception
    {
        SSLContext sslContext = SSLContext.getInstance("SSL");
        sslContext.init(null, tms, new SecureRandom());
        // The https scheme defaults to port 443 and uses the SSL context built from the chosen
        // trust managers; URIs with other ports still work because the port in the URI takes
        // precedence.
        Scheme httpsScheme = new Scheme("https", 443, new SSLSocketFactory(sslContext));
        schemeRegistry.register(httpsScheme);
        schemeRegistry.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
        // TSCC stands for Thread-safe client connection manager.
        return new DefaultHttpClient(new ThreadSafeClientConnManager(params, schemeRegistry), params);
    }

    private static HttpParams makeHttpParams()
    {
        // Timeouts are stored in seconds and converted here: 60 * 1000 = 60000 ms to connect, 30 *
        // 1000 = 30000 ms of socket inactivity.
        HttpParams params = new BasicHttpParams();

        // Set connection timeout in milliseconds
        HttpConnectionParams.setConnectionTimeout(params, DEFAULT_CONNECTIONTIMEOUT * 1000);

        // Set socket timeout in milliseconds
        HttpConnectionParams.setSoTimeout(params, DEFAULT_SOCKETTIMEOUT * 1000);

        // Set tcp no delay
        HttpConnectionParams.setTcpNoDelay(params, false);

        // check for stale connection on every request
        HttpConnectionParams.setStaleCheckingEnabled(params, true);

        // set max total connections
        ConnManagerParams.setMaxTotalConnections(params, DEFAULT_MAXTOTALCONNECTION);

        // set max connection per route
        ConnPerRouteBean connPerRouteBean = new ConnPerRouteBean();
        // With at most 2 connections per route and 200 overall, a third concurrent request to the
        // same host waits for a free connection.
        connPerRouteBean.setDefaultMaxPerRoute(DEFAULT_MAXPERROUTECONNECTION);
        ConnManagerParams.setMaxConnectionsPerRoute(params, connPerRouteBean);

        return params;
    }

    /**
     * Generates trust managers from the VECS keystore.
     */
    private static TrustManager[] loadVecsTrustManagers() throws Exception
    {
        // KeyStore.getInstance throws if no installed security provider supplies the VKS type,
        // which makes RestClient(true) fail.
        KeyStore trustStore = KeyStore.getInstance("VKS");
        trustStore.load(null, null);

        TrustManagerFactory tmf =
                TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The factory builds trust managers that check server certificates against the
        // certificates in this keystore.
        tmf.init(trustStore);

        return tmf.getTrustManagers();
    }

}
