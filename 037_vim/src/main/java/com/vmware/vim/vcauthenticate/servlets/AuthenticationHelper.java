/*
 * Serves the login servlet's authentication requests: SAML-token login, SSPI and certificate
 * challenge-response handshakes, ticket issue and ticket login, superuser creation of sessions for
 * named users, and logout. Each successful path binds a principal to a vmomi Session through
 * addConnection, which hands the work to the injected UserSessionManager. The SSPI and certificate
 * handshakes keep their negotiation context in the HttpSession between 401 challenge rounds. Once
 * login succeeds, they move that context into the user Session, wrapped in DummySessionObjectImpl.
 * Collaborators are supplied through setters before use; setSsoAdmin resolves the SSO admin
 * principal and retries every three seconds on a one-thread scheduler until the lookup succeeds,
 * and shutdown shuts that scheduler down.
 */
package com.vmware.vim.vcauthenticate.servlets;

import com.vmware.cis.authorization.UserSessionManager;
import com.vmware.cis.authorization.VcAuthorizationManager;
import com.vmware.cis.authorization.impl.LoginContext;
import com.vmware.cis.authorization.impl.SessionAuthDataImpl;
import com.vmware.cis.core.Principal;
import com.vmware.cis.core.SimplePrincipal;
import com.vmware.cis.core.exception.AuthorizationException;
import com.vmware.cis.server.authentication.SimpleSessionObject;
import com.vmware.cis.server.authentication.impl.LoginContextFactory;
import com.vmware.cis.server.ssoauthentication.SsoPrincipalFactory;
import com.vmware.cis.server.ssoauthentication.exception.InvalidUserException;
import com.vmware.cis.server.ssoauthentication.exception.ServiceCommunicationException;
import com.vmware.cis.server.ssoauthentication.exception.ServiceFaultException;
import com.vmware.cis.server.ssoauthentication.exception.ServiceNotFoundException;
import com.vmware.cis.server.ssoauthentication.impl.ServiceLocatorImpl;
import com.vmware.vim.jwinauth.Base64;
import com.vmware.vim.jwinauth.SSPIServerContext;
import com.vmware.vim.jwinauth.WinAuthException;
import com.vmware.vim.sso.client.SamlToken;
import com.vmware.vim.vcauthenticate.AuthenticationManager;
import com.vmware.vim.vcauthenticate.CertificateNegotiation;
import com.vmware.vim.vcauthenticate.SuperUserContext;
import com.vmware.vim.vcauthenticate.exception.BadRequestException;
import com.vmware.vim.vcauthenticate.exception.CertificateChallengeException;
import com.vmware.vim.vcauthenticate.exception.InvalidTicketException;
import com.vmware.vim.vcauthenticate.exception.NoPrivilegesException;
import com.vmware.vim.vcauthenticate.exception.NotAuthenticatedException;
import com.vmware.vim.vcauthenticate.exception.SSPIChallengeException;
import com.vmware.vim.vcauthenticate.exception.ServiceUninitializedException;
import com.vmware.vim.vcauthenticate.exception.SessionCreationException;
import com.vmware.vim.vcauthenticate.exception.SsoUnreachableException;
import com.vmware.vim.vcauthenticate.exception.VimAuthenticateException;
import com.vmware.vim.vcauthenticate.impl.DummySessionObjectImpl;
import com.vmware.vim.vcauthenticate.impl.UserSessionUtil;
import com.vmware.vim.vmomi.core.util.SHA1HashGenerator;
import com.vmware.vim.vmomi.server.session.Session;
import com.vmware.vim.vmomi.server.session.SessionManager;
import com.vmware.vim.vmomi.server.session.SessionObject;

import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Internal helper class to service login servlet requests.
 */
