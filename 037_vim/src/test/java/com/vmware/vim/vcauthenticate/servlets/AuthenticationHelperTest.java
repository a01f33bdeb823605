package com.vmware.vim.vcauthenticate.servlets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vmware.cis.authorization.impl.SessionAuthDataImpl;
import com.vmware.cis.common.sso.impl.ClientHelperImpl;
import com.vmware.vim.sso.client.SamlToken;
import com.vmware.vim.sso.server.SsoServer;
import com.vmware.vim.vcauthenticate.exception.InvalidTicketException;
import com.vmware.vim.vcauthenticate.AuthenticationManager;
import com.vmware.vim.vcauthenticate.CertificateNegotiation;
import com.vmware.vim.jwinauth.SSPIServerContext;
import com.vmware.vim.vmomi.client.http.impl.AllowAllThumbprintVerifier;
import com.vmware.vim.vmomi.server.http.impl.TcServer;
import com.vmware.vim.vmomi.server.session.Session;
import com.vmware.vim.vmomi.server.session.SessionManager;

import java.lang.reflect.Proxy;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/** J6.2: the login helper and the MOB login of the data service, as the shipped XML wires them. */
class AuthenticationHelperTest {
   private static SsoServer _sso;
   private static ClassPathXmlApplicationContext _context;
   private static AuthenticationHelper _helper;
   private static SessionManager _sessions;

   @BeforeAll
   static void start() throws Exception {
      Properties settings = new Properties();
      settings.setProperty("sso.user.alice.password", "secret");
      _sso = SsoServer.start(settings);
      System.setProperty("sso.admin.uri", _sso.getAdminUri().toString());
      System.setProperty("sso.sts.uri", _sso.getStsUrl().toString());
      System.setProperty("dataservice.port", "0");
      _context = new ClassPathXmlApplicationContext("dataservice.xml");
      _helper = _context.getBean("authHelper", AuthenticationHelper.class);
      _sessions = _context.getBean("sessionManager", SessionManager.class);
   }

   @AfterAll
   static void stop() {
      _context.close();
      _sso.stop();
      for (String p : new String[] { "sso.admin.uri", "sso.sts.uri", "dataservice.port" }) {
         System.clearProperty(p);
      }
   }

   private static SamlToken token(long lifetimeSeconds) throws Exception {
      return new ClientHelperImpl(_sso.getAdminUri().toURL(), _sso.getStsUrl(), null, null,
            new AllowAllThumbprintVerifier()).acquireBearerToken("alice", "secret".toCharArray(),
                  lifetimeSeconds);
   }

   @Test
   void samlTokenLogsInAndATicketHandsTheSessionOnOnce() throws Exception {
      Session session = _sessions.createSession();
      assertTrue(_helper.loginBySamlToken(session, token(600)));
      assertEquals("sso.local\\alice",
            ((SessionAuthDataImpl) session.getAuthData()).getPrincipal().getName());

      TicketManager authManager = new TicketManager();
      String ticket = authManager.acquireSessionTicket(session);
      Map<String, Object> response = new HashMap<>();
      _helper.loginByTicket(authManager, request(ticket), response(response));
      assertEquals(HttpServletResponse.SC_OK, response.get("status"));
      assertEquals(session.getId(), ((Cookie) response.get("cookie")).getValue());
      assertThrows(InvalidTicketException.class,
            () -> _helper.loginByTicket(authManager, request(ticket), response(new HashMap<>())));
   }

   @Test
   void expiredTokenIsRefused() throws Exception {
      SamlToken token = token(1);
      Thread.sleep(1500);
      Session session = _sessions.createSession();
      assertFalse(_helper.loginBySamlToken(session, token));
      assertNull(session.getAuthData());
   }

   @Test
   void mobLogsInWithSsoPasswordOnly() throws Exception {
      int port = ((TcServer) _context.getBean("httpServer")).getPort();
      assertEquals(200, mob(port, "alice:secret").statusCode());
      assertTrue(mob(port, "alice:secret").body().contains("AuthorizationService"));
      assertEquals(401, mob(port, "alice:wrong").statusCode());
   }

   private static HttpResponse<String> mob(int port, String userPassword) throws Exception {
      HttpRequest request = HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/mob"))
            .header("Authorization", "Basic " + Base64.getEncoder()
                  .encodeToString(userPassword.getBytes(StandardCharsets.UTF_8)))
            .build();
      return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
   }

   private static HttpServletRequest request(String ticket) {
      Map<String, Object> attributes = new HashMap<>();
      HttpSession httpSession = (HttpSession) Proxy.newProxyInstance(
            HttpSession.class.getClassLoader(), new Class<?>[] { HttpSession.class },
            (proxy, m, args) -> {
               switch (m.getName()) {
               case "getAttribute": return attributes.get(args[0]);
               case "setAttribute": return attributes.put((String) args[0], args[1]);
               case "removeAttribute": return attributes.remove(args[0]);
               default: return null;
               }
            });
      return (HttpServletRequest) Proxy.newProxyInstance(
            HttpServletRequest.class.getClassLoader(), new Class<?>[] { HttpServletRequest.class },
            (proxy, m, args) -> {
               switch (m.getName()) {
               case "getParameter": return "ticket".equals(args[0]) ? ticket : null;
               case "getSession": return httpSession;
               case "getRemoteAddr": return "127.0.0.1";
               default: return null;
               }
            });
   }

   private static HttpServletResponse response(Map<String, Object> out) {
      return (HttpServletResponse) Proxy.newProxyInstance(
            HttpServletResponse.class.getClassLoader(), new Class<?>[] { HttpServletResponse.class },
            (proxy, m, args) -> {
               switch (m.getName()) {
               case "addCookie": return out.put("cookie", args[0]);
               case "setStatus": return out.put("status", args[0]);
               default: return null;
               }
            });
   }

   /** The ticket side of the management server's authentication manager: one-time tickets. */
   private static class TicketManager implements AuthenticationManager {
      private final Map<String, Session> _tickets = new HashMap<>();

      @Override
      public String acquireSessionTicket(Session session) {
         String ticket = java.util.UUID.randomUUID().toString();
         _tickets.put(ticket, session);
         return ticket;
      }

      @Override
      public Session loginByTicket(String ticket) throws InvalidTicketException {
         Session session = _tickets.remove(ticket);
         if (session == null) {
            throw new InvalidTicketException("invalid ticket");
         }
         return session;
      }

      @Override
      public SSPIServerContext getSSPIServerContext(String sspiPackage) {
         throw new UnsupportedOperationException();
      }

      @Override
      public Session loginBySSPI(SSPIServerContext context, String base64Token) {
         throw new UnsupportedOperationException();
      }

      @Override
      public CertificateNegotiation getCertificateNegotiation() {
         throw new UnsupportedOperationException();
      }

      @Override
      public Session loginByCertificate(CertificateNegotiation negotiation, String base64Token) {
         throw new UnsupportedOperationException();
      }
   }
}
