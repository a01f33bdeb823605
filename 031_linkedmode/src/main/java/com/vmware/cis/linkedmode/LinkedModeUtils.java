/*
 * Answers linked-mode questions by querying the component manager's service registry through a
 * ComponentManagerClient or a ServiceManager, each wrapped in the CmLookup adapter. Hosts count as
 * linked when their SCA services carry the same linkedvc.id attribute. getInventoryScas narrows
 * the SCAs to those named by an inventory service, getLinkedId reads one host's value, and
 * getLinkedHosts and getLinkedServicesByType compare the two. The local machine's own id instead
 * comes from running the external install-parameter program named by an environment variable.
 */
package com.vmware.cis.linkedmode;

import com.vmware.cis.cm.client.ComponentManagerClient;
import com.vmware.vim.binding.cis.cm.SearchCriteria;
import com.vmware.vim.binding.cis.cm.ServiceAttribute;
import com.vmware.vim.binding.cis.cm.ServiceInfo;
import com.vmware.vim.binding.cis.cm.ServiceManager;
import com.vmware.vim.binding.cis.cm.ServiceType;
import com.vmware.vim.binding.impl.cis.cm.SearchCriteriaImpl;
import com.vmware.vim.binding.impl.cis.cm.ServiceTypeImpl;
import com.vmware.vim.vmomi.client.common.impl.FutureImpl;
import com.vmware.vim.vmomi.core.Future;

import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;

// Utilities used to retrieve linked ID and host information from the Component Manager
public class LinkedModeUtils {
   /**
    * Service attribute key holding the linked-mode id, and also the argument passed to the
    * install-parameter program.
    */
   public static final String LINKED_ID_KEY = "linkedvc.id";
   
   // A service attribute key for the hostname        
   private static final String HOSTNAME_KEY = "com.vmware.cis.common.hostname";
   private static final String CIS_PRODUCT_ID = "com.vmware.cis";
   private static final String SCA_TYPE_ID = "cs.sca";
   private static final String INV_TYPE_ID = "cs.inventory";

   /**
    * Runs the install-parameter program with the key as its only argument and returns its trimmed
    * standard output.
    */
   public static String getLocalLinkedModeId() throws Exception {
      return callInstallParamBinary(LINKED_ID_KEY);
   }

   /**
    * Runtime.exec(String) splits cmd on whitespace, so args may carry several arguments, as in the
    * jointool store's "linkedvc.id -s <id>". The process is waited for before its output is read,
    * and a nonzero exit code raises an exception instead of returning output.
    */
   public static String callInstallParamBinary(String args) throws Exception {
      String installParamBinary = System.getenv("VMWARE_INSTALL_PARAMETER");
      if (installParamBinary == null) {
         throw new Exception("VMWARE_INSTALL_PARAMTER not defined");
      }

      String cmd = installParamBinary + " " + args;

      Runtime r = Runtime.getRuntime();
      Process p = r.exec(cmd);
      try {
         int result = p.waitFor();
         if (result != 0) {
            throw new Exception("Command failed");
         }

         InputStream resultStream = p.getInputStream();
         // Reads, in one call, as many bytes as available() reports after the process exits, then
         // decodes them with the platform charset.
         byte[] output = new byte[resultStream.available()];
         resultStream.read(output);
         return new String(output).trim();
      } finally {
         p.getInputStream().close();
         p.getErrorStream().close();
         p.getOutputStream().close();
      }
   }

   /**
    * Both public overloads wrap their client in CmLookup and share the private search; the set
    * becomes an unordered array with no repeats.
    */
   public static String[] getLinkedHosts(ComponentManagerClient cm, String hostId)
         throws Exception{
      CmLookup cmLookup = new CmLookup(cm);
      return getLinkedHosts(cmLookup, hostId).toArray(new String[0]);
   }

   public static String[] getLinkedHosts(ServiceManager serviceManager, String hostId)
         throws Exception{
      CmLookup cmLookup = new CmLookup(serviceManager);
      return getLinkedHosts(cmLookup, hostId).toArray(new String[0]);
   }

   /**
    * Collects the host ids of inventory SCAs whose linkedvc.id equals the one read for hostId.
    * Example: local id L1 and SCAs on h1 with L1, h2 with L2 and h3 with L1 give {h1, h3}; the
    * local SCA, when it is listed, matches itself.
    */
   private static HashSet<String> getLinkedHosts(CmLookup cm, String hostId)
         throws Exception{
      ServiceInfo[] scaInfos = getInventoryScas(cm);
      // A null local linked id matches no SCA in the comparison below.
      String localLinkedId = getLinkedId(cm, hostId);

      HashSet<String> peerIds = new HashSet<String>();

      for (int i = 0; i < scaInfos.length; i++) {
         String remoteId = getServiceAttr(scaInfos[i], LINKED_ID_KEY);
         if (localLinkedId != null && localLinkedId.equals(remoteId)) {
            peerIds.add(scaInfos[i].getHostId());
         }
      }

      return peerIds;
   }