public class AuthenticationHelper implements
      com.vmware.cis.server.authentication.AuthenticationHelper {

   public static final String LOGIN_BY_SSPI = "loginBySSPI";
   public static final String LOGIN_BY_TICKET = "loginByTicket";
   public static final String ACQUIRE_TICKET = "acquireTicket";
   public static final String CREATE_SESSION_BY_USER_NAME = "createSessionByUserName";
   public static final String LOGIN_BY_CERTIFICATE = "loginByCertificate";
   public static final String LOGOUT = "logout";
   public static final String GET_FED_LOGIN_PORT = "getFederationLoginPort";

   /**
    * Response header that carries the server's next base64 token when an SSPI or certificate round
    * ends in a 401 challenge.
    */
   final static public String CHALLENGE_HEADER =
      "Authenticate-ChallengeToken";
   /**
    * Key for the SSPI server context: it is an HttpSession attribute between challenge rounds and
    * a wrapped user-Session object after login.
    */
   public final static String SSPICONTEXT_KEY = "SSPICONTEXT_KEY";
   public static final String SSO_SSPICONTEXT_KEY = "SSO_SSPICONTEXT_KEY";
   /**
    * Key of the user-Session object holding the HttpSession bound to that session; loginByTicket
    * replaces it and invalidates the previous one.
    */
   public static final String HTTPSESSION_KEY = "HTTPSESSION_KEY";
   /**
    * The Authorization header must start with one of these scheme prefixes, trailing space
    * included; the prefix is stripped and the rest is handled as a base64 token.
    */
   public final static String SSPI_PREFIX = "SSPI ";
   public final static String USERNAME_PREFIX = "USERNAME ";
   /**
    * Key for the certificate negotiation state, kept in the HttpSession during the handshake and
    * in the user Session afterwards.
    */
   public final static String CERTCONTEXT_KEY = "CERTCONTEXT_KEY";
   public final static String CERT_PREFIX = "CERT ";
   /**
    * Name given to the superuser principal that every successful certificate login is bound as.
    */
   private final static String VC_CERT_USER = "vCenter Certificate Session";

   private static final Log _log = LogFactory
         .getLog(AuthenticationHelper.class);

   private UserSessionManager _userSessionManager;
   private VcAuthorizationManager _vcAuthorizationManager;
   private SessionManager _sessionManager;
   private SsoPrincipalFactory _ssoPrincipalFactory;
   /**
    * Starts true and is volatile, so a flag change from another thread is seen by later requests;
    * while it is false, only superuser paths may log in.
    */
   private volatile boolean _isAuthInitialized = true;
   /**
    * When set, any SAML token marked as a solution is treated as superuser without checking the
    * admin principal.
    */
   private boolean _isSolutionAsSuperUserEnabled = false;
   /**
    * Principal that a SAML login must match to count as superuser; setSsoAdmin writes it, and so
    * does the background retry thread, hence volatile.
    */
   private volatile Principal _ssoAdminGroup;
   private ServiceLocatorImpl _serviceLocator;
   /**
    * Single thread that reruns fetchSsoAdminGroup after each failed lookup.
    */
   private ScheduledExecutorService _exec = Executors
         .newScheduledThreadPool(1);
   /**
    * Seconds to wait before each retry of the SSO admin lookup.
    */
   private static final long DELAY_S = 3;
   private LoginContextFactory _loginContextFactory;

   public void setSessionManager(SessionManager sessionMgr) {
      _sessionManager = sessionMgr;
   }

   /**
    * Sets the userSessionManager.
    *
    * @param userSessionManager
    *           the userSessionManager to set
    */
   public void setUserSessionManager(UserSessionManager userSessionManager) {
      _userSessionManager = userSessionManager;
   }

   /**
    * Sets the vcAuthorizationManager.
    *
    * @param vcAuthorizationManager
    *           the vcAuthorizationManager to set
    */
   public void setVcAuthorizationManager(
         VcAuthorizationManager vcAuthorizationManager) {
      _vcAuthorizationManager = vcAuthorizationManager;
   }

   public void setSsoPrincipalFactory(SsoPrincipalFactory ssoPrincipalFactory) {
      _ssoPrincipalFactory = ssoPrincipalFactory;
   }

   /**
    * Sets whether the auth cache is initialized.
    */
   public void setAuthInitialized(boolean authInitialized) {
      _isAuthInitialized = authInitialized;
   }

   public void setServiceLocator(ServiceLocatorImpl serviceLocator) {
      _serviceLocator = serviceLocator;
   }

   public void setLoginContextFactory(LoginContextFactory loginContextFactory) {
      _loginContextFactory = loginContextFactory;
   }

   /**
    * Delegates to UserSessionUtil with this helper's session manager.
    */
   boolean isLoggedIn(HttpServletRequest request) {
      return UserSessionUtil.isLoggedIn(_sessionManager, request);
   }

   /**
    * Mark auth cache as initialized.
    */
   public void authInitialized() {
      _isAuthInitialized = true;
   }

   /**
    * Superusers pass regardless of the flag, so they can log in before the auth cache is ready;
    * everyone else gets the current flag.
    */
   private boolean isAuthInitialized(boolean superuser) {
      return superuser ? true : _isAuthInitialized;
   }

   public ServiceLocatorImpl getServiceLocator() {
      return _serviceLocator;
   }

   /**
    * Resolves the token to a principal, decides superuser status, then binds the principal to the
    * session with a login context built from the token. Each SSO failure and any authentication
    * error is logged and becomes false instead of an exception. The superuser flag is stored on
    * the session only after addConnection succeeds, so a failed login leaves no superuser marker.
    */
   @Override
   public boolean loginBySamlToken(Session session, SamlToken token) {
      Principal principal;
      try {
         principal = _ssoPrincipalFactory.createUserPrincipal(token);
      } catch (InvalidUserException e) {
         _log.error("Invalid user", e);
         return false;
      } catch (ServiceFaultException e) {
         _log.error("Unexpected exception", e);
         return false;
      } catch (ServiceCommunicationException e) {
         _log.info("Cannot talk to SSO: " + e);
         return false;
      } catch (ServiceNotFoundException e) {
         _log.info("Cannot find SSO: " + e);
         return false;
      }
      // Computed before the init check because superusers are let in even while the auth cache is
      // not initialized.
      boolean isSuperUser = internalIsSuperUser(principal, token);
      if (!isAuthInitialized(isSuperUser)) {
         _log.info("auth cache not initialized");
         return false;
      }
      try {
         addConnection(session, principal, isSuperUser,
               _loginContextFactory.create(token));
      } catch (VimAuthenticateException e) {
         _log.error("Authentication error: " + e);
         return false;
      }
      session.putSessionObject("superuser",
            new SimpleSessionObject(isSuperUser));
      return true;
   }

   /**
    * A solution token counts as superuser only when that option is enabled. Otherwise the
    * principal must match the configured admin principal, which is still the plain-name principal
    * from setSsoAdmin until the background lookup succeeds.
    */
   private boolean internalIsSuperUser(Principal principal, SamlToken token) {
      if (_isSolutionAsSuperUserEnabled && token.isSolution()) {
         // TODO: should add check to verify solution as member of
         // SystemConfiguration.Administrators
         return true;
      }

      return principal.matches(_ssoAdminGroup);
   }

   /**
    * Runs one round of an SSPI handshake. When the context completes, it returns true with status
    * 200. When another round is needed, it returns false with a 401, a WWW-Authenticate header and
    * the server's next token in CHALLENGE_HEADER. The server context survives between rounds only
    * in the HttpSession, so the client must keep the same HttpSession across rounds.
    */
   boolean loginBySSPI(final AuthenticationManager authenticationManager,
         final HttpServletRequest request, final HttpServletResponse response,
         final String sspipackage)
         throws VimAuthenticateException {
      if (_log.isDebugEnabled()) {
         _log.debug("Received new login by sspi request.");
      }

      if (!isAuthInitialized(false)) {
         _log.info("auth cache not initialized");
         throw new ServiceUninitializedException();
      }

      String base64Token = request.getHeader("Authorization");
      // A context left by an earlier challenge round is resumed; otherwise a fresh one is made for
      // the requested package, but it is stored only if this round ends in a challenge.
      SSPIServerContext info = (SSPIServerContext) request.getSession()
            .getAttribute(SSPICONTEXT_KEY);
      if (info == null) {
         if (_log.isTraceEnabled()) {
            _log.trace("Authenticating using SSPI package : " + sspipackage);
         }
         info = authenticationManager.getSSPIServerContext(sspipackage);
         if (_log.isTraceEnabled()) {
            _log.trace("Creating new server context");
         }

      }

      // Checked after the context lookup, so a missing or malformed header may create a fresh
      // context but throws before anything is stored.
      if (base64Token == null) {
         _log.error("Client called loginBySSPI without Authorization header: " +
               request.getRemoteAddr());
         throw new BadRequestException("Authorization Header missing");
      }
      if (!base64Token.startsWith(SSPI_PREFIX)) {
         _log.error("Client called loginBySSPI with invalid Authorization header: " +
               request.getRemoteAddr());
         throw new BadRequestException("Authorization Header malformed");
      }
      // Example: the header "SSPI abc=" leaves the token "abc=".
      base64Token = base64Token.substring(SSPI_PREFIX.length());
      try {
         Session session = authenticationManager.loginBySSPI(
               info, base64Token);
         UserSessionUtil.setUserSession(response, session);
         // Now that we successfully logged in, we set the http session
         // back as a attribute in the order: add new sess attr -> remove old
         // attr
         setSessionObj(session, SSPICONTEXT_KEY, info);
         // The context is copied into the user Session before it is removed from the HttpSession,
         // because addConnectionForSSPISession below reads it from the user Session.
         HttpSession httpSession = request.getSession();
         httpSession.removeAttribute(SSPICONTEXT_KEY);
         // Recording this HttpSession lets a later loginByTicket on the same user session
         // invalidate it.
         setSessionObj(session, HTTPSESSION_KEY, httpSession);

         // Takes the stored context, clears it from the session and binds the Windows client
         // user's principal without full access.
         addConnectionForSSPISession(session);
         response.setStatus(HttpServletResponse.SC_OK);
         if (_log.isDebugEnabled()) {
            _log.debug("Login by SSPI succeeded.");
         }
         return true;
      } catch (SSPIChallengeException c) {
         response
               .setStatus(HttpServletResponse.SC_UNAUTHORIZED);
         request.getSession().setAttribute(SSPICONTEXT_KEY, info);
         response.setHeader(
               "WWW-Authenticate", "SSPI realm=\"AuthenticationManager\"");

         response.setHeader(
               CHALLENGE_HEADER, c.base64Token());
      }

      return false;
   }

   /**
    * Wraps any value, null included, so it can be stored as a session object; getSessionObj
    * unwraps it.
    */
   private void setSessionObj(Session session, String key, Object obj) {
      DummySessionObjectImpl wrapper = new DummySessionObjectImpl(obj);
      session.putSessionObject(key, wrapper);
   }

   /**
    * Returns null both when the key is absent and when the stored object was not wrapped by
    * setSessionObj.
    */
   private Object getSessionObj(Session session, String key) {
      SessionObject obj = session.getSessionObject(key);
      if (obj != null && obj instanceof DummySessionObjectImpl) {
         return ((DummySessionObjectImpl) obj).get();
      }
      return null;
   }

   /**
    * Throws NotAuthenticatedException when the request has no user session. Otherwise the ticket
    * call runs, and the session is returned in the finally block even if that call throws.
    */
   String acquireTicket(AuthenticationManager authenticationManager,
         HttpServletRequest request)
         throws VimAuthenticateException {

      Session session = UserSessionUtil.getUserSession(_sessionManager,
            request);
      try {
         if (session == null) {
            throw new NotAuthenticatedException();
         }

         String ticket = authenticationManager.acquireSessionTicket(session);
         return ticket;
      } finally {
         if (session != null) {
            session.returnSession();
         }
      }
   }

   /**
    * Lets a superuser session create a new session for a user named in a "USERNAME <base64 UTF-8
    * name>" Authorization header, and returns a login ticket for it. With
    * X-Authorization-Full-Access set to true, in any letter case, the name gets a fixed prefix and
    * a superuser principal is made without an SSO lookup. The new session is always returned to
    * its manager, and it is closed when no ticket was produced.
    */
   String createTicketForSessionByUserName(
         AuthenticationManager authenticationManager,
         HttpServletRequest request,
         HttpServletResponse response)
         throws VimAuthenticateException, UnsupportedEncodingException {

      if (_log.isDebugEnabled()) {
         _log.debug("Received new create session request.");
      }

      // Only superuser sessions may create sessions for other users
      Session reqSession = UserSessionUtil.getUserSession(_sessionManager,
            request);

      // The caller's session is released right after the check, before the new session is built; a
      // request without a session is refused like a non-superuser one.
      try {
         if (!isSessionSuperUser(reqSession)) {
            throw new BadRequestException("This method not allowed on this session");
         }
      } finally {
         if (reqSession != null) {
            reqSession.returnSession();
         }
      }

      String base64Token = request.getHeader("Authorization");
      if (base64Token == null) {
         if (_log.isDebugEnabled()) {
            _log.debug("Client called createTicketForSessionByUserName without Authorization header: " +
                  request.getRemoteAddr());
         }
         throw new BadRequestException("Authorization header missing");
      }

      if (!base64Token.startsWith(USERNAME_PREFIX)) {
         if (_log.isDebugEnabled()) {
            _log.debug("Client called createTicketForSessionByUserName with invalid Authorization header: " +
                  request.getRemoteAddr());

         }

         throw new BadRequestException("Authorization header malformed");
      }

      // Example: "USERNAME abcd" leaves "abcd", whose decoded bytes are then read as UTF-8.
      base64Token = base64Token.substring(USERNAME_PREFIX.length());

      // Retrieved base 64 encoded string, will be UTF-8 encoded name
      String user = new String(Base64.decode(base64Token), "UTF-8");

      // Only an empty decoded name is rejected; any other decoded text is used as the user name.
      if (user.length() == 0) {
         if (_log.isDebugEnabled()) {
            _log.debug("Client called createSession with invalid base64Token in header: " +
                  request.getRemoteAddr());
         }
         throw new BadRequestException("BASE64 encoded user malformed");
      }

      boolean fullAccess = false;

      String fullAccessHeader =
            request.getHeader("X-Authorization-Full-Access");

      // Example: the header value "true" with user "alice" gives the name "XXX-SuperUser-alice";
      // fullAccess also lets the request pass the init gate below.
      if ("TRUE".equalsIgnoreCase(fullAccessHeader)) {
         fullAccess = true;
         user = "XXX-SuperUser-" + user;
      }

      if (_log.isDebugEnabled()) {
         _log.debug("Specified user to create session for: " + user);
      }

      if (!isAuthInitialized(fullAccess)) {
         if (_log.isInfoEnabled()) {
            _log.info("auth cache not initialized");
         }
         throw new ServiceUninitializedException();
      }

      // Created only after every header check passes; from here on the finally block is
      // responsible for releasing it.
      Session session = _sessionManager.createSession();
      if (session == null) {
         throw new SessionCreationException();
      }

      String ticket = null;
      try {
         if (_userSessionManager == null) {
            if (_log.isDebugEnabled()) {
               _log.error("UserSessionManager not initialized.");
            }

            throw new ServiceUninitializedException();
         }

         // Full-access names go to createSuperUserPrincipal; other names are resolved through SSO,
         // where a failure becomes NoPrivileges or SsoUnreachable.
         Principal principal = createPrincipalForUser(fullAccess, user);

         // Will throw VimAuthenticateException if connection not
         // legitimate.
         addConnection(session, principal, fullAccess);

         if (_log.isDebugEnabled()) {
            _log.debug("User session creation suceeded");
         }

         // Create login ticket and hand back
         ticket = authenticationManager.acquireSessionTicket(session);

         response.setStatus(HttpServletResponse.SC_OK);
      } finally {
         // ticket stays null when any step above throws, so the finally block closes the session
         // after returning it, and a failed creation leaves no open session.
         session.returnSession();

         // If we didn't create a ticket, close the session
         if (ticket == null) {
            session.closeSession();
         }
      }

      return ticket;
   }

   /**
    * Maps each SSO lookup failure to a servlet exception: an unknown user to
    * NoPrivilegesException, communication or lookup failures to SsoUnreachableException, and
    * service faults to a general VimAuthenticateException.
    */
   private Principal createPrincipalForUser(
         boolean fullAccess, String username) throws VimAuthenticateException {
      if (fullAccess) {
         return _ssoPrincipalFactory.createSuperUserPrincipal(username);
      } else {
         try {
            return _ssoPrincipalFactory.createUserPrincipal(username);
         } catch (InvalidUserException e) {
            throw new NoPrivilegesException(e);
         } catch (ServiceCommunicationException e) {
            throw new SsoUnreachableException(e);
         } catch (ServiceNotFoundException e) {
            throw new SsoUnreachableException(e);
         } catch (ServiceFaultException e) {
            throw new VimAuthenticateException(e);
         }
      }
   }

   /**
    * Any OS whose name lacks "windows" (checked in lower case with the root locale) returns true,
    * so every non-Windows system counts here.
    */
   boolean isLinux() {
      String osname = System.getProperty("os.name");
      return !osname.toLowerCase(Locale.ROOT).contains("windows");
   }

   /**
    * Exchanges the ticket request parameter for a user session, sets that session on the response
    * and moves the session's HttpSession binding to the current one. Tickets and session ids reach
    * the log only as truncated SHA-1 hashes.
    */
   void loginByTicket(AuthenticationManager authenticationManager,
         HttpServletRequest request,
         HttpServletResponse response)
         throws VimAuthenticateException {

      String ticket = request.getParameter("ticket");
      if (ticket == null) {
         _log.error("Client called loginByTicket without ticket parameter: " + request.getRemoteAddr());
         throw new InvalidTicketException("ticket not set");
      }

      if (_log.isInfoEnabled()) {
         _log.info("Login attempt with ticket:" + SHA1HashGenerator.generateTruncated(ticket));
      }
      Session session = authenticationManager.loginByTicket(ticket);
      HttpSession httpSession = request.getSession();
      UserSessionUtil.setUserSession(response, session);
      if (_log.isInfoEnabled()) {
         _log.info("Ticketed login : Authenticated session:" +
               SHA1HashGenerator.generateTruncated(session.getId()));
      }

      // Now that we have logged in, replace the http session stored in the
      // user session with the current one.
      HttpSession origSession = (HttpSession) getSessionObj(session, HTTPSESSION_KEY);
      // The old binding was read above before this overwrite, so it can still be invalidated
      // below.
      setSessionObj(session, HTTPSESSION_KEY, httpSession);

      // Invalidate the previously associated http session.
      if (null != origSession) {
         origSession.invalidate();
      }

      response.setStatus(HttpServletResponse.SC_OK);
   }

   /**
    * Log in VC client via certificate based authentication.
    *
    * @param authMgr
    *           - AuthenticationManager instance
    * @param request
    *           - HttpServletRequest
    * @param response
    *           - HttpServletResponse
    * @throws VimAuthenticateException
    **/
   void loginByCertificate(final AuthenticationManager authMgr,
         final HttpServletRequest request,
         final HttpServletResponse response)
         throws VimAuthenticateException {

      if (_log.isDebugEnabled()) {
         _log.debug("Received new login by certificate request.");
      }

      // We check for auth init with a boolean set to true,
      // since such connections are effectively super-user connections.
      if (!isAuthInitialized(true)) {
         if (_log.isInfoEnabled()) {
            _log.info("auth cache not initialized");
         }

         throw new ServiceUninitializedException();
      }

      String base64Token = request.getHeader("Authorization");
      if (base64Token == null) {
         if (_log.isDebugEnabled()) {
            _log.debug("Client called loginByCertificate without Authorization header: " +
                  request.getRemoteAddr());
         }
         throw new BadRequestException("Authorization header missing");
      }

      if (!base64Token.startsWith(CERT_PREFIX)) {
         if (_log.isDebugEnabled()) {
            _log.debug("Client called loginByCertificate with invalid Authorization header: " +
                  request.getRemoteAddr());
         }
         throw new BadRequestException("Authorization header malformed");
      }

      base64Token = base64Token.substring(CERT_PREFIX.length());
      // Unlike the SSPI path, a new negotiation is stored in the HttpSession at once, before the
      // login attempt, so it stays there even if the login throws something other than a
      // challenge.
      CertificateNegotiation negInfo = (CertificateNegotiation) request.getSession()
            .getAttribute(CERTCONTEXT_KEY);
      if (negInfo == null) {
         negInfo = authMgr.getCertificateNegotiation();
         request.getSession().setAttribute(CERTCONTEXT_KEY, negInfo);
      }

      try {
         Session session =
               authMgr.loginByCertificate(negInfo, base64Token);
         HttpSession httpSession = request.getSession();
         UserSessionUtil.setUserSession(response, session);

         // Move the negotiation context from the http session to the
         // user session: add new sess attr -> remove old attr
         setSessionObj(session, CERTCONTEXT_KEY, negInfo);
         // After success the negotiation lives only in the user Session.
         httpSession.removeAttribute(CERTCONTEXT_KEY);

         // Every certificate login is bound to this fixed superuser principal with full access,
         // whatever identity the certificate carries.
         Principal suPrincipal =
               new PrincipalContextImpl(VC_CERT_USER, new SuperUserContext(
                     VC_CERT_USER));
         AuthenticationHelper.this.addConnection(session, suPrincipal, true);
         if (_log.isDebugEnabled()) {
            _log.debug("User login by certificate suceeded.");
         }

         response.setStatus(HttpServletResponse.SC_OK);
      } catch (CertificateChallengeException c) {
         response
               .setStatus(HttpServletResponse.SC_UNAUTHORIZED);
         request.getSession().setAttribute(CERTCONTEXT_KEY, negInfo);
         response.setHeader(
               "WWW-Authenticate", "CERT realm=\"AuthenticationManager\"");
         response.setHeader(
               CHALLENGE_HEADER, c.base64Token());
      }
   }

   /**
    * Invalidates any HttpSession first, so it is dropped even when the user session is missing and
    * NotAuthenticatedException follows. An IllegalStateException from the session handling is
    * logged and not rethrown.
    */
   public void logout(HttpServletRequest request)
         throws NotAuthenticatedException {

      HttpSession httpsession = request.getSession(false);
      if (null != httpsession) {
         httpsession.invalidate();
      }

      try {
         Session session = UserSessionUtil.getUserSession(_sessionManager,
               request);

         // A session without auth data counts as not logged in, but it is still returned before
         // the throw.
         if (session == null || session.getAuthData() == null) {
            if (session != null) {
               session.returnSession();
            }
            throw new NotAuthenticatedException();
         }

         if (_log.isDebugEnabled()) {
            _log.debug("Logged out session "
                  + SHA1HashGenerator.generateTruncated(session.getId()) +
                  " for user " + session.getAuthData().getUser());
         }

         session.returnSession();
         session.closeSession();
      } catch (IllegalStateException ise) {
         if (_log.isErrorEnabled()) {
            _log.error(ise);
         }
      }
   }

   /**
    * Set user session in authorization manager after user logged in via SSPI
    *
    * @param session
    * @throws VimAuthenticateException
    */
   private void addConnectionForSSPISession(Session session) throws VimAuthenticateException {
      if (_userSessionManager == null) {
         _log.error("UserSessionManager not initialized.");
         throw new ServiceUninitializedException();
      }
      if (session == null) {
         _log.error("Usersession object not present in session state. Not authenticated?");
         throw new NotAuthenticatedException("Usersession object not found in session.");
      }

      SSPIServerContext context = (SSPIServerContext) getSessionObj(session,
            SSPICONTEXT_KEY);
      if (context == null) {
         _log.error("SSPI server context object not present. Not authenticated?");
         throw new NotAuthenticatedException("SSPI server context object not found in session.");
      }

      // Clear the stored SSPI context from the session.
      setSessionObj(session, SSPICONTEXT_KEY, null);
      Principal principal;
      try {
         // The Windows client user name names the principal, and the SSPI context travels with it;
         // a WinAuthException from reading the name is rewrapped.
         principal = new PrincipalContextImpl(context.getClientUserName(),
               context);
         addConnection(session, principal, false);
      } catch (WinAuthException e) {
         throw new VimAuthenticateException(e);
      }
   }

   /**
    * Superuser status comes from the authorization manager for the session's principal; a null
    * session or one without auth data is not superuser. The auth data is cast to
    * SessionAuthDataImpl.
    */
   private boolean isSessionSuperUser(Session session) throws VimAuthenticateException {
      if (session != null) {
         SessionAuthDataImpl authData = (SessionAuthDataImpl) session.getAuthData();
         if (authData != null) {
            try {
               boolean result = _vcAuthorizationManager.isSuperuser(authData.getPrincipal());
               if (result) {
                  if (_log.isDebugEnabled()) {
                     _log.debug("Session is a super user session");
                  }
               } else {
                  if (_log.isDebugEnabled()) {
                     _log.debug("Session is not a super user session");
                  }
               }
               return result;
            } catch (AuthorizationException e) {
               throw new VimAuthenticateException(e);
            }
         }
      }

      if (_log.isDebugEnabled()) {
         _log.debug("Session is not authenticated, so is not a super user session");
      }

      return false;
   }

   /**
    * Binds without a login context; the SAML path is the only caller that supplies one.
    */
   private void addConnection(Session session, Principal principal, boolean fullaccess)
         throws VimAuthenticateException {
      addConnection(session, principal, fullaccess, null);
   }

   /**
    * Every login path ends here; an AuthorizationException from the user session manager is
    * rewrapped as VimAuthenticateException.
    */
   private void addConnection(Session session, Principal principal, boolean fullaccess,
         LoginContext loginContext)
         throws VimAuthenticateException {
      try {
         _userSessionManager.addConnection(session, principal,
               fullaccess, loginContext);
      } catch (AuthorizationException e) {
         throw new VimAuthenticateException(e);
      }
   }

   public void setIsSolutionAsSuperUserEnabled(boolean isSolutionAsSuperUserEnabled) {
      _isSolutionAsSuperUserEnabled = isSolutionAsSuperUserEnabled;
   }

   /**
    * Trims the name and rejects null or blank input. A plain principal with that name is installed
    * at once, so superuser checks have something to match before fetchSsoAdminGroup replaces it
    * with the SSO result.
    */
   public void setSsoAdmin(String ssoAdminInput) {
      if (ssoAdminInput == null) {
         throw new IllegalStateException("ssoAdmin cannot be null");
      }
      final String ssoAdmin = ssoAdminInput.trim(); 
      if (ssoAdmin.length() == 0) {
         throw new IllegalStateException("ssoAdmin cannot be empty string");
      }
      _ssoAdminGroup = new SimplePrincipal(ssoAdmin, false);
      fetchSsoAdminGroup(ssoAdmin);
   }

   private void fetchSsoAdminGroup(final String ssoAdmin) {
      String strs[] = ssoAdmin.split("@");
      try {
         if (strs.length == 1) {
            _ssoAdminGroup =
                  _ssoPrincipalFactory.createUserPrincipal(ssoAdmin);
         } else if (strs.length == 2) {
            _ssoAdminGroup =
                  _ssoPrincipalFactory.createUserPrincipal(strs[1] + "\\" + strs[0]);
         } else {
            throw new IllegalStateException("Invalid ssoAdmin name " + ssoAdmin);
         }
         // Success returns here and ends the retries; every caught failure falls through to
         // rescheduleFetch.
         return;
      } catch (InvalidUserException e) {
         if (_log.isErrorEnabled()) {
            _log.error("Hit invalid user exception while fetching admin group"
                  + " for the SSO Admin user : " + ssoAdmin, e);
         }
      } catch (ServiceCommunicationException e) {
         if (_log.isErrorEnabled()) {
            _log.error("Hit ServiceCommunicationException while fetching admin group"
                  + " for the SSO Admin user : " + ssoAdmin, e);
         }
      } catch (ServiceFaultException e) {
         if (_log.isErrorEnabled()) {
            _log.error("Hit ServiceFaultException while fetching admin group"
                  + " for the SSO Admin user : " + ssoAdmin, e);
         }
      } catch (ServiceNotFoundException e) {
         if (_log.isErrorEnabled()) {
            _log.error("Hit ServiceNotFoundException while fetching admin group"
                  + " for the SSO Admin user : " + ssoAdmin, e);
         }
      } catch (Throwable t) {
         if (_log.isFatalEnabled()) {
            _log.fatal("Unknown exception/error while fetching admin group"
                  + " for the SSO Admin user : " + ssoAdmin, t);
         }
      }
      rescheduleFetch(ssoAdmin);
   }

   /**
    * Runs the lookup again on the executor thread after DELAY_S seconds; each failed attempt
    * schedules one more, so retries go on until a lookup succeeds.
    */
   private void rescheduleFetch(final String ssoAdmin) {
      _exec.schedule(new Runnable() {
         public void run() {
            fetchSsoAdminGroup(ssoAdmin);
         }
      }, DELAY_S, TimeUnit.SECONDS);
   }

   /**
    * Returns the plain-name principal until the background lookup succeeds, or null if setSsoAdmin
    * was never called.
    */
   public Principal getSsoAdminPrincipal() {
      return _ssoAdminGroup;
   }

   /**
    * Shuts down the executor that runs the admin lookup retries.
    */
   public void shutdown() {
      _exec.shutdown();
   }
}
