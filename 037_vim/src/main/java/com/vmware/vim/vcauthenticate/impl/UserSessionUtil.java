/*
 * Finds, sets and clears the "vmware_soap_session" cookie and uses the session it names to decide
 * login state. getSessionCookie matches the cookie by exact name. getUserSession and
 * isLoggedIn(manager, request) look its value up in the SessionManager, and a session counts as
 * logged in only when it exists and carries auth data.
 */
package com.vmware.vim.vcauthenticate.impl;

import com.vmware.vim.vmomi.core.util.SHA1HashGenerator;
import com.vmware.vim.vmomi.server.session.Session;
import com.vmware.vim.vmomi.server.session.SessionManager;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *  Helpers for reading, setting and removing the SOAP session cookie
 *  and checking whether its session is authenticated.
 */
public abstract class UserSessionUtil  {

   private static final Log _log = LogFactory.getLog(UserSessionUtil.class);

   /**
    * Unlike isLoggedIn(manager, request), this does not call returnSession on the session it
    * obtains; that is left to the caller.
    */
   public static Session getUserSession(SessionManager manager, HttpServletRequest request) {
      Cookie sessionCookie = getSessionCookie(request);
      if (sessionCookie == null) {
         return null;
      }
      return manager.getSession(sessionCookie.getValue());

   }

   public static boolean isLoggedIn(com.vmware.vim.vmomi.server.session.SessionManager manager, HttpServletRequest request) {
      Cookie sessionCookie = getSessionCookie(request);
      if (sessionCookie == null) {
         if (_log.isDebugEnabled()) {
            _log.debug("session cookie not set in request; returning false");
         }
         return false;
      }
      Session session = manager.getSession(sessionCookie.getValue());
      // The finally releases the session fetched above even if the check throws; a null session
      // has nothing to release.
      try {
         return isLoggedIn(session);
      } finally {
         if (session != null) {
            session.returnSession();
         }
      }
   }

   public static boolean isLoggedIn(Session usersession) {
      if (usersession == null) {
         if (_log.isDebugEnabled()) {
            _log.debug("session not set in request; returning false");
         }
         return false;
      }

      if (usersession.getAuthData() == null) {
         if (_log.isDebugEnabled()) {
            // Only a truncated SHA-1 hash of the session id reaches the log, never the full id.
            _log.debug("session " + SHA1HashGenerator.generateTruncated(usersession.getId()) + " not authenticated;" +
                  "returning false");
         }
         return false;
      }
      return true;

   }

   public static void setUserSession(HttpServletResponse response, Session usersession) {

      // Path "/" sends the cookie with every request to the host, and with no max age set, it
      // lasts only for the browser session.
      Cookie cookie = new Cookie("vmware_soap_session", usersession.getId());
      cookie.setPath("/");
      response.addCookie(cookie);
   }

   public static void removeUserSession(HttpServletRequest request, HttpServletResponse response) {
      Cookie cookie = getSessionCookie(request);
      if (cookie == null) {
         // A missing cookie is an error here rather than a no-op, so callers must handle the
         // exception.
         throw new IllegalArgumentException("cookie not found");
      }
      // Request cookies do not carry their original path, so it is set again to match the path
      // used in setUserSession; max age 0 then tells the client to delete the cookie.
      cookie.setPath("/");
      cookie.setMaxAge(0);
      response.addCookie(cookie);
   }

   private static Cookie getSessionCookie(HttpServletRequest request) {
      Cookie[] cookies = request.getCookies();
      if (cookies == null) {
         return null;
      }
      // If several cookies share the name, the first one in request order wins.
      for (Cookie cookie : cookies) {
         if ("vmware_soap_session".equals(cookie.getName())) {
            return cookie;
         }
      }
      return null;
   }

}
