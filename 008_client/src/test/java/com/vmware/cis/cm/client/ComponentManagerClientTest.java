/*
 * Starts an in-process component manager on a free port and drives ComponentManagerClient against
 * it. Two managed objects serve it: Cm, which refuses every token login and hands out the
 * sub-manager references, and Registry, which keeps registered services in a map. The server is
 * started once before all tests and stopped after them. The static search counter is shared by the
 * registry and the test, so the test can tell whether a lookup reached the server. The test
 * registers an SSO spec for node1, looks it up, checks the local url rewrite and the caching, and
 * reads a sub-manager reference.
 */
package com.vmware.cis.cm.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.vmware.cis.cm.common.CommonEndPointDataKey;
import com.vmware.vim.binding.cis.cm.ComponentManager;
import com.vmware.vim.binding.cis.cm.SearchCriteria;
import com.vmware.vim.binding.cis.cm.ServiceEndPoint;
import com.vmware.vim.binding.cis.cm.ServiceEndPointData;
import com.vmware.vim.binding.cis.cm.ServiceInfo;
import com.vmware.vim.binding.cis.cm.ServiceInstanceContent;
import com.vmware.vim.binding.cis.cm.ServiceManager;
import com.vmware.vim.binding.cis.cm.ServiceSpec;
import com.vmware.vim.binding.cis.cm.fault.InvalidLoginFault;
import com.vmware.vim.binding.cis.cm.monitor.HealthStatusManager;
import com.vmware.vim.binding.cis.cm.scm.ServiceConfigurationManager;
import com.vmware.vim.binding.cis.cm.site.SiteManager;
import com.vmware.vim.binding.impl.cis.cm.ServiceEndPointDataImpl;
import com.vmware.vim.binding.impl.cis.cm.ServiceInfoImpl;
import com.vmware.vim.binding.impl.cis.cm.ServiceInstanceContentImpl;
import com.vmware.vim.binding.impl.vmodl.LocalizableMessageImpl;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.vmomi.core.Future;
import com.vmware.vim.vmomi.core.types.VmodlTypeMap;
import com.vmware.vim.vmomi.server.AdapterServer;
import com.vmware.vim.vmomi.server.ManagedObjectBase;
import com.vmware.vim.vmomi.server.http.impl.TcServer;

import java.net.URI;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The client against a small component manager served by the vmomi runtime: a registry that keeps
 * the registered services in a map.
 */
class ComponentManagerClientTest {
   /**
    * Port 0 in startServer lets the system pick a free port, so the real address is read back with
    * getEndpointUri.
    */
   private static TcServer _server;
   /**
    * Static because the Registry instance is created inside startServer and the test holds no
    * reference to it; only search increments it.
    */
   private static final AtomicInteger _searches = new AtomicInteger();

   /**
    * Implements just login, logout and the service instance content. loginByToken sets
    * InvalidLoginFault on every call, so no token login ever succeeds.
    */
   static class Cm extends ManagedObjectBase implements ComponentManager {
      Cm(AdapterServer as) {
         super("ComponentManager", as);
      }

      public void loginByToken(Future<Void> f) {
         LocalizableMessageImpl msg = new LocalizableMessageImpl();
         msg.setKey("cis.exception.invalidLoginFault.noToken");
         f.setException(new InvalidLoginFault(msg));
      }

      public void logout(Future<Void> f) {
         f.set();
      }

      /**
       * The ids given to ref must match the names passed to ManagedObjectBase for a reference to
       * reach a registered object; the test reads back only the ServiceManager one.
       */
      public void retrieveServiceInstanceContent(Future<ServiceInstanceContent> f) {
         ServiceInstanceContent content = new ServiceInstanceContentImpl();
         content.setSiteManager(ref(SiteManager.class, "SiteManager"));
         content.setHealthStatusManager(ref(HealthStatusManager.class, "HealthStatusManager"));
         content.setServiceManager(ref(ServiceManager.class, "ServiceManager"));
         content.setServiceConfigurationManager(
               ref(ServiceConfigurationManager.class, "ServiceConfigurationManager"));
         f.set(content);
      }

      /**
       * Pairs the WSDL name that the global type map holds for the binding interface with the
       * object id.
       */
      private static ManagedObjectReference ref(Class<?> type, String id) {
         return new ManagedObjectReference(
               VmodlTypeMap.Factory.getTypeMap().getEvdatixType(type).getWsdlName(), id);
      }
   }

   /**
    * Keyed by service id, so registering an id twice replaces the earlier entry. Only register,
    * search and retrieve work; every other operation completes its future with
    * UnsupportedOperationException.
    */
   static class Registry extends ManagedObjectBase implements ServiceManager {
      final Map<String, ServiceInfo> _services = new ConcurrentHashMap<>();

      Registry(AdapterServer as) {
         super("ServiceManager", as);
      }

