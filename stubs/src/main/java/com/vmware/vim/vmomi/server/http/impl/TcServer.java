// Stand-in for the vmomi runtime class com.vmware.vim.vmomi.server.http.impl.TcServer (outside code).
package com.vmware.vim.vmomi.server.http.impl;

import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.fault.SystemError;
import com.vmware.vim.vmomi.core.Future;
import com.vmware.vim.vmomi.core.impl.MethodCall;
import com.vmware.vim.vmomi.core.types.ManagedMethod;
import com.vmware.vim.vmomi.core.types.VmodlContext;
import com.vmware.vim.vmomi.core.types.VmodlType;
import com.vmware.vim.vmomi.server.AdapterServer;
import com.vmware.vim.vmomi.server.DeserializedRequest;
import com.vmware.vim.vmomi.server.common.Request;
import com.vmware.vim.vmomi.server.common.Response;
import com.vmware.vim.vmomi.server.common.impl.BaseProcessingStep;
import com.vmware.vim.vmomi.server.http.Responder;
import com.vmware.vim.vmomi.server.http.Server;
import com.vmware.vim.vmomi.server.impl.BodyHandlerImpl;
import com.vmware.vim.vmomi.server.mob.Authenticator;
import com.vmware.vim.vmomi.server.session.Session;
import com.vmware.vim.vmomi.server.session.SessionAuthData;
import com.vmware.vim.vmomi.server.session.SessionManager;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.Context;
import org.apache.catalina.connector.Connector;
import org.apache.catalina.startup.Tomcat;
import org.apache.catalina.valves.AccessLogValve;
import org.apache.tomcat.util.net.SSLHostConfig;
import org.apache.tomcat.util.net.SSLHostConfigCertificate;

/**
 * vmomi HTTP server on an embedded Tomcat bound to localhost. Each endpoint path (e.g. "/sdk")
 * serves the calls of one {@link AdapterServer}: POSTs of calls, answered with their outcome, in
 * the server session named by the session cookie (a new session when there is none). With a MOB
 * authenticator set, GET /mob lists the registered objects to users it accepts (HTTP Basic).
 * Every call is served on its request thread. With a body handler set, each call goes through it:
 * its next step is the endpoint's invocation of the call, its completion step the answer.
 */
public class TcServer implements Server {
   private static final String HOST = "localhost";

   private final int _port;
   private final Map<String, AdapterServer> _endpoints = new LinkedHashMap<>();
   private SessionManager _sessionManager = new SessionManager();
   private Authenticator _mobAuthenticator;
   private BodyHandlerImpl _bodyHandler;
   private String _mobPath = "/mob";
   private BaseProcessingStep<Response, Response> _responseStep = new ContinueResponseStep();
   private Responder _vmomiResponder = new UnblockingResponder();
   private com.vmware.vim.vmomi.server.mob.Responder _mobResponder =
         new com.vmware.vim.vmomi.server.mob.impl.UnblockingResponder();
   private boolean _accessLogEnabled;
   private Map<String, HttpServlet> _servlets = new LinkedHashMap<>();
   private String _sslKeyStoreFile;
   private String _sslKeyStorePassword;
   private Tomcat _tomcat;
   private Path _baseDir;

   /** @param port the port to listen on, 0 for a free one (see {@link #getPort()}) */
   public TcServer(int port) {
      _port = port;
   }

   public TcServer(int port, String path, AdapterServer adapterServer) {
      this(port);
      addEndpoint(path, adapterServer);
   }

   public void addEndpoint(String path, AdapterServer adapterServer) {
      _endpoints.put(path, adapterServer);
   }

   public SessionManager getSessionManager() {
      return _sessionManager;
   }

   public void setSessionManager(SessionManager sessionManager) {
      _sessionManager = sessionManager;
   }

   public void setMobAuthenticator(Authenticator mobAuthenticator) {
      _mobAuthenticator = mobAuthenticator;
   }

   /** Handles the body of each call; its vmodl context must hold the served objects' types. */
   public void setBodyHandler(BodyHandlerImpl bodyHandler) {
      _bodyHandler = bodyHandler;
   }

   public void setMobPath(String mobPath) {
      _mobPath = mobPath;
   }

   public void setResponseStep(BaseProcessingStep<Response, Response> responseStep) {
      _responseStep = responseStep;
   }

   public void setVmomiResponder(Responder vmomiResponder) {
      _vmomiResponder = vmomiResponder;
   }

   public void setMobResponder(com.vmware.vim.vmomi.server.mob.Responder mobResponder) {
      _mobResponder = mobResponder;
   }

   /** Servlets served beside the vmomi endpoints, by path (e.g. "/perfmon"); set before start. */
   public void setServlets(Map<String, HttpServlet> servlets) {
      _servlets = new LinkedHashMap<>(servlets);
   }

