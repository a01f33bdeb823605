// Stand-in for the management server ("VC", outside code): its ServiceInstance, ServiceDirectory and SessionManager over the vmomi stand-in on localhost.
package com.vmware.vim.query.server;

import com.vmware.vim.binding.vim.AboutInfo;
import com.vmware.vim.binding.vim.InternalServiceInstanceContent;
import com.vmware.vim.binding.vim.ServiceDirectory;
import com.vmware.vim.binding.vim.ServiceInstance;
import com.vmware.vim.binding.vim.ServiceInstanceContent;
import com.vmware.vim.binding.vim.SessionManager;
import com.vmware.vim.binding.vim.UserSession;
import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vmodl.fault.InvalidArgument;
import com.vmware.vim.binding.vmodl.fault.SecurityError;
import com.vmware.vim.sso.client.SamlToken;
import com.vmware.vim.vmomi.core.Future;
import com.vmware.vim.vmomi.server.ActivationValidator;
import com.vmware.vim.vmomi.server.AdapterServer;
import com.vmware.vim.vmomi.server.ServerFuture;
import com.vmware.vim.vmomi.server.http.impl.TcServer;
import com.vmware.vim.vmomi.server.session.Session;

import java.net.URI;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The management server at http://localhost:&lt;port&gt;/sdk: users log in by password
 * ({@link #addUser}); its service directory lists the inventory service it was given (protocol
 * "vimWebServices", instance name "VSPHERE-INVENTORY-SERVICE/&lt;instance uuid&gt;"), for which a
 * logged-in session acquires login tickets.
 */
public class VcServer {
   public static final String PATH = "/sdk";
   static final String INVENTORY_ENDPOINT_KEY = "inventory-service";

   private final String _instanceUuid = UUID.randomUUID().toString();
   private final InventoryServer _inventory;
   private final AdapterServer _adapterServer = new AdapterServer();
   private final TcServer _server;
   private final Map<String, String> _passwords = new ConcurrentHashMap<>();
   private volatile List<X509Certificate> _stsCertificates;

   /**
    * @param port the port to listen on, 0 for a free one
    * @param inventory the (started) inventory service the directory lists
    */
   public VcServer(int port, InventoryServer inventory) {
      _inventory = inventory;
      _server = new TcServer(port, PATH, _adapterServer);
      _adapterServer.registerManagedObject(new ServiceInstanceImpl());
      _adapterServer.registerManagedObject(new ServiceDirectoryImpl());
      _adapterServer.registerManagedObject(new SessionManagerImpl());
      _adapterServer.setActivationValidators(Collections.singletonList(this::validate));
   }

   public VcServer start() throws Exception {
      _server.start();
      return this;
   }

   public void stop() throws Exception {
      _server.stop();
   }

   public URI getUri() {
      return _server.getEndpointUri(PATH);
   }

   public String getInstanceUuid() {
      return _instanceUuid;
   }

   public void addUser(String user, String password) {
      _passwords.put(user, password);
   }

   /** The STS certificates whose SAML tokens log in by token. */
   public void setTrustedStsCertificates(List<X509Certificate> certificates) {
      _stsCertificates = certificates;
   }

   /** Logging in and reading the service instance need no session; all else a logged-in one. */
   private void validate(com.vmware.vim.vmomi.server.Activation activation, ActivationValidator.Future future) {
      String type = activation.getTarget()._getRef().getType();
      if (activation.getSession().getAuthData() != null || type.equals("ServiceInstance")
            || activation.getMethod().getName().startsWith("login")) {
         future.setValid();
      } else {
         future.setFault(securityError("Session not authenticated"));
      }
   }

   private static SecurityError securityError(String message) {
      SecurityError fault = new SecurityError();
      fault.setMessage(message);
      return fault;
   }

   private ManagedObjectReference ref(String type, String value) {
      return new ManagedObjectReference(type, value, _adapterServer.getServerGuid());
   }

   private abstract class Mo implements ManagedObject {
      private final ManagedObjectReference _ref;

      Mo(String type, String value) {
         _ref = ref(type, value);
      }

      @Override
      public ManagedObjectReference _getRef() {
         return _ref;
      }
   }

   private final class ServiceInstanceImpl extends Mo implements ServiceInstance {
      ServiceInstanceImpl() {
         super("ServiceInstance", "ServiceInstance");
      }

      @Override
      public void retrieveContent(Future<ServiceInstanceContent> result) {
         result.set(getContent());
      }

      @Override
      public void getContent(Future<ServiceInstanceContent> result) {
         result.set(getContent());
      }

      @Override
      public ServiceInstanceContent getContent() {
         AboutInfo about = new AboutInfo();
         about.setInstanceUuid(_instanceUuid);
         ServiceInstanceContent content = new ServiceInstanceContent();
         content.setAbout(about);
         content.setSessionManager(ref("SessionManager", "SessionManager"));
         return content;
      }

      @Override
      public ServiceInstanceContent retrieveContent() {
         return getContent();
      }

      @Override
      public java.util.Calendar currentTime() {
         return java.util.Calendar.getInstance();
      }

      @Override
      public void retrieveInternalContent(Future<InternalServiceInstanceContent> result) {
         InternalServiceInstanceContent content = new InternalServiceInstanceContent();
         content.setServiceDirectory(ref("ServiceDirectory", "ServiceDirectory"));
         result.set(content);
      }
   }

   private final class ServiceDirectoryImpl extends Mo implements ServiceDirectory {
      ServiceDirectoryImpl() {
         super("ServiceDirectory", "ServiceDirectory");
      }

      @Override
      public void queryServiceEndpointList(Future<ServiceEndpoint[]> result) {
         ServiceEndpoint ep = new ServiceEndpoint();
         ep.setKey(INVENTORY_ENDPOINT_KEY);
         ep.setInstanceUuid(_inventory.getInstanceUuid());
         ep.setInstanceName("VSPHERE-INVENTORY-SERVICE/" + _instanceUuid);
         ep.setProtocol("vimWebServices");
         ep.setUrl(_inventory.getUri().toString());
         result.set(new ServiceEndpoint[] { ep });
      }
   }

   private final class SessionManagerImpl extends Mo implements SessionManager {
      SessionManagerImpl() {
         super("SessionManager", "SessionManager");
      }

      @Override
      public void login(String userName, String password, String locale, Future<UserSession> result) {
         if (password == null || !password.equals(_passwords.get(userName))) {
            throw securityError("Cannot log in user " + userName);
         }
         InventoryServer.login(session(result), userName);
         UserSession us = new UserSession();
         us.setKey(session(result).getSessionNonce());
         us.setUserName(userName);
         result.set(us);
      }

      @Override
      public void loginByToken(String locale, Future<UserSession> result) {
         SamlToken token;
         try {
            token = ((ServerFuture<?>) result).getActivation().findSamlToken(_stsCertificates);
         } catch (Exception e) {
            throw securityError("SAML token not accepted: " + e.getMessage());
         }
         if (token == null) {
            throw securityError("No SAML token");
         }
         String user = token.getSubject().getName() + "@" + token.getSubject().getDomain();
         InventoryServer.login(session(result), user);
         UserSession us = new UserSession();
         us.setKey(session(result).getSessionNonce());
         us.setUserName(user);
         result.set(us);
      }

      @Override
      public void logout(Future<Void> result) {
         session(result).closeSession();
         result.set(null);
      }

      @Override
      public void acquireSessionTicket(String serviceKey, Future<String> result) {
         if (!INVENTORY_ENDPOINT_KEY.equals(serviceKey)) {
            InvalidArgument fault = new InvalidArgument();
            fault.setMessage("No service endpoint " + serviceKey);
            throw fault;
         }
         result.set(_inventory.issueTicket(session(result).getAuthData().getUser()));
      }

      private Session session(Future<?> f) {
         return ((ServerFuture<?>) f).getActivation().getSession();
      }
   }
}
