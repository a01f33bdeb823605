package com.vmware.cis.license.server.common.sso.servlet;

import com.vmware.cis.license.server.common.sso.StsCertManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Streams a file to the client as an attachment. When SSO is enabled, the
 * request must carry a valid SSO over REST security header, otherwise
 * 401 is returned.
 */
public class SsoAuthenticatedFileServlet extends HttpServlet {

    private static final long serialVersionUID = 1L;

    private static final Log _log =
            LogFactory.getLog(SsoAuthenticatedFileServlet.class);

    private boolean _ssoEnabled = false;
    private final StsCertManager _stsCertManager;
    private final File _file;
    private final String _contentType;

    public static final String DEFAULT_CONTENT_TYPE = "application/octet-stream";

    /**
     * Both values are in seconds: 300 allows five minutes of clock skew, and 3600 rejects requests
     * older than one hour.
     */
    private static final int CLOCK_TOLERANCE_SEC = 300;
    private static final int MAX_REQUEST_AGE_SEC = 3600;

    /**
     * @param filePath File path
     * @param contentType File content-type. If contentType is null, content-type is set to
     *     {@link #DEFAULT_CONTENT_TYPE}.
     * @param ssoEnabled Set to true to only allow authorized SSO requests, otherwise unauthorized
     *            requests are also accepted.
     * @param stsCertManager The STS cert manager that will be used for getting
     *            the STS certificates for verification of the SSO requests.
     */
    public SsoAuthenticatedFileServlet(final String filePath, final String contentType, final boolean ssoEnabled,
            final StsCertManager stsCertManager) {
        _file = new File(filePath);

        _contentType = contentType == null ? DEFAULT_CONTENT_TYPE : contentType;

        _ssoEnabled = ssoEnabled;
        _stsCertManager = stsCertManager;
    }

    @Override
    protected void doGet(final HttpServletRequest httpServletRequest,
                         final HttpServletResponse httpServletResponse) {

        try {
            if (_log.isDebugEnabled()) {
                _log.debug(String.format("doGet: Entering (%s)", httpServletRequest.getRequestURI()));
            }

            if (_ssoEnabled) {
                try {
                    // The whole request body is read into memory because the signature is checked
                    // over the payload as well as the headers.
                    byte[] payload = IOUtils.toByteArray(httpServletRequest.getInputStream());
                    SsoOverRestVerifierUtil.verifySecurityHeader(httpServletRequest, payload,
                            _stsCertManager, CLOCK_TOLERANCE_SEC, MAX_REQUEST_AGE_SEC);
                } catch (SsoOverRestVerifierUtil.SsoAuthException e) {
                    _log.error("doGet: SSO verification failed for client " +
                            getRemoteClientInfo(httpServletRequest), e);

                    // Only SSO failures get a 401, and it has no body. Any other failure is caught
                    // by the outer handler.
                    httpServletResponse.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
                    return;
                }
            }

            // Headers must be set before the output stream is written, because they are ignored
            // once the response is committed.
            httpServletResponse.setContentType(_contentType);

            // Set file name and content size
            httpServletResponse.setHeader("Content-Disposition", "attachment; filename=\"" +
                                          _file.getName() + "\"");
            // The length is the file size at this moment, read before streaming starts.
            httpServletResponse.setHeader("Content-Length",
                                          String.valueOf(_file.length()));

            ServletOutputStream sOut = httpServletResponse.getOutputStream();

            InputStream in = null;
            BufferedInputStream bis = null;
            BufferedOutputStream bos = null;
            try {
                in = new FileInputStream(_file);
                bis = new BufferedInputStream(in);
                bos = new BufferedOutputStream(sOut);

                // 16 * 1024 = 16384 bytes per read.
                final byte[] buff = new byte[1024 * 16];
                int bytesRead = 0;
                while (-1 != (bytesRead = bis.read(buff, 0, buff.length))) {
                    bos.write(buff, 0, bytesRead);
                }

            } finally {
                IOUtils.closeQuietly(in);
                IOUtils.closeQuietly(bis);
                // Closing bos flushes its last buffered bytes to the servlet stream. Closing in
                // and then bis closes the same file twice, which does no harm.
                IOUtils.closeQuietly(bos);
            }

            if (_log.isDebugEnabled()) {
                _log.debug(String.format("doGet: Leaving (%s)", httpServletRequest.getRequestURI()));
            }

        } catch (final Throwable t) {
            // Every failure here, including a missing file, is logged; an error status is set
            // if the response has not been committed yet.
            _log.error("doGet: Failed to stream data", t);
            if (!httpServletResponse.isCommitted()) {
                httpServletResponse.reset();
                httpServletResponse.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            }
        }
    }

    private String getRemoteClientInfo(HttpServletRequest request) {
        // This value is used only in log messages. It is taken as sent and may hold a
        // comma-separated list of addresses.
        String info = request.getHeader("X-Forwarded-For");

        if (info == null) {
            info = request.getRemoteAddr();
        }

        return info;
    }
}