   public boolean isAccessLogEnabled() {
      return _accessLogEnabled;
   }

   public void setAccessLogEnabled(boolean accessLogEnabled) {
      _accessLogEnabled = accessLogEnabled;
   }

   /** Serves HTTPS with the key of this PKCS12 file; HTTP when null or empty (the default). */
   public void setSslKeyStoreFile(String sslKeyStoreFile) {
      _sslKeyStoreFile = sslKeyStoreFile;
   }

   public void setSslKeyStorePassword(String sslKeyStorePassword) {
      _sslKeyStorePassword = sslKeyStorePassword;
   }

   /** The embedded Tomcat, once started. */
   public Tomcat getServer() {
      return _tomcat;
   }

   /** The port listened on, once started. */
   public int getPort() {
      return _tomcat.getConnector().getLocalPort();
   }

   /** The URI clients call an endpoint at, once started, e.g. http://localhost:port/sdk. */
   public URI getEndpointUri(String path) {
      return URI.create(_tomcat.getConnector().getScheme() + "://" + HOST + ":" + getPort() + path);
   }

   @Override
   public synchronized void start() throws Exception {
      Tomcat tomcat = new Tomcat();
      _baseDir = Files.createTempDirectory("tcserver");
      tomcat.setBaseDir(_baseDir.toString());
      Connector connector = new Connector("HTTP/1.1");
      connector.setPort(_port);
      connector.setProperty("address", HOST);
      if (_sslKeyStoreFile != null && !_sslKeyStoreFile.isEmpty()) {
         SSLHostConfig ssl = new SSLHostConfig();
         SSLHostConfigCertificate cert = new SSLHostConfigCertificate(ssl,
               SSLHostConfigCertificate.Type.UNDEFINED);
         cert.setCertificateKeystoreFile(_sslKeyStoreFile);
         cert.setCertificateKeystorePassword(_sslKeyStorePassword);
         cert.setCertificateKeystoreType("PKCS12");
         ssl.addCertificate(cert);
         connector.addSslHostConfig(ssl);
         connector.setProperty("SSLEnabled", "true");
         connector.setScheme("https");
         connector.setSecure(true);
      }
      tomcat.getService().addConnector(connector);
      tomcat.setConnector(connector);
      Context context = tomcat.addContext("", null);
      Tomcat.addServlet(context, "vmomi", new HttpServlet() {
         private static final long serialVersionUID = 1L;

         @Override
         protected void service(HttpServletRequest req, HttpServletResponse resp)
               throws IOException {
            serve(req, resp);
         }
      });
      context.addServletMappingDecoded("/*", "vmomi");
      for (Map.Entry<String, HttpServlet> e : _servlets.entrySet()) {
         Tomcat.addServlet(context, e.getKey(), e.getValue());
         context.addServletMappingDecoded(e.getKey(), e.getKey());
      }
      if (_accessLogEnabled) {
         tomcat.getHost().getPipeline().addValve(new AccessLogValve());
      }
      tomcat.start();
      _tomcat = tomcat;
   }

   @Override
   public synchronized void stop() throws Exception {
      if (_tomcat != null) {
         _tomcat.stop();
         _tomcat.destroy();
         try (Stream<Path> files = Files.walk(_baseDir)) {
            files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
         }
      }
   }

   private void serve(HttpServletRequest req, HttpServletResponse resp) throws IOException {
      String path = req.getRequestURI();
      if (_mobAuthenticator != null && path.startsWith(_mobPath)) {
         serveMob(req, resp);
         return;
      }
      AdapterServer adapter = _endpoints.get(path);
      if (adapter == null || !"POST".equals(req.getMethod())) {
         resp.sendError(adapter == null ? 404 : 405);
         return;
      }
      byte[] body = req.getInputStream().readAllBytes();
      Session session = session(req, resp);
      Response response = new Response(resp, req.isAsyncStarted() ? req.getAsyncContext() : null);
      try {
         MethodCall call = (MethodCall) MethodCall.fromBytes(body);
         String signature = req.getHeader(MethodCall.SIGNATURE_HEADER);
         Request request = new Request(path, call.requestContext, call.samlToken, body,
               signature != null ? Base64.getDecoder().decode(signature) : null);
         MethodCall.Outcome outcome = _bodyHandler == null ? adapter.invoke(call, request, session)
               : handleBody(adapter, call, request, response, session);
         byte[] answer;
         try {
            answer = MethodCall.toBytes(outcome);
         } catch (IOException e) {
            MethodCall.Outcome failed = new MethodCall.Outcome();
            failed.fault = new SystemError("Cannot send the outcome of " + call.methodName + ": " + e);
            answer = MethodCall.toBytes(failed);
         }
         response.setContentType(MethodCall.CONTENT_TYPE);
         response.setBody(answer);
      } catch (IOException | ClassNotFoundException | ClassCastException | IllegalArgumentException e) {
         response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
         response.setContentType("text/plain");
         response.setBody(("Unreadable vmomi request: " + e).getBytes(StandardCharsets.UTF_8));
      }
      _vmomiResponder.respond(_responseStep.process(response));
   }

