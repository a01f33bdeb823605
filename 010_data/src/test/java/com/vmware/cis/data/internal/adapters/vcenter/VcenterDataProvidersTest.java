/*
 * Starts several in-process servers: an SSO server, a vCenter VIM server with three VMs, two hosts
 * and a custom field, a vAPI server holding compute policies and content libraries, and a lookup
 * service where all three endpoints are registered. It then connects through a service locator
 * with a token for the user alice. Each test builds a QueryClauseAnalyzer over the connection's
 * providers, picks the provider for a query and runs it, so provider discovery, token checks,
 * query routing and the vAPI session check are exercised together. The servers, locator, executor
 * and connection are static and shared by all tests; they are started once before the first test
 * and stopped after the last.
 */
package com.vmware.cis.data.internal.adapters.vcenter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vmware.cis.common.sso.impl.ClientHelperImpl;
import com.vmware.cis.data.api.Filter;
import com.vmware.cis.data.api.LogicalOperator;
import com.vmware.cis.data.api.PropertyPredicate;
import com.vmware.cis.data.api.PropertyPredicate.ComparisonOperator;
import com.vmware.cis.data.api.Query;
import com.vmware.cis.data.api.ResultSet;
import com.vmware.cis.data.api.SortCriterion;
import com.vmware.cis.data.config.ServiceConfiguration;
import com.vmware.cis.data.internal.adapters.federation.ServiceEndpointDiscovery;
import com.vmware.cis.data.internal.adapters.lookup.LsBasedServiceLocator;
import com.vmware.cis.data.internal.adapters.lookup.ServiceLocator;
import com.vmware.cis.data.internal.adapters.vapi.VapiApiProviderFactory;
import com.vmware.cis.data.internal.adapters.vapi.VapiDataProviderConfig;
import com.vmware.cis.data.internal.adapters.vmomi.VmomiDataProviderConfig;
import com.vmware.cis.data.internal.provider.CompositeDataProviderConnection;
import com.vmware.cis.data.internal.provider.ProviderRepository;
import com.vmware.cis.data.internal.provider.QueryClauseAnalyzer;
import com.vmware.vapi.core.ApiProvider;
import com.vmware.vapi.core.AsyncHandle;
import com.vmware.vapi.core.ExecutionContext;
import com.vmware.vapi.security.AuthenticationHandler;
import com.vmware.vapi.security.PrincipalId;
import com.vmware.vapi.security.SessionSecurityContext;
import com.vmware.vapi.standin.InventoryDataProviderService;
import com.vmware.vapi.standin.VapiHttpClient;
import com.vmware.vapi.standin.VapiHttpServer;
import com.vmware.vcenter.apigw.api.sso.SsoDomain;
import com.vmware.vcenter.apigw.api.sso.tokenmgmt.SamlTokenEx;
import com.vmware.vcenter.apigw.api.sso.tokenmgmt.TokenProvider;
import com.vmware.vim.binding.lookup.ServiceRegistration;
import com.vmware.vim.binding.vim.CustomFieldsManager;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.lookup.server.LookupServer;
import com.vmware.vim.query.server.VcInventory;
import com.vmware.vim.query.server.VcServer;
import com.vmware.vim.sso.client.SamlToken;
import com.vmware.vim.sso.server.SsoServer;
import com.vmware.vim.vmomi.core.types.VmodlContext;

