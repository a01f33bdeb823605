package com.vmware.cis.license.server.core.healthstatus.servlet;

import com.vmware.cis.license.server.common.sso.StsCertManager;
import com.vmware.cis.license.server.common.sso.servlet.JaxbUtil;
import com.vmware.cis.license.server.common.sso.servlet.SsoOverRestVerifierUtil;
import com.vmware.vim.sso.client.SamlToken;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.nio.charset.Charset;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.input.TeeInputStream;
import org.apache.commons.io.output.TeeOutputStream;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class encapsulates the functionality necessary to handle and END-TO-END
 * HTTP REST REQUEST.
 */
public class ServletHelper
{
    private static final Log               _log             = LogFactory.getLog(ServletHelper.class);

    private static final Charset           UTF8             = Charset.forName("utf-8");

    /** Sec tolerance for expiration time in SAML tokens. */
    private static final int               CLOCK_TOLERANCE_SEC = 5 * 60;  // 5 minutes

    /** Max age of request in secs */
    private static final int               MAX_REQUEST_AGE_SEC = 1 * 3600;  // 1 hr

    private final StsCertManager            _stsCertManager;

    private final SamlTokenPolicy            _samlTokenPolicy;

    /**
     * Used to indicate failure to verify SAML token according to a given policy.
     * If thrown, the operation has not been performed, the response has not
     * been written to, and the caller will typically report an error by changing
     * the HTTP status code of the request.
     */
    public static class SamlTokenPolicyException
        extends Exception
    {
        private static final long serialVersionUID = 1L;

        public SamlTokenPolicyException(Throwable cause)
        {
            super(cause);
        }

        public SamlTokenPolicyException(String message, Throwable cause)
        {
            super(message, cause);
        }

        public SamlTokenPolicyException(String message)
        {
            super(message);
        }

        public SamlTokenPolicyException()
        {
            super();
        }
    }

    /**
     * Create new helper without any STS SSO token verification.
     */
    public ServletHelper()
    {
        // Without a cert manager the request body is passed through unverified and no token is
        // checked.
        this(null, null);
    }

    /**
     *
     * @param stsCertManager (optional) instance of {@link StsCertManager} -
     *           required to verify SSO tokens, may be null
     * @param samlTokenPolicy: (optional) instance of {@link SamlTokenPolicy} -
     *           required to verify SAML tokens, may be null (only verify SSO token)
     */
    public ServletHelper(
            StsCertManager stsCertManager,
            SamlTokenPolicy samlTokenPolicy)
    {
        _stsCertManager = stsCertManager;
        _samlTokenPolicy = samlTokenPolicy;
    }

    /**
     * Helper context for servlet request/response.
     * The context aggregates the current input-/output streams and pointers to
     * the current servlet request/response. This is preferable to passing around
     * the streams since they may be verified, decrypted, tee'ed into debug
     * output streams, etc.
     */
    public static class RequestContext
        implements Closeable
    {
        private final HttpServletRequest _request;
        private final HttpServletResponse _response;
        private final ByteArrayOutputStream _teeReqStream;
        private final ByteArrayOutputStream _teeRespStream;
        private final InputStream _reqStream;
        private final OutputStream _respStream;

        private RequestContext(
                HttpServletRequest req,
                HttpServletResponse resp,
                InputStream reqStream,
                OutputStream respStream)
        {
            _request = req;
            _response = resp;
            // Every byte read or written is also copied into these in-memory buffers for debug
            // logging. The copy is kept for the context's lifetime whatever the log level, so
            // memory grows with the body sizes.
            _teeReqStream = new ByteArrayOutputStream();
            _teeRespStream = new ByteArrayOutputStream();
            // With close set to true, closing the tee also closes the branch buffer as well as the
            // verified input.
            _reqStream =
                    new TeeInputStream(reqStream, _teeReqStream, true);
            _respStream =
                    new TeeOutputStream(respStream, _teeRespStream);
        }

        public String getTeeRequestBody() throws UnsupportedEncodingException
        {
            // Holds only the bytes consumed from the request so far, decoded as UTF-8.
            return _teeReqStream.toString("UTF-8");
        }

        public String getTeeResponseBody() throws UnsupportedEncodingException
        {
            return _teeRespStream.toString("UTF-8");
        }

        @Override
        public void close()
        {
            // These close the underlying verified input and the servlet output stream. Closing a
            // stream that marshalResponse already closed goes through JaxbUtil.closeResource
            // again.
            JaxbUtil.closeResource(_reqStream);
            JaxbUtil.closeResource(_respStream);
        }
    }

    /**
     * Wraps original request in a RequestContext for subsequent processing by
     * the servlet.
     *
     * @param req original request instance
     * @param resp original response instance
     * @return new request context instance, can be used for servlet request processing
     * @throws IOException if the request failed to process
     * @throws SsoAuthException could not authenticate user
     */
    public RequestContext requestPrologue(
            HttpServletRequest req,
            HttpServletResponse resp)
        throws Exception
    {
        // log request start
        if (_log.isDebugEnabled()) {
            _log.debug(String.format("Handling HTTP request; method:%s url:%s",
                    req.getMethod(), req.getRequestURL()));
        }

        // get verified input stream
        InputStream verifiedInputStream = getVerifiedInputStream(req, _stsCertManager, _samlTokenPolicy);
        try {
            return new RequestContext(req, resp, verifiedInputStream, resp.getOutputStream());
        } catch (IOException e) {
            // Closes the verified input when the response stream cannot be obtained, so it is not
            // left open. A close failure is only logged so that the original IOException is the
            // one thrown.
            try {
                verifiedInputStream.close();
            } catch (IOException ignored) {
                if (_log.isWarnEnabled()) {
                    _log.warn("Failed to close verified input stream.", ignored);
                }
            }
            throw e;
        }
    }

