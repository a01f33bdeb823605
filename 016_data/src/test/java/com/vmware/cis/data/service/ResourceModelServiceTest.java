package com.vmware.cis.data.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vmware.cis.common.sso.impl.ClientHelperImpl;
import com.vmware.cis.data.Query;
import com.vmware.cis.data.ResourceModel;
import com.vmware.cis.data.ResourceModelTypes;
import com.vmware.cis.data.ResourceModelTypes.PropertyFilter.ComparisonOperator;
import com.vmware.cis.data.ResultSet;
import com.vmware.cis.data.SortCriterion;
import com.vmware.cis.data.session.SessionManager;
import com.vmware.vapi.bindings.StubConfiguration;
import com.vmware.vapi.bindings.StubFactory;
import com.vmware.vapi.data.IntegerValue;
import com.vmware.vapi.data.StringValue;
import com.vmware.vapi.security.SessionSecurityContext;
import com.vmware.vapi.standin.VapiHttpClient;
import com.vmware.vapi.std.errors.InvalidArgument;
import com.vmware.vapi.std.errors.Unauthenticated;
import com.vmware.vim.lookup.server.LookupServer;
import com.vmware.vim.query.server.VcServer;
import com.vmware.vim.sso.server.SsoServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServers;

/**
 * The data service as started by {@link Main}: a client logs in with its token and queries the
 * management server's inventory, which the service finds in the lookup service.
 */
class ResourceModelServiceTest {
   /**
    * Node id under which the management server is registered in the lookup service.
    */
   private static final String NODE = "node-1";

   @TempDir
   static File _dir;
   private static SsoServer _sso;
   private static VcServer _vc;
   private static LookupServer _lookup;
   private static Main _service;
   private static StubFactory _stubs;

   @BeforeAll
   static void start() throws Exception {
      Properties ssoSettings = new Properties();
      ssoSettings.setProperty("sso.user.alice.password", "secret");
      _sso = SsoServer.start(ssoSettings);

      _vc = new VcServer(0, null);
      // The management server trusts tokens signed by the same STS that issues the client's token.
      _vc.setTrustedStsCertificates(Collections.singletonList(_sso.getSigningCertificate()));
      // Four VMs by id, name and memory in MB: vm-1 web-a 2048, vm-2 web-b 4096, vm-3 web-c 1024,
      // vm-4 db-a 8192; the expected results below are traced from these.
      StandInServers.addVm(_vc, "vm-1", "web-a", 2048);
      StandInServers.addVm(_vc, "vm-2", "web-b", 4096);
      StandInServers.addVm(_vc, "vm-3", "web-c", 1024);
      StandInServers.addVm(_vc, "vm-4", "db-a", 8192);
      _vc.start();

      _lookup = new LookupServer(0, "site").start();
      StandInServers.registerVc(_lookup, _vc, NODE);

      // The data service validates login tokens against this store, so it must hold the STS
      // signing certificate or every login is refused.
      KeyStore trust = KeyStore.getInstance("PKCS12");
      trust.load(null, null);
      trust.setCertificateEntry("sts", _sso.getSigningCertificate());
      File trustFile = new File(_dir, "trust.p12");
      try (OutputStream out = new FileOutputStream(trustFile)) {
         trust.store(out, "changeit".toCharArray());
      }
      Properties settings = new Properties();
      // Port 0 is passed as the service port, and the stubs then reach the service through the
      // address read back with getUri.
      settings.setProperty("data.port", "0");
      settings.setProperty("data.lookup.url", _lookup.getUri().toString());
      settings.setProperty("data.trustStore", trustFile.getPath());
      _service = Main.start(settings);
      _stubs = new StubFactory(new VapiHttpClient(_service.getUri()));
   }

   @AfterAll
   static void stop() throws Exception {
      _service.stop();
      _lookup.stop();
      _vc.stop();
      _sso.stop();
   }

