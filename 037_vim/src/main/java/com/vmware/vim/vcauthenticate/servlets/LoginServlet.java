/*
 * Dispatches each request on the final segment of its path info to the AuthenticationHelper,
 * passing the AuthenticationManager along. A ticket result is written as a UTF-8 text body. Every
 * VimAuthenticateException is logged at info level and turned into an HTTP error whose status
 * comes from status(). Other exceptions, such as IOException, propagate to the container.
 */
package com.vmware.vim.vcauthenticate.servlets;

import com.vmware.vim.vcauthenticate.AuthenticationManager;
import com.vmware.vim.vcauthenticate.exception.BadRequestException;
import com.vmware.vim.vcauthenticate.exception.NoPrivilegesException;
import com.vmware.vim.vcauthenticate.exception.ServiceUninitializedException;
import com.vmware.vim.vcauthenticate.exception.SessionCreationException;
import com.vmware.vim.vcauthenticate.exception.SsoUnreachableException;
import com.vmware.vim.vcauthenticate.exception.VimAuthenticateException;
import com.vmware.vim.vcauthenticate.impl.UserSessionUtil;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The login servlet: the last part of the path names the request (loginByTicket, acquireTicket,
 * createSessionByUserName, loginByCertificate, loginBySSPI, logout; an empty one asks whether the
 * session cookie's session is logged in), which the {@link AuthenticationHelper} serves. A ticket
 * comes back as the text body; a failed request gets the status of its fault.
 */
public class LoginServlet extends HttpServlet {
   private static final long serialVersionUID = 1L;
   private static final Log _log = LogFactory.getLog(LoginServlet.class);
   /**
    * The SSPI package name passed to every SSPI login.
    */
   private static final String SSPI_PACKAGE = "Negotiate";

   private final AuthenticationHelper _helper;
   private final AuthenticationManager _authManager;

   public LoginServlet(AuthenticationHelper helper, AuthenticationManager authManager) {
      _helper = helper;
      _authManager = authManager;
   }

   @Override
   protected void service(HttpServletRequest request, HttpServletResponse response)
         throws IOException {
      // A request with no path info takes the empty action. Otherwise the action is the text after
      // the last slash: "/a/b" yields "b" and "/" yields "".
      String path = request.getPathInfo() == null ? "" : request.getPathInfo();
      String action = path.substring(path.lastIndexOf('/') + 1);
      try {
         switch (action) {
         // Only reports login state: 200 when the session is logged in, 401 otherwise, with no
         // body.
         case "":
            response.setStatus(_helper.isLoggedIn(request) ? HttpServletResponse.SC_OK
                  : HttpServletResponse.SC_UNAUTHORIZED);
            break;
         case AuthenticationHelper.LOGIN_BY_TICKET:
            _helper.loginByTicket(_authManager, request, response);
            break;
         case AuthenticationHelper.ACQUIRE_TICKET:
            sendTicket(response, _helper.acquireTicket(_authManager, request));
            break;
         case AuthenticationHelper.CREATE_SESSION_BY_USER_NAME:
            sendTicket(response, _helper.createTicketForSessionByUserName(_authManager, request, response));
            break;
         case AuthenticationHelper.LOGIN_BY_CERTIFICATE:
            _helper.loginByCertificate(_authManager, request, response);
            break;
         case AuthenticationHelper.LOGIN_BY_SSPI:
            _helper.loginBySSPI(_authManager, request, response, SSPI_PACKAGE);
            break;
         // The two steps run in this order, and a VimAuthenticateException from logout skips the
         // removal.
         case AuthenticationHelper.LOGOUT:
            _helper.logout(request);
            UserSessionUtil.removeUserSession(request, response);
            break;
         // Unknown actions get 404 without reaching the helper.
         default:
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
         }
      } catch (VimAuthenticateException e) {
         _log.info(action + " refused: " + e);
         // String.valueOf keeps a message-less exception, such as SessionCreationException, from
         // passing null; the text sent is then "null".
         response.sendError(status(e), String.valueOf(e.getMessage()));
      }
   }

   /**
    * Sets the content type before writing, so the header is in place before the body can commit
    * the response; no content length is set.
    */
   private static void sendTicket(HttpServletResponse response, String ticket) throws IOException {
      response.setContentType("text/plain; charset=UTF-8");
      response.getOutputStream().write(ticket.getBytes(StandardCharsets.UTF_8));
   }

   /**
    * BadRequest maps to 400, NoPrivileges to 403, ServiceUninitialized and SsoUnreachable to 503,
    * and SessionCreation to 500. Any other subtype, such as NotAuthenticated or InvalidTicket,
    * falls through to 401.
    */
   private static int status(VimAuthenticateException e) {
      if (e instanceof BadRequestException) {
         return HttpServletResponse.SC_BAD_REQUEST;
      }
      if (e instanceof NoPrivilegesException) {
         return HttpServletResponse.SC_FORBIDDEN;
      }
      if (e instanceof ServiceUninitializedException || e instanceof SsoUnreachableException) {
         return HttpServletResponse.SC_SERVICE_UNAVAILABLE;
      }
      if (e instanceof SessionCreationException) {
         return HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
      }
      return HttpServletResponse.SC_UNAUTHORIZED;
   }
}
