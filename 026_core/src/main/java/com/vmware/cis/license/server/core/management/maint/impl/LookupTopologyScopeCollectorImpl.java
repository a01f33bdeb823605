/*
 * Gathers the scope ids in the current deployment topology. It asks the lookup provider for every
 * service in every site. Each service is mapped to its node id, or to its site id when no node id
 * is set. Collecting into a set merges services that share a node or site into one id.
 */
package com.vmware.cis.license.server.core.management.maint.impl;

import com.vmware.cis.license.embedded.server.core.management.maint.TopologyScopeCollector;
import com.vmware.cis.license.server.common.lookup.LookupServiceInfoProvider;
import com.vmware.vim.binding.lookup.ServiceRegistration.Info;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LookupTopologyScopeCollectorImpl implements TopologyScopeCollector {
   private static final Log _log = LogFactory.getLog(LookupTopologyScopeCollectorImpl.class);

   private final LookupServiceInfoProvider _lookupServiceInfoProvider;

   public LookupTopologyScopeCollectorImpl(
         LookupServiceInfoProvider lookupServiceInfoProvider) {
      _lookupServiceInfoProvider =
            lookupServiceInfoProvider;
   }

   @Override
   public Set<String> getCurrentTopologyScopeIds() throws Exception {
      Set<String> scopeIdsFromTopology = new HashSet<String>();

      Info[] allServiceInfos = getAllServicesInAllSites();
      // Services on the same node give the same id, and the HashSet keeps only one copy of it. The
      // order of the ids is not preserved.
      for (Info serviceInfo : allServiceInfos) {
         String scopeId = getServiceScopeId(serviceInfo);
         scopeIdsFromTopology.add(scopeId);
      }

      if (_log.isDebugEnabled()) {
         _log.debug("Extracted scope Ids from topology: " + scopeIdsFromTopology);
      }

      return scopeIdsFromTopology;
   }

   private Info[] getAllServicesInAllSites() throws Exception {
      if (_log.isDebugEnabled()) {
         _log.debug("About to query for all services");
      }

      Info[] allServiceInfos = _lookupServiceInfoProvider.lookupAllServicesInAllSites();
      if (_log.isDebugEnabled()) {
         _log.debug("Successfully retrieved all services");
      }

      return allServiceInfos;
   }

   /**
    * Uses the node id when it is set. Only a null node id makes the service count under its site.
    */
   private String getServiceScopeId(Info serviceInfo) {
      assert serviceInfo != null;
      if (serviceInfo.getNodeId() != null) {
         return serviceInfo.getNodeId();
      } else {
         // no node id, falling back to site
         return serviceInfo.getSiteId();
      }
   }
}