   @Test
   void queriesWithFilterSortLimitAndTotalCount() throws Exception {
      ResourceModelTypes.QuerySpec spec = new ResourceModelTypes.QuerySpec();
      spec.setResourceFilter(propertyFilter("VirtualMachine/name", ComparisonOperator.STARTS_WITH, "web"));
      spec.setPropertySpec(Arrays.asList("VirtualMachine/name", "VirtualMachine/config/memoryMB"));
      ResourceModelTypes.SortSpec sort = new ResourceModelTypes.SortSpec();
      sort.setProperty("VirtualMachine/config/memoryMB");
      sort.setSortDirection(ResourceModelTypes.SortSpec.SortDirection.DESCENDING);
      spec.setSortCriteria(Collections.singletonList(sort));
      spec.setLimit(2L);
      spec.setComputeTotalItemCount(true);

      ResourceModelTypes.ResultSet result = loggedIn().query(spec);

      assertEquals(Long.valueOf(3), result.getTotalItemCount());
      assertEquals(Arrays.asList("vm-2", "vm-1"), ids(result));
      List<ResourceModelTypes.PropertyValue> first = result.getItems().get(0).getPropertyValues();
      assertEquals("VirtualMachine/name", first.get(0).getProperty());
      assertEquals(new StringValue("web-b"), first.get(0).getValue());
      assertEquals(new IntegerValue(4096), first.get(1).getValue());

      // Only the filter changes; the sort, limit and total count settings carry over. Exactly vm-1
      // matches.
      spec.setResourceFilter(propertyFilter("VirtualMachine/name", ComparisonOperator.EQUAL, "web-a"));
      result = loggedIn().query(spec);
      assertEquals(Long.valueOf(1), result.getTotalItemCount());
      assertEquals(Arrays.asList("vm-1"), ids(result));

      // Memory above 1500 matches vm-4 (8192), vm-2 and vm-1, a total of 3. Offset 1 skips vm-4
      // and limit 2 keeps vm-2 and vm-1. The total counts every match, regardless of offset and
      // limit.
      spec.setResourceFilter(propertyFilter("VirtualMachine/config/memoryMB", ComparisonOperator.GREATER, 1500L));
      spec.setOffset(1L);
      result = loggedIn().query(spec);
      assertEquals(Long.valueOf(3), result.getTotalItemCount());
      assertEquals(Arrays.asList("vm-2", "vm-1"), ids(result));
   }

   @Test
   void aTypeFilterInAUnionAddsEveryResourceOfItsModel() throws Exception {
      ResourceModelTypes.QuerySpec spec = new ResourceModelTypes.QuerySpec();
      spec.setResourceFilter(composite(typeFilter("VirtualMachine"),
            propertyFilter("VirtualMachine/name", ComparisonOperator.EQUAL, "web-a")));
      // Replaces the INTERSECT that composite sets by default. The type filter alone already
      // matches all four VMs, so the union with web-a adds nothing.
      spec.getResourceFilter().getCompositeFilter()
            .setOperator(ResourceModelTypes.CompositeFilter.CompositeOperator.UNION);

      assertEquals(Arrays.asList("vm-1", "vm-2", "vm-3", "vm-4"), ids(loggedIn().query(spec)));
   }

   @Test
   void retrievesTheValuesOfAQuery() throws Exception {
      SortCriterion byName = new SortCriterion();
      byName.setProperty("VirtualMachine/name");
      Query query = new Query();
      query.setProperties(Collections.singletonList("VirtualMachine/name"));
      query.setSortCriteria(Collections.singletonList(byName));
      query.setLimit(2L);
      query.setIncludeTotalCount(true);

      ResultSet result = loggedIn().retrieve(query);

      assertEquals(Collections.singletonList("VirtualMachine/name"), result.getProperties());
      assertEquals(Long.valueOf(4), result.getTotalCount());
      assertEquals(Arrays.asList(new StringValue("db-a"), new StringValue("web-a")), result.getItems().stream()
            .map(item -> item.getPropertyValues().get(0).getValue()).collect(Collectors.toList()));
   }

   @Test
   void refusesCallsWithoutAValidSessionOrToken() {
      ResourceModelTypes.QuerySpec spec = new ResourceModelTypes.QuerySpec();
      spec.setResourceFilter(typeFilter("VirtualMachine"));
      // A stub without a session security context sends no session id, so the session lookup fails
      // with the invalid-session-id message.
      ResourceModel noSession = _stubs.createStub(ResourceModel.class);
      Unauthenticated e = assertThrows(Unauthenticated.class, () -> noSession.query(spec));
      assertEquals("ds2.error.auth.invalidSessionId", e.getMessages().get(0).getId());

      SessionManager sessions = _stubs.createStub(SessionManager.class);
      // A bare element is no signed token, so login is refused before any session is created.
      assertThrows(Unauthenticated.class, () -> sessions.login("<Assertion/>"));
   }