import java.net.URI;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The providers of a vCenter federated over the stand-ins: the VIM query API of the
 * management server (logged in with the caller's SSO token) and a vAPI data provider, found
 * through a service locator and queried through the engine.
 */
class VcenterDataProvidersTest {
   /**
    * These are the model names served by the vAPI inventory, and queries name their properties as
    * the model, a slash and the property.
    */
   private static final String POLICY_MODEL = "com.vmware.vcenter.compute.policies.PolicyModel";
   private static final String LIBRARY_MODEL = "com.vmware.content.LibraryModel";

   private static SsoServer _sso;
   private static VcServer _vc;
   private static VapiHttpServer _vapi;
   private static LookupServer _lookup;
   private static VmodlContext _vmodl;
   private static ServiceLocator _locator;
   private static ExecutorService _executor;
   private static CompositeDataProviderConnection _connection;

   @BeforeAll
   static void start() throws Exception {
      // The tokens method logs in with the password these settings define for alice.
      _sso = SsoServer.start(aliceSettings());

      _vc = new VcServer(0, null);
      // The vCenter accepts only tokens signed by this SSO server, which is why a token from a
      // second SSO server is refused in a later test.
      _vc.setTrustedStsCertificates(Collections.singletonList(_sso.getSigningCertificate()));
      // This VM data fixes the expected results: web-1 and db-1 are poweredOn on host-1, web-2 is
      // poweredOff on host-2, and the owner field is web-team for the web VMs and db-team
      // otherwise.
      addVm("vm-1", "web-1", "poweredOn", "host-1");
      addVm("vm-2", "web-2", "poweredOff", "host-2");
      addVm("vm-3", "db-1", "poweredOn", "host-1");
      // The host names let a subquery map esx-a to host-1.
      _vc.getInventory().add("HostSystem", new ManagedObjectReference("HostSystem", "host-1"),
            Collections.singletonMap("name", "esx-a"));
      _vc.getInventory().add("HostSystem", new ManagedObjectReference("HostSystem", "host-2"),
            Collections.singletonMap("name", "esx-b"));
      // Key 1 is the key addVm gives each owner value, so CustomFieldAssociation queries can match
      // the field by the name owner.
      _vc.addCustomField(1, "owner", "VirtualMachine");
      _vc.start();

      // One inventory serves both vAPI models: the policies gold and silver, and the libraries
      // isos and templates.
      VcInventory policyInventory = new VcInventory();
      policyInventory.add(POLICY_MODEL, "policy-1", Collections.singletonMap("name", "gold"));
      policyInventory.add(POLICY_MODEL, "policy-2", Collections.singletonMap("name", "silver"));
      policyInventory.add(LIBRARY_MODEL, "lib-1", Collections.singletonMap("name", "isos"));
      policyInventory.add(LIBRARY_MODEL, "lib-2", Collections.singletonMap("name", "templates"));
      InventoryDataProviderService policies = new InventoryDataProviderService(policyInventory);
      // The same service object answers both the query and the schema calls, and every call must
      // pass the GatewaySessions check.
      _vapi = new VapiHttpServer(0)
            .register(InventoryDataProviderService.QUERY_SERVICE, policies)
            .register(InventoryDataProviderService.SCHEMA_SERVICE, policies)
            .addAuthenticationHandler(new GatewaySessions())
            .start();

      // The services register with the lookup service; the locator finds them there, and the
      // VIM version of vCenter from its versions file.
      _lookup = new LookupServer(0, "site").start();
      // vCenter registers as a VMOMI VIM endpoint, while the compute policy and content library
      // services both register the same vAPI server URI, each with its own endpoint type.
      register("vc-1", "com.vmware.cis", "vcenterserver", "8.0", _vc.getUri(),
            ServiceEndpointDiscovery.PROTOCOL_VMOMI, ServiceEndpointDiscovery.PROVIDER_ENDPOINT_TYPE_VIM);
      register("cp-1", "com.vmware.vcenter", "vcenter.computepolicy", "1.0", _vapi.getUri(),
            ServiceEndpointDiscovery.PROTOCOL_VAPI, ServiceEndpointDiscovery.PROVIDER_ENDPOINT_TYPE_CP);
      register("cl-1", "com.vmware.cis", "cis.cls", "1.0", _vapi.getUri(),
            ServiceEndpointDiscovery.PROTOCOL_VAPI, ServiceEndpointDiscovery.PROVIDER_ENDPOINT_TYPE_CLS);
      // The same VMODL context goes to the locator here and to the VMOMI provider config in the
      // builder.
      _vmodl = VmodlContext.createContext(new String[] { "com.vmware.vim.binding.vim" });
      // Here and in the builder, the feature predicate answers false for every feature.
      _locator = new LsBasedServiceLocator(_lookup::getServiceRegistration,
            new NoTrustStoreConfiguration(), "other-node", feature -> false, null, _vmodl, false);
      _executor = Executors.newCachedThreadPool();
      // Most tests share this connection; two build their own so they can change the token or the
      // executor.
      _connection = connect(tokens(_sso));
   }

   private static Properties aliceSettings() {
      Properties ssoSettings = new Properties();
      ssoSettings.setProperty("sso.user.alice.password", "secret");
      return ssoSettings;
   }

   /** Connects to the providers of the located endpoints with the caller's tokens. */
   private static CompositeDataProviderConnection connect(TokenProvider tokens) {
      // vAPI calls go over HTTP to the vAPI server, and queries run on the shared executor, which
      // stop shuts down only after closing the connection.
      return builder(tokens, new VapiHttpClient(_vapi.getUri())).withExecutor(_executor).connect();
   }

   /** A builder for the located endpoints, reaching the vAPI endpoints through the given API. */
   private static VcenterDataProviders.Builder builder(TokenProvider tokens, ApiProvider api) {
      // The API gateway forwards to the endpoint; here the gateway is the endpoint itself.
      VapiApiProviderFactory gateway = new VapiApiProviderFactory.Builder(api, "session-1").build();
      // The local SSO domain matches the domain attributes that register writes. The gateway's
      // session id matches the only session GatewaySessions accepts; any other id would make every
      // vAPI call fail authentication.
      return VcenterDataProviders
            .forEndpoints(FederatedVcenterServiceEndpoints.fromLocator(_locator), tokens,
                  feature -> false)
            .withLocalSsoDomain(new SsoDomain("vsphere.local", "vsphere.local", "LOCAL"))
            .withVmomiDataProviderConfig(VmomiDataProviderConfig.Builder.create()
                  .withEvdatixContext(_vmodl)
                  .build())
            .withVapiDataProviderConfig(VapiDataProviderConfig.Builder.create(gateway, 10000).build());
   }

   /** Alice's token from the SSO server. */
   private static TokenProvider tokens(SsoServer sso) throws Exception {
      // Acquires a bearer token for alice, checking the STS by its SSL certificate and the token
      // by the signing certificate of the same server.
      SamlToken token = new ClientHelperImpl(sso.getStsUrl(),
            new X509Certificate[] { sso.getSslCertificate() },
            new X509Certificate[] { sso.getSigningCertificate() })
            .acquireBearerToken("alice", "secret".toCharArray(), 600);
      // Every SSO domain gets the same token, and there is no private key because the token is a
      // bearer token.
      return ssoDomain -> new SamlTokenEx() {
         @Override
         public SamlToken getToken() {
            return token;
         }

         @Override
         public Optional<PrivateKey> getPrivateKey() {
            return Optional.empty();
         }
      };
   }

   /**
    * Adds a VM with a name, power state, host reference and one owner custom value under key 1;
    * the value is web-team when the name starts with web and db-team otherwise, so web-1 and web-2
    * are the web-team VMs.
    */
   private static void addVm(String id, String name, String powerState, String host) {
      Map<String, Object> properties = new HashMap<>();
      properties.put("name", name);
      properties.put("runtime/powerState", powerState);
      properties.put("runtime/host", new ManagedObjectReference("HostSystem", host));
      CustomFieldsManager.StringValue owner = new CustomFieldsManager.StringValue();
      owner.setKey(1);
      owner.setValue(name.startsWith("web") ? "web-team" : "db-team");
      properties.put("customValue", new CustomFieldsManager.StringValue[] { owner });
      _vc.getInventory().add("VirtualMachine", new ManagedObjectReference("VirtualMachine", id),
            properties);
   }

   /**
    * Registers one endpoint under the given id on node-1, with the vsphere.local domain
    * attributes, and with the protocol and endpoint type the caller picks from the
    * ServiceEndpointDiscovery constants.
    */
   private static void register(String id, String product, String type, String version, URI url,
         String protocol, String endpointType) throws Exception {
      ServiceRegistration.Endpoint endpoint = new ServiceRegistration.Endpoint();
      endpoint.setUrl(url);
      endpoint.setEndpointType(new ServiceRegistration.EndpointType(protocol, endpointType));
      ServiceRegistration.CreateSpec spec = new ServiceRegistration.CreateSpec();
      spec.setServiceType(new ServiceRegistration.ServiceType(product, type));
      spec.setNodeId("node-1");
      spec.setServiceVersion(version);
      spec.setServiceEndpoints(new ServiceRegistration.Endpoint[] { endpoint });
      spec.setServiceAttributes(new ServiceRegistration.Attribute[] {
            attribute("domainId", "vsphere.local"), attribute("domainName", "vsphere.local"),
            attribute("domainType", "LOCAL") });
      _lookup.getServiceRegistration().create(id, spec);
   }

   private static ServiceRegistration.Attribute attribute(String key, String value) {
      ServiceRegistration.Attribute attribute = new ServiceRegistration.Attribute();
      attribute.setKey(key);
      attribute.setValue(value);
      return attribute;
   }

   /** No system-wide trust store: each endpoint is trusted by the certificates it registered. */
   private static final class NoTrustStoreConfiguration implements ServiceConfiguration {
      @Override
      public KeyStore getTrustStore() {
         return null;
      }

      @Override
      public String getServiceNodeId() {
         return null;
      }

      @Override
      public URI getLookupServiceLocation() {
         return _lookup.getUri();
      }

      @Override
      public PrivateKey getSolutionKey() {
         return null;
      }

      @Override
      public X509Certificate getSolutionCertificate() {
         return null;
      }
   }

   /** The API gateway's session check: only calls in the session "session-1" pass. */
   private static final class GatewaySessions implements AuthenticationHandler {
      @Override
      public void authenticate(ExecutionContext.SecurityContext ctx,
            AsyncHandle<AuthenticationResult> asyncHandle) {
         // The session id may arrive as a char array or as another object, so it is turned into a
         // string either way before the check.
         Object id = ctx.getProperty(SessionSecurityContext.SESSION_ID_KEY);
         String session = id instanceof char[] ? new String((char[]) id) : String.valueOf(id);
         if (!"session-1".equals(session)) {
            // Returning right after the error keeps the handle from also receiving a result.
            asyncHandle.setError(new IllegalStateException("Unknown session " + session));
            return;
         }
         // Every accepted call runs as alice of vsphere.local, with no groups.
         asyncHandle.setResult(new AuthenticationResult() {
            @Override
            public PrincipalId getUser() {
               return new PrincipalId() {
                  @Override
                  public String getName() {
                     return "alice";
                  }

                  @Override
                  public String getDomain() {
                     return "vsphere.local";
                  }
               };
            }

            @Override
            public List<PrincipalId> getGroups() {
               return Collections.emptyList();
            }
         });
      }

      @Override
      public List<String> supportedAuthenticationSchemes() {
         // Only the session id scheme is handled, so vAPI calls are authenticated by session and
         // not by SSO token.
         return Collections.singletonList(SessionSecurityContext.SESSION_ID_SCHEME_ID);
      }
   }

   @AfterAll
   static void stop() throws Exception {
      // The null check covers a start that failed before the connection was made, and the
      // connection is closed before the executor and the servers it uses are stopped.
      if (_connection != null) {
         _connection.close();
      }
      _executor.shutdownNow();
      _vapi.close();
      _lookup.stop();
      _vc.stop();
      _sso.stop();
   }

   @Test
   void queriesTheVimAndTheVapiProvidersOfTheFederation() {
      QueryClauseAnalyzer analyzer =
            new QueryClauseAnalyzer(ProviderRepository.forProviders(_connection.getDataProviders()));

      // Of the three VMs, vm-1 (web-1) and vm-3 (db-1) are poweredOn, and sorted by name db-1
      // comes first, so the one-item page is db-1 while the total count is 2.
      Query vms = Query.Builder.select("VirtualMachine/name", "VirtualMachine/runtime/host")
            .from("VirtualMachine")
            .where("VirtualMachine/runtime/powerState", ComparisonOperator.EQUAL, "poweredOn")
            .orderBy(Collections.singletonList(new SortCriterion("VirtualMachine/name")))
            .limit(1).withTotalCount(true).build();
      ResultSet vmResult = analyzer.getQueryProvider(vms).executeQuery(vms);
      assertEquals(1, vmResult.getItems().size());
      assertEquals("db-1", vmResult.getItems().get(0).get("VirtualMachine/name"));
      assertEquals(Integer.valueOf(2), vmResult.getTotalCount());
      // Keys and references carry the vCenter's GUID, so they route back to it.
      ManagedObjectReference key = (ManagedObjectReference) vmResult.getItems().get(0).getKey();
      assertEquals("vm-3", key.getValue());
      assertTrue(key.getServerGuid() != null);

      // LIKE g* matches gold but not silver, and the values are read by index in selection order.
      Query policies = Query.Builder.select(POLICY_MODEL + "/name").from(POLICY_MODEL)
            .where(POLICY_MODEL + "/name", ComparisonOperator.LIKE, "g*").build();
      ResultSet policyResult = analyzer.getQueryProvider(policies).executeQuery(policies);
      List<Object> names = new ArrayList<>();
      policyResult.getItems().forEach(item -> names.add(item.get(0)));
      assertEquals(Collections.singletonList("gold"), names);
   }

   @Test
   void sendsAQueryValuedPredicateToVcenterAsPartOfOneBatch() {
      // The host subquery selects the key of esx-a, which is host-1, and the outer query keeps the
      // VMs on that host, web-1 and db-1, sorted as db-1, web-1.
      Query hostsNamedA = Query.Builder.select("HostSystem/@modelKey").from("HostSystem")
            .where("HostSystem/name", ComparisonOperator.EQUAL, "esx-a").build();
      Query vms = Query.Builder.select("VirtualMachine/name").from("VirtualMachine")
            .where("VirtualMachine/runtime/host", ComparisonOperator.EQUAL, hostsNamedA)
            .orderBy(Collections.singletonList(new SortCriterion("VirtualMachine/name")))
            .build();
      QueryClauseAnalyzer analyzer =
            new QueryClauseAnalyzer(ProviderRepository.forProviders(_connection.getDataProviders()));

      ResultSet result = analyzer.getQueryProvider(vms).executeQuery(vms);

      List<Object> names = new ArrayList<>();
      result.getItems().forEach(item -> names.add(item.get(0)));
      assertEquals(Arrays.asList("db-1", "web-1"), names);
   }

   @Test
   void keepsTheLibrariesThatOneOfTwoExclusionsLetsThrough() {
      QueryClauseAnalyzer analyzer =
            new QueryClauseAnalyzer(ProviderRepository.forProviders(_connection.getDataProviders()));
      // Collects the keys of both libraries in the order they are returned, so each can be
      // excluded on its own below.
      Query all = Query.Builder.select(LIBRARY_MODEL + "/name").from(LIBRARY_MODEL).build();
      List<Object> keys = new ArrayList<>();
      analyzer.getQueryProvider(all).executeQuery(all).getItems().forEach(item -> keys.add(item.getKey()));

      // Each NOT_IN excludes one library and the OR lets an item through when either predicate
      // holds, so each library passes the predicate that does not name it and both come back.
      Query notBoth = Query.Builder.select(LIBRARY_MODEL + "/name").from(LIBRARY_MODEL)
            .where(new Filter(Arrays.asList(
                  new PropertyPredicate("@modelKey", ComparisonOperator.NOT_IN, keys.subList(0, 1)),
                  new PropertyPredicate("@modelKey", ComparisonOperator.NOT_IN, keys.subList(1, 2))),
                  LogicalOperator.OR))
            .build();

      assertEquals(2, analyzer.getQueryProvider(notBoth).executeQuery(notBoth).getItems().size());
   }

   @Test
   void findsTheEntitiesOfACustomFieldValue() {
      // The name owner selects the custom field with key 1, and LIKE web* matches web-team, the
      // value of vm-1 and vm-2, but not db-team, the value of vm-3.
      Query owned = Query.Builder.select("CustomFieldAssociation/entity")
            .from("CustomFieldAssociation")
            .where(new PropertyPredicate("CustomFieldAssociation/name", ComparisonOperator.EQUAL, "owner"),
                  new PropertyPredicate("CustomFieldAssociation/value", ComparisonOperator.LIKE, "web*"))
            .build();
      QueryClauseAnalyzer analyzer =
            new QueryClauseAnalyzer(ProviderRepository.forProviders(_connection.getDataProviders()));

      ResultSet result = analyzer.getQueryProvider(owned).executeQuery(owned);

      List<Object> vms = new ArrayList<>();
      result.getItems().forEach(item -> vms.add(((ManagedObjectReference) item.get(0)).getValue()));
      assertEquals(Arrays.asList("vm-1", "vm-2"), vms);
   }

   @Test
   void leavesOutTheVcenterThatRefusesTheCallersToken() throws Exception {
      // This second SSO server defines the same user, but signs its tokens with a certificate the
      // vCenter does not trust.
      SsoServer otherSso = SsoServer.start(aliceSettings());
      try (CompositeDataProviderConnection connection = connect(tokens(otherSso))) {
         QueryClauseAnalyzer analyzer =
               new QueryClauseAnalyzer(ProviderRepository.forProviders(connection.getDataProviders()));
         Query vms = Query.Builder.select("VirtualMachine/name").from("VirtualMachine").build();
         // With the vCenter left out, no provider serves VirtualMachine, so picking a provider
         // throws.
         assertThrows(IllegalArgumentException.class, () -> analyzer.getQueryProvider(vms));

         Query policies = Query.Builder.select(POLICY_MODEL + "/name").from(POLICY_MODEL).build();
         // The vAPI providers still answer because GatewaySessions checks the session id and not
         // the token.
         assertEquals(2, analyzer.getQueryProvider(policies).executeQuery(policies).getItems().size());
      } finally {
         // The try has already closed the connection by the time this stops the second SSO server.
         otherSso.stop();
      }
   }

   @Test
   void runsTheQueriesOfAConnectionWithoutExecutorOnDaemonThreads() throws Exception {
      // The recording API notes the calling thread of each vAPI call and passes the call on
      // unchanged to the real client.
      VapiHttpClient vapi = new VapiHttpClient(_vapi.getUri());
      List<Thread> callers = Collections.synchronizedList(new ArrayList<>());
      ApiProvider recording = (service, operation, input, ctx, handle) -> {
         callers.add(Thread.currentThread());
         vapi.invoke(service, operation, input, ctx, handle);
      };
      // There is no withExecutor here, so the connection runs its queries on an executor of its
      // own.
      try (CompositeDataProviderConnection connection = builder(tokens(_sso), recording).connect()) {
         QueryClauseAnalyzer analyzer =
               new QueryClauseAnalyzer(ProviderRepository.forProviders(connection.getDataProviders()));
         Query policies = Query.Builder.select(POLICY_MODEL + "/name").from(POLICY_MODEL).build();
         assertEquals(2, analyzer.getQueryProvider(policies).executeQuery(policies).getItems().size());
      }
      // The thread of the connection's own executor must not keep the program from exiting.
      assertFalse(callers.isEmpty());
      // Every recorded thread must be a daemon thread, and the thread's name is the failure
      // message.
      callers.forEach(thread -> assertTrue(thread.isDaemon(), thread.getName()));
   }
}
