// Stand-in for the inventory (query) service (outside code): HTTP query, feed and login endpoints and its vmomi managed objects on localhost.
package com.vmware.vim.query.server;

import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vmodl.MethodFault;
import com.vmware.vim.vmomi.core.impl.MethodCall;
import com.vmware.vim.vmomi.server.ActivationValidator;
import com.vmware.vim.vmomi.server.AdapterServer;
import com.vmware.vim.vmomi.server.http.impl.TcServer;
import com.vmware.vim.vmomi.server.session.Session;
import com.vmware.vim.vmomi.server.session.SessionAuthData;

import java.net.URI;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;

/**
 * The inventory service at http://localhost:&lt;port&gt;: the query client's HTTP calls
 * ({@code /login/?action=loginByTicket|logout}, {@code /secure/query/}, {@code /secure/query/N2R?id},
 * {@code /secure/atom?providerid=}, {@code /secure/status/}, {@code /secure/provider/atom/}) and
 * the vmomi managed objects at {@code /vmomi/sdk/}: InventoryService:service,
 * InventoryServiceSessionManager:sessionManager, InventoryServiceProviderManager:ds-provider-mgr,
 * KVManager:ds-kv-mgr, KVSessionManager:kvSessionManager, LocalKVManager:local-kv-mgr,
 * LocalKVSessionManager:localKvSessionManager. Users log in by password (see {@link #addUser}),
 * by a ticket ({@link #issueTicket}) or by a SAML token of a trusted STS; every other call needs
 * a logged-in session. More managed objects can be served through {@link #getAdapterServer()}.
 * {@link #main} starts it with a {@link VcServer} listing it; settings: {@code standin.inventory.port}
 * (default 7091), {@code standin.vc.port} (default 7092), {@code standin.inventory.user.<name>.password}
 * (users of both).
 */
public class InventoryServer {
   public static final String VMOMI_PATH = "/vmomi/sdk/";

   private final String _instanceUuid = UUID.randomUUID().toString();
   private final InventoryStore _store = new InventoryStore();
   private final AdapterServer _adapterServer = new AdapterServer();
   private final TcServer _server;
   private final Map<String, String> _passwords = new ConcurrentHashMap<>();
   private final Map<String, String> _tickets = new ConcurrentHashMap<>();
   private volatile List<X509Certificate> _stsCertificates = Collections.emptyList();

   /** @param port the port to listen on, 0 for a free one */
   public InventoryServer(int port) {
      _server = new TcServer(port, VMOMI_PATH, _adapterServer);
      _adapterServer.registerManagedObject(new ServiceImpl(this));
      _adapterServer.registerManagedObject(new ProviderManagerImpl(this));
      _adapterServer.registerManagedObject(new KvManagerImpl(this));
      _adapterServer.registerManagedObject(new LocalKvManagerImpl(this));
      _adapterServer.registerManagedObject(new SessionManagerImpl(this, "InventoryServiceSessionManager", "sessionManager"));
      _adapterServer.registerManagedObject(new SessionManagerImpl(this, "KVSessionManager", "kvSessionManager"));
      _adapterServer.registerManagedObject(new SessionManagerImpl(this, "LocalKVSessionManager", "localKvSessionManager"));
      List<ActivationValidator> validators = new ArrayList<>();
      validators.add(this::validate);
      _adapterServer.setActivationValidators(validators);
   }

   public InventoryServer start() throws Exception {
      _server.start();
      Tomcat tomcat = _server.getServer();
      Context context = (Context) tomcat.getHost().findChild("");
      Tomcat.addServlet(context, "inventory", new InventoryServlet(this));
      context.addServletMappingDecoded("/secure/*", "inventory");
      context.addServletMappingDecoded("/login/*", "inventory");
      return this;
   }

   public void stop() throws Exception {
      _server.stop();
   }

   /** The service's base URI (clients add /secure, /login, /vmomi/sdk/), once started. */
   public URI getUri() {
      return _server.getEndpointUri("");
   }

   public String getInstanceUuid() {
      return _instanceUuid;
   }

   public InventoryStore getStore() {
      return _store;
   }

   public AdapterServer getAdapterServer() {
      return _adapterServer;
   }

   public void addUser(String user, String password) {
      _passwords.put(user, password);
   }

   /** The STS certificates whose SAML tokens log users in. */
   public void setTrustedStsCertificates(List<X509Certificate> certificates) {
      _stsCertificates = new ArrayList<>(certificates);
   }

   List<X509Certificate> getTrustedStsCertificates() {
      return _stsCertificates;
   }

   boolean checkPassword(String user, String password) {
      return password != null && password.equals(_passwords.get(user));
   }

   /** A one-time ticket that logs the user in (what the management server hands out). */
   public String issueTicket(String user) {
      String ticket = UUID.randomUUID().toString();
      _tickets.put(ticket, user);
      return ticket;
   }

   /** The user of the ticket, which is used up; null if it is unknown. */
   String redeemTicket(String ticket) {
      return ticket != null ? _tickets.remove(ticket) : null;
   }

   /** The session of the request's session cookie, null if none. */
   Session session(HttpServletRequest req) {
      if (req.getCookies() != null) {
         for (Cookie c : req.getCookies()) {
            if (MethodCall.SESSION_COOKIE.equals(c.getName())) {
               return _server.getSessionManager().getSession(c.getValue());
            }
         }
      }
      return null;
   }

   Session createSession() {
      return _server.getSessionManager().createSession();
   }

   static void login(Session session, String user) {
      session.setAuthData(new SessionAuthData() {
         @Override
         public String getUser() {
            return user;
         }

         @Override
         public void sessionClosed() {
         }
      });
   }

   /** Session managers take every call; the other objects only those of logged-in sessions. */
   private void validate(com.vmware.vim.vmomi.server.Activation activation, ActivationValidator.Future future) {
      ManagedObjectReference ref = activation.getTarget()._getRef();
      if (ref.getType().endsWith("SessionManager") || activation.getSession().getAuthData() != null) {
         future.setValid();
         return;
      }
      MethodFault fault;
      if ("KVManager".equals(ref.getType())) {
         fault = new com.vmware.vim.binding.cis.kv.fault.NotAuthenticatedFault();
      } else if ("LocalKVManager".equals(ref.getType())) {
         fault = new com.vmware.vim.binding.cis.kvlocal.fault.NotAuthenticatedFault();
      } else {
         fault = new com.vmware.vim.binding.dataservice.fault.NotAuthenticatedFault();
      }
      fault.setMessage("Session not authenticated");
      future.setFault(fault);
   }

   /** A managed object with a fixed reference. */
   abstract static class Mo implements ManagedObject {
      private final ManagedObjectReference _ref;

      Mo(InventoryServer server, String type, String value) {
         _ref = new ManagedObjectReference(type, value, server._adapterServer.getServerGuid());
      }

      @Override
      public ManagedObjectReference _getRef() {
         return _ref;
      }
   }

   public static void main(String[] args) throws Exception {
      InventoryServer server = new InventoryServer(Integer.getInteger("standin.inventory.port", 7091)).start();
      VcServer vc = new VcServer(Integer.getInteger("standin.vc.port", 7092), server);
      for (String name : System.getProperties().stringPropertyNames()) {
         if (name.startsWith("standin.inventory.user.") && name.endsWith(".password")) {
            String user = name.substring(23, name.length() - 9);
            server.addUser(user, System.getProperty(name));
            vc.addUser(user, System.getProperty(name));
         }
      }
      vc.start();
      System.out.println("Inventory service stand-in at " + server.getUri() + ", management server at " + vc.getUri());
      Thread.currentThread().join();
   }
}