   @Test
   void refusesANestedCompositeFilterAndAnUnknownProperty() throws Exception {
      // The core filter is one level of predicates: a composite inside a composite is refused.
      ResourceModelTypes.QuerySpec spec = new ResourceModelTypes.QuerySpec();
      spec.setResourceFilter(composite(composite(typeFilter("VirtualMachine"))));
      ResourceModel query = loggedIn();
      InvalidArgument e = assertThrows(InvalidArgument.class, () -> query.query(spec));
      assertEquals("ds2.error.query.invalidElement", e.getMessages().get(0).getId());
      // The first message argument names the refused element.
      assertEquals("composite_filter", e.getMessages().get(0).getArgs().get(0));

      // The same spec is reused with a flat property filter, so this error comes from the unknown
      // property and not from nesting.
      spec.setResourceFilter(propertyFilter("VirtualMachine/noSuch", ComparisonOperator.EQUAL, "x"));
      e = assertThrows(InvalidArgument.class, () -> query.query(spec));
      assertEquals("error.query.coreApiMismatch", e.getMessages().get(0).getId());
      assertTrue(e.getMessages().get(0).getDefaultMessage().endsWith("Unknown property: VirtualMachine/noSuch"));
   }

   /**
    * Each call acquires a new bearer token and logs in again, so each use gets its own session.
    */
   private static ResourceModel loggedIn() throws Exception {
      KeyStore sslTrust = KeyStore.getInstance("JKS");
      sslTrust.load(null, null);
      // The client helper reaches the SSO admin and STS endpoints over TLS, so it must trust the
      // SSO server's SSL certificate.
      sslTrust.setCertificateEntry("sso", _sso.getSslCertificate());
      String token = new ClientHelperImpl(_sso.getAdminUri().toURL(), _sso.getStsUrl(), sslTrust, null, null)
            .acquireBearerToken("alice", "secret".toCharArray(), 600).toXml();
      char[] sessionId = _stubs.createStub(SessionManager.class).login(token);
      return _stubs.createStub(ResourceModel.class, new StubConfiguration(new SessionSecurityContext(sessionId)));
   }

   private static ResourceModelTypes.ResourceFilter typeFilter(String type) {
      ResourceModelTypes.ResourceFilter filter = new ResourceModelTypes.ResourceFilter();
      filter.setFilterType(ResourceModelTypes.ResourceFilter.FilterType.TYPE);
      filter.setResourceType(type);
      return filter;
   }

   /**
    * The Java type of the value chooses the comparison: a Long such as 1500L gives a LONG
    * comparison. Any other value is cast to String, so passing another type throws
    * ClassCastException.
    */
   private static ResourceModelTypes.ResourceFilter propertyFilter(String property, ComparisonOperator operator,
                                                                   Object value) {
      ResourceModelTypes.PropertyFilter propertyFilter = new ResourceModelTypes.PropertyFilter();
      propertyFilter.setProperty(property);
      propertyFilter.setOperator(operator);
      if (value instanceof Long) {
         propertyFilter.setComparableType(ResourceModelTypes.PropertyFilter.ComparableType.LONG);
         propertyFilter.setComparableLong((Long) value);
      } else {
         propertyFilter.setComparableType(ResourceModelTypes.PropertyFilter.ComparableType.STRING);
         propertyFilter.setComparableString((String) value);
      }
      ResourceModelTypes.ResourceFilter filter = new ResourceModelTypes.ResourceFilter();
      filter.setFilterType(ResourceModelTypes.ResourceFilter.FilterType.PROPERTY);
      filter.setPropertyFilter(propertyFilter);
      return filter;
   }

   private static List<String> ids(ResourceModelTypes.ResultSet result) {
      // Keeps the items' order, so assertions on this list also check sorting and paging.
      return result.getItems().stream().map(item -> item.getResourceId().getId()).collect(Collectors.toList());
   }

   private static ResourceModelTypes.ResourceFilter composite(ResourceModelTypes.ResourceFilter... parts) {
      ResourceModelTypes.CompositeFilter composite = new ResourceModelTypes.CompositeFilter();
      // INTERSECT is the default; callers that need a union set it afterwards.
      composite.setOperator(ResourceModelTypes.CompositeFilter.CompositeOperator.INTERSECT);
      composite.setFilters(Arrays.asList(parts));
      ResourceModelTypes.ResourceFilter filter = new ResourceModelTypes.ResourceFilter();
      filter.setFilterType(ResourceModelTypes.ResourceFilter.FilterType.COMPOSITE);
      filter.setCompositeFilter(composite);
      return filter;
   }
}
