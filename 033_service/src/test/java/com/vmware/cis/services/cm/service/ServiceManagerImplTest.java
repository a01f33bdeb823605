/*
 * Runs the service registry through its two fronts. Over vmomi: register, retrieve, reregister,
 * lookup with and without a result field list, and unregister, ending in OBJECT_NOT_FOUND. Over
 * vAPI: a session's service list must see the same entry. The spec helper is shared with the other
 * tests of this package to build minimal specs. A second test checks that a user who is not the
 * owner cannot unregister an entry that "admin" registered.
 */
package com.vmware.cis.services.cm.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vmware.cis.cm.client.ComponentManagerClient;
import com.vmware.cis.cm.common.ComponentManagerFaultErrorCode;
import com.vmware.cis.component.Service;
import com.vmware.cis.component.ServiceTypes;
import com.vmware.vim.binding.cis.cm.SearchCriteria;
import com.vmware.vim.binding.cis.cm.ServiceEndPoint;
import com.vmware.vim.binding.cis.cm.ServiceInfo;
import com.vmware.vim.binding.cis.cm.ServiceSpec;
import com.vmware.vim.binding.impl.cis.cm.SearchCriteriaImpl;
import com.vmware.vim.binding.impl.cis.cm.ServiceEndPointImpl;
import com.vmware.vim.binding.impl.cis.cm.ServiceEndPointTypeImpl;
import com.vmware.vim.binding.impl.cis.cm.ServiceSpecImpl;
import com.vmware.vim.binding.impl.cis.cm.ServiceTypeImpl;

import java.net.URI;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.junit.jupiter.api.Test;

/** The service registry through vmomi (ServiceManagerImpl) and vAPI (ServiceProviderImpl). */
class ServiceManagerImplTest {

   /**
    * Builds a spec of type com.example/type with one http endpoint at localhost:1/type. Other
    * tests replace that endpoint list when they need a real endpoint.
    */
   static ServiceSpec spec(String type, String version) {
      ServiceSpec spec = new ServiceSpecImpl();
      spec.setServiceType(new ServiceTypeImpl("com.example", type));
      spec.setServiceVersion(version);
      spec.setOwnerId("admin@sso.local");
      spec.setServiceEndPoints(new ServiceEndPoint[] { new ServiceEndPointImpl(new String[0],
            URI.create("http://localhost:1/" + type), new ServiceEndPointTypeImpl("http", "com.example.api"), null) });
      return spec;
   }

   @Test
   void registerRetrieveSearchReregisterUnregister() throws Exception {
      CmServer cm = CmServer.get();
      ComponentManagerClient client = cm.client("admin");
      // Registration as "admin" returns the new id that every later call in this test uses.
      String id = client.registerService(spec("registry", "1.0"));
      assertEquals("1.0", client.retrieveService(id).getServiceVersion());

      // Reregister replaces the spec under the same id, so the lookup finds one entry with version
      // 2.0 and not two entries.
      client.reregisterService(id, spec("registry", "2.0"));
      SearchCriteria byType = new SearchCriteriaImpl();
      byType.setServiceType(new ServiceTypeImpl("com.example", "registry"));
      ServiceInfo[] found = client.lookup(byType);
      assertEquals(1, found.length);
      assertEquals(id, found[0].getServiceId());
      assertEquals("2.0", found[0].getServiceVersion());
      // Only the asked fields; a name that is no field is left out, and no field gives empty results
      byType.setResultFieldList(new String[] { "SERVICE_ID", "NO_SUCH_FIELD" });
      found = client.lookup(byType);
      assertEquals(id, found[0].getServiceId());
      assertNull(found[0].getServiceVersion());
      // An empty field list still matches the entry, but even the id comes back null.
      byType.setResultFieldList(new String[0]);
      assertNull(client.lookup(byType)[0].getServiceId());

      // The vAPI service list of a logged-in user sees the same registry
      ServiceTypes.Filter filter = new ServiceTypes.Filter();
      ServiceTypes.ServiceType type = new ServiceTypes.ServiceType();
      type.setProduct("com.example");
      type.setType("registry");
      filter.setServiceType(type);
      // The list runs in a "user" session opened by a holder-of-key token, while the entry was
      // registered by "admin".
      List<ServiceTypes.SearchResult> listed = cm.vapi(Service.class, cm.vapiSession("user")).list(filter);
      // Comparing as lists checks that the entry holds this one id and nothing more.
      assertEquals(Arrays.asList(id), Arrays.asList(listed.get(0).getServiceId()));

      client.unregisterService(id);
      // After unregister, retrieving the id fails and the cause carries the OBJECT_NOT_FOUND fault
      // type.
      ExecutionException gone = assertThrows(ExecutionException.class, () -> client.retrieveService(id));
      assertEquals(ComponentManagerFaultErrorCode.OBJECT_NOT_FOUND,
            ComponentManagerClient.getComponentManagerFaultType(gone));
   }

   @Test
   void otherUsersMayNotUnregister() throws Exception {
      CmServer cm = CmServer.get();
      // A fresh admin client registers; "user" is then a different SSO user from the owner.
      String id = cm.client("admin").registerService(spec("owned", "1.0"));
      ComponentManagerClient user = cm.client("user");
      // The refusal is matched only by the SecurityError name in the exception text, since the
      // fault may arrive wrapped.
      assertTrue(assertThrows(Exception.class, () -> user.unregisterService(id)).toString().contains("SecurityError"));
      // Cleanup with a new admin client, so the entry does not stay in the shared server.
      cm.client("admin").unregisterService(id);
   }
}
