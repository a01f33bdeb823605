package com.vmware.cis.services.cm.service.util;

import java.io.IOException;
import java.net.Socket;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.commons.lang.NotImplementedException;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.params.HttpParams;

/**
 * <p/>
 * SSLSocketFactory that enforces a restricted set of
 * accepted / available Cipher Suites for a given HTTPS Session.
 * <p/>
 * This class will *prepare* any new TLS connection by retaining given
 * Socket state, but substituting Cipher Suites available as an intersection of
 * the supported set in the SSL-Engine and this locally accepted list.
 */
public class RestrictedCipherSslSocketFactory extends SSLSocketFactory {


    /**
     * Approved Cipher List
     */
    private static final String APPROVED_CIPHER_SUITES[] = new String[]{

            "TLS_DHE_DSS_WITH_AES_256_CBC_SHA",
            "TLS_DHE_DSS_WITH_AES_128_CBC_SHA",
            "TLS_DHE_DSS_WITH_3DES_EDE_CBC_SHA",

            "TLS_DHE_RSA_WITH_AES_256_CBC_SHA",
            "TLS_DHE_RSA_WITH_AES_128_CBC_SHA",
            "TLS_DHE_RSA_WITH_3DES_EDE_CBC_SHA",

            "TLS_RSA_WITH_AES_256_CBC_SHA",
            "TLS_RSA_WITH_AES_128_CBC_SHA",
            "TLS_RSA_WITH_3DES_EDE_CBC_SHA",

            "TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA",
            "TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA",
            "TLS_ECDHE_ECDSA_WITH_3DES_EDE_CBC_SHA",

            "TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA",
            "TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA",
            "TLS_ECDHE_RSA_WITH_3DES_EDE_CBC_SHA",

            "TLS_ECDH_ECDSA_WITH_AES_256_CBC_SHA",
            "TLS_ECDH_ECDSA_WITH_AES_128_CBC_SHA",
            "TLS_ECDH_ECDSA_WITH_3DES_EDE_CBC_SHA",

            "TLS_ECDH_RSA_WITH_AES_256_CBC_SHA",
            "TLS_ECDH_RSA_WITH_AES_128_CBC_SHA",
            "TLS_ECDH_RSA_WITH_3DES_EDE_CBC_SHA",

            "SSL_RSA_WITH_3DES_EDE_CBC_SHA",
            "SSL_DHE_RSA_WITH_3DES_EDE_CBC_SHA",
            "SSL_DHE_DSS_WITH_3DES_EDE_CBC_SHA"

    };



    private static final Log _log = LogFactory.getLog(RestrictedCipherSslSocketFactory.class);


    /**
     * Create SslSocketFactory
     */
    public RestrictedCipherSslSocketFactory(SSLContext sslContext) {
        // The context supplies the key and trust managers used for every socket this factory
        // creates.
        super(sslContext);
    }

    /**
     * Not supported
     */
    public Socket createLayeredSocket(Socket socket,
                                      String host,
                                      int port,
                                      boolean autoClose) throws IOException {

        // Layered sockets over an existing connection are not offered. Callers needing one get
        // NotImplementedException instead of an unrestricted socket.
        throw new NotImplementedException();

    }

    /**
     * Override created socket to restrict Cipher Suites
     */
    @Override
    public Socket createSocket(HttpParams params) throws IOException {

        // The cast holds because the superclass creates the socket from the SSL context.
        SSLSocket newSocket = (SSLSocket) super.createSocket(params);
        // replace the engine's default Cipher Suites
        prepareSocket(newSocket);
        return newSocket;
    }

    /**
     * Prepare given Socket instance by overriding Cipher Suites from an intersection of those
     * supported by the SSL Engine and those allowed by static approved list at this
     * level of code.
     *
     * @param sslSocket Socket to prepare
     */
    protected void prepareSocket(SSLSocket sslSocket) {

        // Approved suites that the provider does not support are dropped without notice. Supported
        // suites that are not in the approved list are never enabled.
        String[] permittedCipherSuites = Utils.intersectionOf(sslSocket.getSupportedCipherSuites(),
                                                              APPROVED_CIPHER_SUITES);

        // This is only logged; the socket is still configured with the result and returned.
        if (permittedCipherSuites.length == 0) {
            _log.error("restrict: No available cipher suites");
        }

        // Replaces the provider's default enabled suites entirely instead of narrowing them.
        sslSocket.setEnabledCipherSuites(permittedCipherSuites);
    }

}