    /**
     * Call upon exiting a servlet.
     *
     * @param req original servlet request
     */
    public void requestEpilogue(HttpServletRequest req)
    {
        if (_log.isDebugEnabled()) {
            _log.debug(String.format("Completed HTTP request; method:%s url:%s",
                    req.getMethod(), req.getRequestURL()));
        }
    }

    public <T> T unmarshalRequest(Class<T> klass, RequestContext ctx, String schemaFile)
        throws Exception
    {
        try {
            return JaxbUtil.unmarshal(ctx._reqStream, klass, schemaFile);
        } finally {
            if (_log.isDebugEnabled()) {
                // Logged in finally so the body also appears when unmarshalling fails. It shows
                // only what the unmarshaller actually read.
                _log.debug(String.format("Request body:%s", ctx.getTeeRequestBody()));
            }
        }
    }
    
    public <T> T unmarshalRequestWithSchemaStream(Class<T> klass, RequestContext ctx, InputStream schemaStream)
            throws Exception
        {
            try {
                return JaxbUtil.unmarshalWithSchemaStream(ctx._reqStream, klass, schemaStream);
            } finally {
                if (_log.isDebugEnabled()) {
                    _log.debug(String.format("Request body:%s", ctx.getTeeRequestBody()));
                }
            }
    }

    public <T> void marshalResponse(T obj, RequestContext ctx, String schemaFile)
        throws Exception
    {
        // Must be set before any body byte is written, because headers cannot change once the
        // response is committed.
        ctx._response.setHeader("Content-Type", "application/xml; charset=utf-8");
        Writer w = getResponseWriter(ctx);
        try {
            JaxbUtil.marshal(w, obj, schemaFile);
        } finally {
            try {
                // Closing flushes the BufferedWriter into the tee and the response, and also
                // closes the response stream. Close errors are swallowed so a marshalling
                // exception is the one that propagates.
                w.close();
            } catch (Exception e) {
                // Ignore
            }
            if (_log.isDebugEnabled()) {
                // Logged after close so the tee buffer holds the flushed output.
                _log.debug(String.format("Response body:%s", ctx.getTeeResponseBody()));
            }
        }
    }


    //////////////////////////////////////////////////////////////////////////////
    //// Util functions //////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////

    /**
     * Policy for verifying SAML token(s).
     */
    public static interface SamlTokenPolicy
    {
        /**
         * Method to verify SAML token.
         *
         * @param token
         * @throws SamlTokenPolicyException if the token does not satisfy this policy
         */
        void verifySamlToken(SamlToken token) throws SamlTokenPolicyException;
    }

    /**
     * The SAML policy is applied only after the SSO header check succeeds, and only when
     * stsCertManager is set. A policy given without a cert manager is never consulted.
     */
    private static InputStream getVerifiedInputStream(
            HttpServletRequest req,
            StsCertManager stsCertManager,
            SamlTokenPolicy policy)
        throws Exception
    {
        InputStream input = null;

        if (stsCertManager != null) {
            try {
                // Verify SSO.
                byte[] payload = IOUtils.toByteArray(req.getInputStream());
                SamlToken token = SsoOverRestVerifierUtil.verifySecurityHeader(
                        req,
                        payload,
                        stsCertManager,
                        CLOCK_TOLERANCE_SEC,
                        MAX_REQUEST_AGE_SEC);

                // Enforce verification policy
                if (policy != null) {
                    policy.verifySamlToken(token);
                }

                // Use verified payload body as the actual input to the servlet.
                input = new ByteArrayInputStream(payload);

            } catch (SsoOverRestVerifierUtil.SsoAuthException e) {
                // The client is identified by X-Forwarded-For when present, otherwise by the
                // socket address. Both exceptions are rethrown after logging so the servlet can
                // map them to 401.
                _log.error(String.format("SSO verification failed; client:%s", getClientAddr(req)), e);
                throw e;
            } catch (SamlTokenPolicyException e) {
                _log.error(String.format("SAML token policy verification failed; client: %s", getClientAddr(req)), e);
                throw e;
            }

        } else {
            // No SSO required.
            input = req.getInputStream();
        }

        return input;
    }

    public static Writer getResponseWriter(RequestContext ctx)
    {
        // Buffered: callers must flush or close this writer, or the buffered characters never
        // reach the response.
        return new BufferedWriter(
                new OutputStreamWriter(ctx._respStream, UTF8));
    };

    private static String getClientAddr(HttpServletRequest req)
    {
        // The header value is returned as received and may name several hops.
        String info = req.getHeader("X-Forwarded-For");
        if (info == null) {
            info = req.getRemoteAddr();
        }
        return info;
    }
}