      /**
       * Only the host, type and endpoints are copied from the spec into the new ServiceInfo.
       */
      public void registerService(String id, ServiceSpec spec, Future<String> f) {
         ServiceInfo info = new ServiceInfoImpl();
         info.setServiceId(id);
         info.setHostId(spec.getHostId());
         info.setServiceType(spec.getServiceType());
         info.setServiceEndPoints(spec.getServiceEndPoints());
         _services.put(id, info);
         f.set(id);
      }

      /**
       * Matches on the service type's type id alone and ignores the product id; when nothing
       * matches, the result is an empty array rather than null.
       */
      public void search(SearchCriteria criteria, Future<ServiceInfo[]> f) {
         _searches.incrementAndGet();
         f.set(_services.values().stream()
               .filter(s -> s.getServiceType().getTypeId().equals(criteria.getServiceType().getTypeId()))
               .toArray(ServiceInfo[]::new));
      }

      public void reRegisterService(String id, ServiceSpec spec, Future<Void> f) {
         f.setException(new UnsupportedOperationException());
      }

      public void unregisterService(String id, Future<Void> f) {
         f.setException(new UnsupportedOperationException());
      }

      /**
       * An unknown id completes the future with null rather than a fault.
       */
      public void retrieveService(String id, Future<ServiceInfo> f) {
         f.set(_services.get(id));
      }

      public void getServiceStatus(String id, long timeout, Future<String> f) {
         f.setException(new UnsupportedOperationException());
      }

      public void startService(String id, long timeout, Future<Void> f) {
         f.setException(new UnsupportedOperationException());
      }

      public void restartService(String id, long timeout, Future<Void> f) {
         f.setException(new UnsupportedOperationException());
      }

      public void stopService(String id, long timeout, Future<Void> f) {
         f.setException(new UnsupportedOperationException());
      }
   }

   /**
    * Both objects are registered on the adapter before the server starts, under the /cm/sdk path
    * that the test later asks the endpoint URI for.
    */
   @BeforeAll
   static void startServer() throws Exception {
      AdapterServer as = new AdapterServer();
      as.registerManagedObject(new Cm(as));
      as.registerManagedObject(new Registry(as));
      _server = new TcServer(0, "/cm/sdk", as);
      _server.start();
   }

   @AfterAll
   static void stopServer() throws Exception {
      _server.stop();
   }

   /**
    * Admin (index 0) and STS (index 1) get public urls on the given host. Only the admin endpoint
    * gets a local url data entry, so only that one can be rewritten.
    */
   private static ServiceSpec spec(String hostId) throws Exception {
      ServiceSpec spec = ServiceSpecFactory.createSsoServiceSpec(null, "https://" + hostId + "/sso-adminserver/sdk",
            "https://" + hostId + "/sts/STSService");
      spec.setHostId(hostId);
      ServiceEndPoint admin = spec.getServiceEndPoints()[0];
      admin.setEndPointData(new ServiceEndPointData[] { new ServiceEndPointDataImpl(
            CommonEndPointDataKey.LOCAL_URL.endPointDataKey(), "http://localhost:7080/sso-adminserver/sdk") });
      return spec;
   }

   @Test
   void registersAndLooksUpServiceWithLocalUrlForClientHost() throws Exception {
      URI sdk = _server.getEndpointUri("/cm/sdk");
      // The hostId query names node1, the same host as the registered spec, which is the case
      // where the local url applies. The two nulls are passed as they stand.
      ComponentManagerClient cm = new ComponentManagerClient(new URI(sdk + "?hostId=node1"), null, null);
      try {
         // An InvalidLoginFault answers the probe, so the server counts as started.
         cm.waitForStart(1, 0);
         cm.registerService("sso-1", spec("node1"));

         // The client runs on node1, the service's host: its endpoint with a local url is
         // rewritten to it, the other one stays.
         ServiceInfo sso = cm.lookupSso(false);
         assertEquals("http://localhost:7080/sso-adminserver/sdk",
               sso.getServiceEndPoints()[0].getUrl().toString());
         assertEquals("https://node1/sts/STSService", sso.getServiceEndPoints()[1].getUrl().toString());

         // A cached lookup does not ask the server again.
         int searches = _searches.get();
         // Both checks must hold: assertSame needs the exact instance from the first lookup, and
         // the counter read just before must not move, so the second call made no search.
         assertSame(sso, cm.lookupSso(true));
         assertEquals(searches, _searches.get());

         // The sub-manager of the asked type is found in the service instance content.
         ServiceManager sm = cm.getSubManager(ServiceManager.class);
         // Only the object id in the reference is checked; no call goes through the stub.
         assertEquals("ServiceManager", sm._getRef().getValue());
      } finally {
         // In finally, so the client is shut down even when an assertion fails.
         cm.shutdown();
      }
   }
}
