/*
 * Serves one fixed file as an HTTP download on GET. When SSO is enabled, the request body is read
 * and passed with the request to SsoOverRestVerifierUtil.verifySecurityHeader, which checks the
 * signed token headers against the manager's STS certificates with 300 seconds of clock tolerance
 * and a 3600-second maximum request age. A failed check answers 401 with no body. Otherwise the
 * content type, attachment name and length headers are set and the file is copied to the response
 * in 16 KiB chunks.
 */
package com.vmware.cis.services.common.sso;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SsoAuthenticatedFileServlet extends HttpServlet {
   private static final long serialVersionUID = 1L;
   private static final Log _log =
         LogFactory.getLog(SsoAuthenticatedFileServlet.class);
   /**
    * When false, every GET receives the file with no verification.
    */
   private boolean _ssoEnabled = false;
   private final StsCertManager _stsCertManager;
   private final File _file;
   private final String _contentType;
   public static final String DEFAULT_CONTENT_TYPE = "application/octet-stream";
   private static final int CLOCK_TOLERANCE_SEC = 300;
   private static final int MAX_REQUEST_AGE_SEC = 3600;

   /**
    * Constructor
    *
    * @param filePath      Absolute path to the resource file to be streamed
    * @param contentType   For the resource file
    * @param ssoEnabled    If SSO verification needs to be performed
    * @param stsCertManager
    */
   public SsoAuthenticatedFileServlet(
           String filePath,
           String contentType,
           boolean ssoEnabled,
           StsCertManager stsCertManager) {
      _file = new File(filePath);
      // A null content type falls back to application/octet-stream.
      _contentType = contentType == null ? DEFAULT_CONTENT_TYPE : contentType;
      _ssoEnabled = ssoEnabled;
      _stsCertManager = stsCertManager;
   }

   @Override
   protected void doGet(HttpServletRequest httpServletRequest,
                        HttpServletResponse httpServletResponse)
           throws ServletException {
      try {
         if (_log.isDebugEnabled()) {
            _log.debug(String.format("doGet: Entering (%s)",
                    httpServletRequest.getRequestURI()));
         }
         if (_ssoEnabled) {
            try {
               // The body is read in full because the verifier builds its request from the
               // payload; an empty body becomes an empty string there.
               byte[] payload = IOUtils.toByteArray(httpServletRequest.getInputStream());
               SsoOverRestVerifierUtil.verifySecurityHeader(
                       httpServletRequest,
                       payload,
                       _stsCertManager,
                       CLOCK_TOLERANCE_SEC,
                       MAX_REQUEST_AGE_SEC);
            } catch (SsoOverRestVerifierUtil.SsoAuthException e) {
               // Only SsoAuthException is turned into a 401 here; other exceptions reach the outer
               // catch and become a ServletException.
               _log.error("doGet: SSO verification failed for client " +
                       getRemoteClientInfo(httpServletRequest),
                       e);
               httpServletResponse.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
               return;
            }
         }

         // Set response parameters
         httpServletResponse.setContentType(_contentType);
         httpServletResponse.setHeader(
               "Content-Disposition",
               "attachment; filename=\"" + _file.getName() + "\"");
         httpServletResponse.setHeader(
               "Content-Length",
               String.valueOf(_file.length()));

         // Stream out the resource file
         ServletOutputStream sOut = httpServletResponse.getOutputStream();

         InputStream in         = null;
         BufferedInputStream bis = null;
         BufferedOutputStream bos= null;

         try {
            in   = new FileInputStream(_file);
            bis  = new BufferedInputStream(in);
            bos  = new BufferedOutputStream(sOut);

            int bufferSize = 16 * 1024;
            byte[] buff = new byte[bufferSize];
            int bytesRead = 0;

            // read returns -1 at end of file, and only bytesRead bytes are written, so a short
            // final chunk is not padded.
            while (-1 != (bytesRead = bis.read(buff, 0, buff.length))) {
               bos.write(buff, 0, bytesRead);
            }
         } finally {
            // The finally block runs on failure too; closing bos flushes its remaining buffered
            // bytes to the servlet output stream.
            IOUtils.closeQuietly(in);
            IOUtils.closeQuietly(bis);
            IOUtils.closeQuietly(bos);
         }
         if (_log.isDebugEnabled()) {
            _log.debug(String.format("doGet: Leaving (%s)",
                    httpServletRequest.getRequestURI()));
         }
      } catch (Exception e) {
         // Any other failure, such as the file not opening, is logged and rethrown as a
         // ServletException.
         _log.error("doGet: Failed to stream data", e);
         throw new ServletException(e);
      }
   }

   /**
    * Uses the X-Forwarded-For header when present, else the remote address; the value is used only
    * in the log message.
    */
   private String getRemoteClientInfo(HttpServletRequest request) {
      String info = request.getHeader("X-Forwarded-For");
      if (info == null) {
         info = request.getRemoteAddr();
      }
      return info;
   }
}
