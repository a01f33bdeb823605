/*
 * Checks lookup helpers over service registration data built in memory: finding an endpoint of a
 * type in a service's endpoints, reading a service attribute, gathering site and group ids from a
 * topology, and finding the known ids that no longer appear in it.
 */
package com.vmware.cis.license.client.cm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.vmware.vim.binding.cis.cm.ServiceEndPoint;
import com.vmware.vim.binding.cis.cm.ServiceInfo;
import com.vmware.vim.binding.cis.cm.site.Group;
import com.vmware.vim.binding.cis.cm.site.Site;
import com.vmware.vim.binding.impl.cis.cm.ServiceEndPointImpl;
import com.vmware.vim.binding.impl.cis.cm.ServiceEndPointTypeImpl;
import com.vmware.vim.binding.impl.cis.cm.ServiceInfoImpl;
import com.vmware.vim.binding.impl.cis.cm.site.GroupImpl;
import com.vmware.vim.binding.impl.cis.cm.site.SiteImpl;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

class CmUtilTest {

   private static ServiceEndPoint endpoint(String typeId) {
      ServiceEndPointTypeImpl type = new ServiceEndPointTypeImpl();
      type.setTypeId(typeId);
      ServiceEndPoint endpoint = new ServiceEndPointImpl();
      endpoint.setEndPointType(type);
      return endpoint;
   }

   /**
    * A site given no group ids gets a null group array instead of an empty one, so the collector
    * must handle null groups.
    */
   private static Site site(String id, String... groupIds) {
      Group[] groups = new Group[groupIds.length];
      for (int i = 0; i < groupIds.length; i++) {
         groups[i] = new GroupImpl();
         groups[i].setId(groupIds[i]);
      }
      Site site = new SiteImpl();
      site.setId(id);
      site.setGroups(groupIds.length == 0 ? null : groups);
      return site;
   }

   @Test
   void findsTheFirstEndpointOfAType() {
      ServiceEndPoint sdk = endpoint(CmUtil.VC_SERVICE_SDK_ENDPOINT_TYPE_ID);
      ServiceInfo vc = new ServiceInfoImpl();
      // Two endpoints share the SDK type; sdk is the earlier of them, so assertSame shows that the
      // first match wins.
      vc.setServiceEndPoints(new ServiceEndPoint[] {
            endpoint(CmUtil.INVENTORY_SERVICE_EDNPOINT_TYPE_ID), sdk,
            endpoint(CmUtil.VC_SERVICE_SDK_ENDPOINT_TYPE_ID) });

      assertSame(sdk, CmUtil.getServiceEndpoint(vc, "com.vmware.vim"));
      // Differently-cased type id finds nothing, so the match is case-sensitive.
      assertNull(CmUtil.getServiceEndpoint(vc, "com.vmware.VIM"));
      // A service with no endpoints set gives null.
      assertNull(CmUtil.getServiceEndpoint(new ServiceInfoImpl(), "com.vmware.vim"));
      assertNull(CmUtil.getServiceAttributeOrNull(vc, CmUtil.VC_SERVICE_ATTRIBUTE_INSTANCE_NAME));
   }

   @Test
   void collectsSiteAndGroupIdsAndFindsTheDeletedOnes() {
      // Site ids and the ids of their groups land in one set; site-2 has no groups and adds only
      // its own id.
      Set<String> scopeIds = CmUtil.getScopeIdsFromTopology(new Site[] {
            site("site-1", "ldu-1", "ldu-2"), site("site-2") });
      assertEquals(new HashSet<>(Arrays.asList("site-1", "ldu-1", "ldu-2", "site-2")), scopeIds);

      Set<String> known = new HashSet<>(Arrays.asList("site-1", "ldu-3"));
      // Deleted ids are the known ids missing from the current scope ids: ldu-3 is gone while
      // site-1 remains.
      assertEquals(new HashSet<>(Arrays.asList("ldu-3")), CmUtil.findDeletedIds(scopeIds, known));
      // The known set still has both ids, so finding deleted ids leaves its input unchanged.
      assertEquals(2, known.size());
   }
}
