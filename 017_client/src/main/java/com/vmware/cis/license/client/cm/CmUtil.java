package com.vmware.cis.license.client.cm;

import com.vmware.cis.license.common.misc.Util;
import com.vmware.vim.binding.cis.cm.ServiceAttribute;
import com.vmware.vim.binding.cis.cm.ServiceEndPoint;
import com.vmware.vim.binding.cis.cm.ServiceInfo;
import com.vmware.vim.binding.cis.cm.ServiceType;
import com.vmware.vim.binding.cis.cm.site.Group;
import com.vmware.vim.binding.cis.cm.site.Site;
import com.vmware.vim.binding.impl.cis.cm.ServiceTypeImpl;

import java.util.HashSet;
import java.util.Set;

/**
 * Utilities for working with CM services
 */
public class CmUtil {
   // ============== CM related constants
   /** vCenter service type ID */
   public static final ServiceType VC_SERVICE_TYPE = new ServiceTypeImpl("com.vmware.cis", "vcenterserver");

   /** vCenter service endpoint type ID */
   public static final String VC_SERVICE_SDK_ENDPOINT_TYPE_ID = "com.vmware.vim";

   /** vCenter SDK over HTTP tunnel endpoint type ID */
   public static final String VC_SERVICE_SDK_TUNNEL_ENDPOINT_TYPE_ID = "com.vmware.vim.extension";

   /** vCenter service CM attribute containing vCenter instance name */
   public static final String VC_SERVICE_ATTRIBUTE_INSTANCE_NAME = "com.vmware.vim.vcenter.instanceName";

   /** vCenter inventory service endpoint ID */
   public static final String INVENTORY_SERVICE_EDNPOINT_TYPE_ID = "com.vmware.cis.inventory";
   // ============== CM related constants END

   /**
    * Find service endpoint by type id.
    *
    * @param serviceInfo
    *           service info
    * @param endpointTypeId
    *           end point type id
    * @return null if no end point registered with this type id, otherwise
    *         return the first one
    */
   public static ServiceEndPoint getServiceEndpoint(ServiceInfo serviceInfo, String endpointTypeId) {
      ServiceEndPoint[] sdkEndpoints = serviceInfo.getServiceEndPoints();
      // A null endpoint array is treated the same as having no match.
      if (sdkEndpoints == null) {
         return null;
      }

      ServiceEndPoint resultEndpoint = null;
      for (ServiceEndPoint sdkEndpoint : sdkEndpoints) {
         // Comparison is case-sensitive, and the break keeps the first matching endpoint in array
         // order. An endpoint whose type id is null throws here.
         if (sdkEndpoint.getEndPointType().getTypeId().equals(endpointTypeId)) {
            resultEndpoint = sdkEndpoint;
            break;
         }
      }

      return resultEndpoint;
   }

   /**
    * Finds a service attribute by specified name
    *
    * @param serviceInfo
    *           service info to look for the attribute
    * @param attributeName
    *           attribute name
    * @return ServiceAttribute with specified name, or null if no such
    *         attribute exists
    */
   public static ServiceAttribute getServiceAttributeOrNull(
      final ServiceInfo serviceInfo, final String attributeName) {
      final ServiceAttribute[] serviceAttributes = serviceInfo.getServiceAttributes();
      if (Util.isNullOrEmpty(serviceAttributes)) {
         return null;
      }

      for (ServiceAttribute serviceAttribute : serviceAttributes) {
         // Calling equals on attributeName lets attributes with a null key fall through as
         // non-matches, but a null attributeName throws. The first match in array order wins.
         if (attributeName.equals(serviceAttribute.getKey())) {
            return serviceAttribute;
         }
      }

      return null;
   }

   /**
    * Method to get the LDU ID of a particular service
    *
    * @param serviceInfo
    *           service info
    * @return LDU identifier
    */
   public static String getLduId(ServiceInfo serviceInfo) {
      assert (serviceInfo != null);
      return serviceInfo.getFolder().getId();
   }

   /**
    * Method to get all scope Ids (Site and Group) in the CM Topology
    *
    * @param topology
    *           Complete topology of sites
    * @return Set of all scope Ids
    */
   public static Set<String> getScopeIdsFromTopology(Site[] topology) {
      // The assert runs only when assertions are enabled. Otherwise an empty topology yields an
      // empty set and a null one throws in the loop.
      assert ( !Util.isNullOrEmpty(topology));

      // Site and group ids share one set, so an id used by both appears once, and the order is not
      // kept.
      final Set<String> scopeIds = new HashSet<String>();

      for (Site site : topology) {
         scopeIds.add(site.getId());
         Set<String> scopeIdsFromGroups = getScopeIdsFromGroups(site.getGroups());
         scopeIds.addAll(scopeIdsFromGroups);
      }

      return scopeIds;
   }

   /**
    * Method to get a set containing deleted elements in the knownIds compared
    * to the currentIds
    *
    * @param currentIds
    *           set of current ids
    * @param knownIds
    *           set of previously known ids
    * @return the set of ids removed in knownIds
    */
   public static Set<String> findDeletedIds(Set<String> currentIds, Set<String> knownIds) {
      assert (currentIds != null && knownIds != null);
      // Works on a copy so that removeAll leaves the caller's knownIds unchanged. Example: known
      // {a, b, c}, current {b, d} gives {a}. Ids found only in currentIds are never reported.
      Set<String> deletedIds = new HashSet<String>(knownIds);
      deletedIds.removeAll(currentIds);
      return deletedIds;
   }

   /**
    * Private method to create and return a Set of Group Ids from an array of
    * Group data
    *
    * @param groups
    *           Array of Group data
    * @return Set of Group Ids
    */
   private static Set<String> getScopeIdsFromGroups(Group[] groups) {
      final Set<String> scopeIds = new HashSet<String>();

      // Null or empty groups give an empty set, so a site without groups still adds its own id.
      if ( !Util.isNullOrEmpty(groups)) {
         for (Group group : groups) {
            scopeIds.add(group.getId());
         }
      }

      return scopeIds;
   }
}