   /**
    * Looks up the service's own host and type, then returns services of that type on linked hosts;
    * a missing service, host id or type raises an exception.
    */
   public static ServiceInfo[] getLinkedPeers(ComponentManagerClient cm, String serviceId)
         throws Exception{
      CmLookup cmLookup = new CmLookup(cm);

      ServiceInfo localInfo = cmLookup.retrieveService(serviceId);
      if (localInfo == null || localInfo.getHostId() == null ||
             localInfo.getServiceType() == null) {
         throw new Exception("Error looking up service");
      }

      String localHostId = localInfo.getHostId();

      ServiceType serviceTypes[] = { localInfo.getServiceType() };
      return getLinkedServicesByType(cmLookup, localHostId, serviceTypes);
   }

   public static ServiceInfo[] getLinkedServicesByType(ComponentManagerClient cm, String hostId, ServiceType[] types)
         throws Exception{
      CmLookup cmLookup = new CmLookup(cm);

      return getLinkedServicesByType(cmLookup, hostId, types);
   }

   public static ServiceInfo[] getLinkedServicesByType(ServiceManager serviceManager, String hostId,
         ServiceType[] types) throws Exception{
      CmLookup cm = new CmLookup(serviceManager);
      return getLinkedServicesByType(cm, hostId, types);
   }

   /**
    * For each type, searches the registry and keeps the services whose host id is in the linked
    * host set, which is recomputed for every type. One result set holds all matches, so a service
    * matched by two types appears once. An empty types array returns an empty array without
    * searching.
    */
   private static ServiceInfo[] getLinkedServicesByType(CmLookup cmLookup, String localHostId, ServiceType[] types)
         throws Exception{
      HashSet<ServiceInfo> peerServices = new HashSet<ServiceInfo>();

      for (ServiceType type : types) {
         SearchCriteria criteria = new SearchCriteriaImpl();
         criteria.setServiceType(type);

         ServiceInfo[] infos = cmLookup.lookup(criteria);
         HashSet<String> peerHostIds = getLinkedHosts(cmLookup, localHostId);

         for (ServiceInfo info : infos) {
            if (peerHostIds.contains(info.getHostId())) {
               peerServices.add(info);
            }
         }
      }

      return peerServices.toArray(new ServiceInfo[0]);
   }

   /**
    * Groups SCAs by linkedvc.id, naming each one by its hostname attribute or, lacking that, by
    * its service id; SCAs with no linked id are left out. Example: A with L1 and hostname a, B
    * with L1 and no hostname (service svcB), and C with no id give {L1: {a, svcB}}.
    */
   public static HashMap<String, HashSet<String>> listLinkedModes(ComponentManagerClient cm)
         throws Exception{
      CmLookup cmLookup = new CmLookup(cm);
      ServiceInfo[] scaInfos = getInventoryScas(cmLookup);

      HashMap<String, HashSet<String>> linkedModes = new HashMap<String, HashSet<String>>();

      for (ServiceInfo scaInfo : scaInfos) {
         String linkedId = getServiceAttr(scaInfo, LINKED_ID_KEY);
         String hostname = getServiceAttr(scaInfo, HOSTNAME_KEY);

         if (hostname == null) {
            hostname = scaInfo.getServiceId();
         }

         if (linkedId != null) {
            if (!linkedModes.containsKey(linkedId)) {
               linkedModes.put(linkedId, new HashSet<String>());
            }
            linkedModes.get(linkedId).add(hostname);
         }
      }

      return linkedModes;
   }

   /**
    * Returns services of the type whose host id is one of hostIds, in lookup order. When no host
    * ids are given, it returns an immutable empty list before any search.
    */
   public static List<ServiceInfo> getServiceOnHosts(ComponentManagerClient cm, ServiceType type,
            String... hostIds) throws Exception {
      if (hostIds == null || hostIds.length == 0) {
         return Collections.emptyList();
      }

      SearchCriteria criteria = new SearchCriteriaImpl();
      criteria.setServiceType(type);
      ServiceInfo[] infos = cm.lookup(criteria);

      List<ServiceInfo> ret = new LinkedList<ServiceInfo>();
      for (ServiceInfo info : infos) {
         if (ArrayUtils.contains(hostIds, info.getHostId())) {
            ret.add(info);
         }
      }

      return ret;
   }

   public static String getLinkedId(ComponentManagerClient cm, String hostId)
         throws Exception {
      CmLookup lookup = new CmLookup(cm);
      return getLinkedId(lookup, hostId);
   }

