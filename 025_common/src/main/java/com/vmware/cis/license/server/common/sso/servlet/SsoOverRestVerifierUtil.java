/*
 * Verifies the holder-of-key SSO security header on an incoming servlet request against a list of
 * STS signing certificates. The token is read from a count header plus numbered part headers. The
 * request's method, path, host, port and body are rebuilt as an SsoOverRestRequest, and both go to
 * the SSO library's verifier. The StsCertManager variant retries once, with refetched
 * certificates, when the failure's cause chain contains an InvalidTokenException. Failures inside
 * verification reach the caller as SsoAuthException.
 */
package com.vmware.cis.license.server.common.sso.servlet;

import com.vmware.cis.license.server.common.sso.StsCertManager;
import com.vmware.vim.sso.client.SamlToken;
import com.vmware.vim.sso.client.exception.InvalidTokenException;
import com.vmware.vim.sso.http.AuthException;
import com.vmware.vim.sso.http.AuthVerifier;
import com.vmware.vim.sso.http.AuthVerifierFactory;

import java.security.cert.X509Certificate;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class has util methods for verifying SOAP over SSO REST requests
 */
public class SsoOverRestVerifierUtil {

    private static final Log _log = LogFactory.getLog(SsoOverRestVerifierUtil.class);

    /**
     * Caps the TokenParts count, which bounds the header array allocated and the number of header
     * lookups per request.
     */
    private static final int TOKEN_NUM_PARTS_HEADER_MAXIMUM = 1000;

    /**
     * Exception class used by the SsoOverRestVerifierUtil
     */
    public static class SsoAuthException extends Exception {
        public static final long serialVersionUID = 1L;

        public SsoAuthException() { }

        public SsoAuthException(String message) {
            super(message);
        }

        public SsoAuthException(Throwable cause) {
            super(cause);
        }

        public SsoAuthException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    private static String[] parseSecurityHeader(HttpServletRequest request)
            throws SsoAuthException {
        // A missing or non-numeric TokenParts header throws NumberFormatException, and a negative
        // count fails when the array is allocated; the caller wraps both in SsoAuthException. For
        // TokenParts 3, the parts are read from TokenPart0, TokenPart1 and TokenPart2 in that
        // order. An absent part header leaves a null entry.
        final int parts = Integer.parseInt(request.getHeader(SsoOverRestHelper.TOKEN_NUM_PARTS_HEADER));
        if (parts > TOKEN_NUM_PARTS_HEADER_MAXIMUM) {
            throw new SsoAuthException(String.format("The value of %s exceeded %d",
                    SsoOverRestHelper.TOKEN_NUM_PARTS_HEADER,
                    TOKEN_NUM_PARTS_HEADER_MAXIMUM));
        }
        String[] authHeaders = new String[parts];
        for (int i = 0; i < parts; i++) {
            authHeaders[i] = request.getHeader(SsoOverRestHelper.TOKEN_EACH_PART_HEADER + i);
        }
        return authHeaders;
    }

    /**
     * Parse and verify the given request's SSO over REST Hok security header.
     * Throws an Exception if the header verification fails.
     *
     * @param request servlet request
     * @return The SSO SAML token from the header.
     */
    public static SamlToken verifySecurityHeader(HttpServletRequest request,
                byte[] extractedPayload,
                List<X509Certificate> certificates,
                int clockToleranceSecs,
                int maxRequestAgeSecs) throws SsoAuthException {
        // Uses the given certificates as they are, with no refetch or retry.
        return verifySecurityHeaderImpl(request, extractedPayload, certificates, clockToleranceSecs, maxRequestAgeSecs);
    }

    public static SamlToken verifySecurityHeader(HttpServletRequest request,
                byte[] extractedPayload,
                StsCertManager stsCertManager,
                int clockToleranceSecs,
                int maxRequestAgeSecs) throws SsoAuthException {

        // Counts attempts. The first failure caused by InvalidTokenException refetches
        // certificates and loops with count 2. A second such failure, or any other failure, is
        // rethrown.
        int count = 1;

        while (true) {
            try {
                // Certificates are read from the manager on every pass, so the retry sees the
                // refetched set.
                return verifySecurityHeaderImpl(request, extractedPayload,
                        stsCertManager.getStsCertificates(),
                        clockToleranceSecs, maxRequestAgeSecs);
            } catch (final SsoAuthException e) {

                final Throwable ite = findCause(e, InvalidTokenException.class);
                if (ite != null) {
                    if (count <= 1) {
                        _log.warn("verifySecurityHeader: " + ite.getMessage());

                        // Invalid token: refetch the STS certificates and retry once
                        stsCertManager.refetchStsCertificates();
                        count++;
                        continue;
                    }
                }

                throw e;
            }
        }
    }

    private static SamlToken verifySecurityHeaderImpl(HttpServletRequest request,
                                        byte[] extractedPayload,
                                        List<X509Certificate> certificates,
                                        int clockToleranceSecs,
                                        int maxRequestAgeSecs) throws SsoAuthException {

        try {
            // A new verifier is built on each call from the current certificate array and the time
            // limits; nothing is kept between requests.
            final AuthVerifier verifier = AuthVerifierFactory.instance(certificates.toArray(new
                    X509Certificate[certificates.size()]), clockToleranceSecs, maxRequestAgeSecs);

            final String[] authHeaders = parseSecurityHeader(request);

            final SsoOverRestRequest reqParam = SsoOverRestHelper.createSsoOverRestRequest(request, extractedPayload);

            try {
                if (_log.isDebugEnabled()) {
                    _log.debug(String.format("Trying to verify request signature using following; host:%s, port: %d, uri:%s",
                            reqParam.hostName(), reqParam.port(), reqParam.requestURI()));
                }

                // Returns the verified SAML token. On AuthException, the host, port and path that
                // were rebuilt from the request are logged before the exception is rethrown.
                return verifier.verifyToken(reqParam, authHeaders);
            } catch (AuthException e) {
                _log.error(String.format("Failed to verify request signature using following; host:%s, port: %d, uri:%s",
                        reqParam.hostName(), reqParam.port(), reqParam.requestURI()));
                throw e;
            }
        } catch (SsoAuthException e) {
            // An SsoAuthException from header parsing passes through unwrapped. Everything else is
            // wrapped, including AuthException, IOException and runtime exceptions such as
            // NumberFormatException, and the original stays in the cause chain for findCause to
            // reach.
            throw e;
        } catch (Exception e) {
            throw new SsoAuthException(e);
        }
    }

    /**
     * Walks the cause chain starting at leaf itself and returns the first throwable that is an
     * instance of causeClass, or null when the chain ends without one.
     */
    private static Throwable findCause(final Throwable leaf, final Class causeClass) {

        Throwable t = leaf;

        while (t != null) {
            if (causeClass.isInstance(t)) {
                return t;
            }

            t = t.getCause();
        }

        return null;
    }
}