   /** Serves a call through the body handler; its faults and the call's go back in the outcome. */
   private MethodCall.Outcome handleBody(AdapterServer adapter, MethodCall call, Request request,
         Response response, Session session) throws ClassNotFoundException {
      DeserializedRequest deserialized = deserialize(call);
      MethodCall.Outcome outcome = new MethodCall.Outcome();
      try {
         _bodyHandler.handleBody(deserialized, request, response, session, activation -> {
            MethodCall.Outcome invoked = adapter.invoke(call, request, session);
            outcome.fault = invoked.fault;
            activation.setReturnValue(invoked.value);
            return activation;
         }, activation -> {
            outcome.value = activation.getReturnValue();
            return activation;
         });
      } catch (Exception e) {
         outcome.fault = e;
      }
      return outcome;
   }

   /** The call, its method taken from its target's binding type in the handler's vmodl context. */
   private DeserializedRequest deserialize(MethodCall call) throws ClassNotFoundException {
      VmodlContext context = _bodyHandler.getVmodlContext();
      VmodlType type = context == null || call.target == null ? null
            : context.getEvdatixTypeMap().getEvdatixType(call.target.getType());
      if (type == null) {
         throw new IllegalArgumentException("No vmodl type for " + call.target);
      }
      Class<?>[] types = new Class<?>[call.parameterTypes.length];
      for (int i = 0; i < types.length; i++) {
         types[i] = MethodCall.classFor(call.parameterTypes[i]);
      }
      Class<?>[] asyncTypes = Arrays.copyOf(types, types.length + 1);
      asyncTypes[types.length] = Future.class;
      for (Class<?>[] t : Arrays.asList(types, asyncTypes)) {
         try {
            Method m = type.getTypeClass().getMethod(call.methodName, t);
            return new DeserializedRequest(call.target, new ManagedMethod(m,
                  call.versionClass != null ? MethodCall.classFor(call.versionClass) : null),
                  call.args != null ? call.args : new Object[0]);
         } catch (NoSuchMethodException e) {
            // try the asynchronous form
         }
      }
      throw new IllegalArgumentException("No method " + call.methodName + " on " + type);
   }

   /** The session of the session cookie, or a new one, whose cookie then goes back to the client. */
   private Session session(HttpServletRequest req, HttpServletResponse resp) {
      String id = null;
      if (req.getCookies() != null) {
         for (Cookie c : req.getCookies()) {
            if (MethodCall.SESSION_COOKIE.equals(c.getName())) {
               id = c.getValue();
            }
         }
      }
      Session session = _sessionManager.getSession(id);
      if (session == null) {
         session = _sessionManager.createSession(id);
         Cookie cookie = new Cookie(MethodCall.SESSION_COOKIE, session.getId());
         cookie.setPath("/");
         cookie.setHttpOnly(true);
         resp.addCookie(cookie);
      }
      return session;
   }

   private void serveMob(HttpServletRequest req, HttpServletResponse resp) throws IOException {
      SessionAuthData[] login = new SessionAuthData[1];
      String auth = req.getHeader("Authorization");
      if (auth != null && auth.startsWith("Basic ")) {
         String[] userPassword = new String(Base64.getDecoder().decode(auth.substring(6).trim()),
               StandardCharsets.UTF_8).split(":", 2);
         if (userPassword.length == 2) {
            _mobAuthenticator.authenticate(userPassword[0], userPassword[1],
                  authData -> login[0] = authData);
         }
      }
      Response response = new Response(resp, req.isAsyncStarted() ? req.getAsyncContext() : null);
      response.setContentType("text/plain; charset=UTF-8");
      if (login[0] == null) {
         resp.setHeader("WWW-Authenticate", "Basic realm=\"MOB\"");
         response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
      } else {
         StringBuilder page = new StringBuilder("Managed objects (user " + login[0].getUser() + ")\n");
         for (Map.Entry<String, AdapterServer> e : _endpoints.entrySet()) {
            for (ManagedObject mo : e.getValue().getManagedObjects()) {
               page.append(e.getKey()).append(' ').append(mo._getRef()).append('\n');
            }
         }
         response.setBody(page.toString().getBytes(StandardCharsets.UTF_8));
      }
      _mobResponder.respond(_responseStep.process(response));
   }
}