   public static String getLinkedId(ServiceManager serviceManager, String hostId)
         throws Exception {
      CmLookup lookup = new CmLookup(serviceManager);
      return getLinkedId(lookup, hostId);
   }

   /**
    * Passes hostId to retrieveService as a service id, matching getInventoryScas, which looks SCA
    * service ids up by host id. Returns null when the service or the attribute is absent.
    */
   private static String getLinkedId(CmLookup lookup, String hostId)
         throws Exception {
      ServiceInfo info = lookup.retrieveService(hostId);
      return getServiceAttr(info, LINKED_ID_KEY);
   }

   // Retrieves a value of key attribute
   private static String getServiceAttr(ServiceInfo info, String key) {
      // Null info or a null attribute array gives null; otherwise the first attribute with this
      // key and a non-null value wins, so entries (key, null) then (key, x) yield x.
      if (info == null || info.getServiceAttributes() == null) {
         return null;
      }

      for (ServiceAttribute attr : info.getServiceAttributes()) {
         if (key.equals(attr.getKey()) && attr.getValue() != null) {
            return attr.getValue();
         }
      }

      return null;
   }

   // Returns a list of SCAs running on hosts in our component manager
   private static ServiceInfo[] getInventoryScas(CmLookup cm)
         throws Exception{
      // Requests only the id, host id and attributes of each SCA, the fields the callers read.
      String[] scaResultFields = { ServiceInfo.ServiceField.SERVICE_ID.toString(),
            ServiceInfo.ServiceField.HOST_ID.toString(),
            ServiceInfo.ServiceField.SERVICE_ATTRIBUTES.toString() };
      // Lookup all SCAs in component manager
      SearchCriteria scaCriteria = new SearchCriteriaImpl();
      scaCriteria.setServiceType(new ServiceTypeImpl(CIS_PRODUCT_ID, SCA_TYPE_ID));
      scaCriteria.setResultFieldList(scaResultFields);

      ServiceInfo[] allScas = cm.lookup(scaCriteria);
      HashMap<String, ServiceInfo> scaServiceIdMap = new HashMap<String, ServiceInfo>();
      for (ServiceInfo info : allScas) {
         scaServiceIdMap.put(info.getServiceId(), info);
      }

      SearchCriteria invCriteria = new SearchCriteriaImpl();
      invCriteria.setServiceType(new ServiceTypeImpl(CIS_PRODUCT_ID, INV_TYPE_ID));
      String[] invResultFields = { ServiceInfo.ServiceField.SERVICE_ID.toString(),
            ServiceInfo.ServiceField.HOST_ID.toString() };
      invCriteria.setResultFieldList(invResultFields);

      ServiceInfo[] invInfos = cm.lookup(invCriteria);

      // Iterate through information about the solution inventory and cross reference
      // the list of SCA service_ids with the existing list of SCAs in CM
      HashSet<ServiceInfo> scaInfos = new HashSet<ServiceInfo>();
      for (ServiceInfo invInfo : invInfos) {
         if (invInfo.getHostId() != null) {
            // The inventory service's host id is looked up as an SCA service id, so an SCA is kept
            // only when some inventory service names it; null or unmatched host ids add nothing.
            ServiceInfo scaInfo = scaServiceIdMap.get(invInfo.getHostId());
            if (scaInfo != null) {
               scaInfos.add(scaInfo);
            }
         }
      }
      return scaInfos.toArray(new ServiceInfo[0]);
   }

   /**
    * Each constructor sets only one of the two fields, and every call uses the
    * ComponentManagerClient when it is set, otherwise the ServiceManager.
    */
   private static class CmLookup {
      private ServiceManager _sm = null;
      private ComponentManagerClient _cm = null;

      public CmLookup(ServiceManager sm) {
         _sm = sm;
      }

      public CmLookup(ComponentManagerClient cm) {
         _cm = cm;
      }

      public ServiceInfo[] lookup(SearchCriteria criteria)
            throws Exception {
         if (_cm != null) {
            return _cm.lookup(criteria);
         }

         // ServiceManager calls report through a future, and get() blocks until the result
         // arrives, which makes this path synchronous like the client path.
         Future<ServiceInfo[]> service = new FutureImpl<ServiceInfo[]>();
         _sm.search(criteria, service);
         return service.get();
      }

      public ServiceInfo retrieveService(String serviceId)
            throws Exception {
         if (_cm != null) {
            return _cm.retrieveService(serviceId);
         }

         Future<ServiceInfo> service = new FutureImpl<ServiceInfo>();
         _sm.retrieveService(serviceId, service);
         return service.get();
      }
   }
}
