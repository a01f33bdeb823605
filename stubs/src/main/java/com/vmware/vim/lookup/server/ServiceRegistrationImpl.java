// Stand-in for the lookup service's registry (outside code): an in-memory com.vmware.vim.binding.lookup.ServiceRegistration.
package com.vmware.vim.lookup.server;

import com.vmware.vim.binding.lookup.ServiceRegistration;
import com.vmware.vim.binding.lookup.fault.EntryExistsFault;
import com.vmware.vim.binding.lookup.fault.EntryNotFoundFault;
import com.vmware.vim.vmomi.server.AdapterServer;
import com.vmware.vim.vmomi.server.ManagedObjectBase;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Registrations kept in memory, in the order they were created, all in one site. */
public class ServiceRegistrationImpl extends ManagedObjectBase implements ServiceRegistration {

   private final String _siteId;
   private final Map<String, Info> _services = new LinkedHashMap<>();

   public ServiceRegistrationImpl(String siteId, AdapterServer adapterServer) {
      super("ServiceRegistration", adapterServer);
      _siteId = siteId;
   }

   @Override
   public synchronized void create(String serviceId, CreateSpec createSpec) throws EntryExistsFault {
      if (_services.containsKey(serviceId)) {
         EntryExistsFault fault = new EntryExistsFault();
         fault.setMessage("Service already registered: " + serviceId);
         throw fault;
      }
      Info info = new Info();
      info.serviceId = serviceId;
      info.siteId = _siteId;
      info.ownerId = createSpec.ownerId;
      info.serviceType = createSpec.serviceType;
      info.nodeId = createSpec.nodeId;
      copyMutable(createSpec, info);
      _services.put(serviceId, info);
   }

   @Override
   public synchronized void delete(String serviceId) throws EntryNotFoundFault {
      if (_services.remove(serviceId) == null) {
         throw notFound(serviceId);
      }
   }

   @Override
   public synchronized void set(String serviceId, SetSpec serviceSpec) throws EntryNotFoundFault {
      copyMutable(serviceSpec, find(serviceId));
   }

   @Override
   public synchronized Info get(String serviceId) throws EntryNotFoundFault {
      Info info = find(serviceId);
      return copy(info, info.serviceEndpoints);
   }

   /** Returns the matching registrations; with an endpoint type set, each keeps only its matching endpoints. */
   @Override
   public synchronized Info[] list(Filter filter) {
      List<Info> result = new ArrayList<>();
      for (Info info : _services.values()) {
         if (filter != null && (!matches(filter.siteId, info.siteId) || !matches(filter.nodeId, info.nodeId)
               || !matches(filter.serviceType, info.serviceType))) {
            continue;
         }
         List<Endpoint> endpoints = new ArrayList<>();
         for (Endpoint endpoint : info.serviceEndpoints == null ? new Endpoint[0] : info.serviceEndpoints) {
            if (filter == null || matches(filter.endpointType, endpoint.endpointType)) {
               endpoints.add(endpoint);
            }
         }
         if (filter != null && filter.endpointType != null && endpoints.isEmpty()) {
            continue;
         }
         result.add(copy(info, endpoints.toArray(new Endpoint[0])));
      }
      return result.toArray(new Info[0]);
   }

   @Override
   public String getSiteId() {
      return _siteId;
   }

   private Info find(String serviceId) throws EntryNotFoundFault {
      Info info = _services.get(serviceId);
      if (info == null) {
         throw notFound(serviceId);
      }
      return info;
   }

   private static EntryNotFoundFault notFound(String serviceId) {
      EntryNotFoundFault fault = new EntryNotFoundFault();
      fault.setMessage("No service registered with id: " + serviceId);
      return fault;
   }

   private static boolean matches(String wanted, String actual) {
      return wanted == null || wanted.equals(actual);
   }

   private static boolean matches(ServiceType wanted, ServiceType actual) {
      return wanted == null || (actual != null && matches(wanted.product, actual.product)
            && matches(wanted.type, actual.type));
   }

   private static boolean matches(EndpointType wanted, EndpointType actual) {
      return wanted == null || (actual != null && matches(wanted.protocol, actual.protocol)
            && matches(wanted.type, actual.type));
   }

   private static void copyMutable(MutableServiceInfo from, MutableServiceInfo to) {
      to.serviceVersion = from.serviceVersion;
      to.serviceNameResourceKey = from.serviceNameResourceKey;
      to.serviceDescriptionResourceKey = from.serviceDescriptionResourceKey;
      to.serviceAttributes = from.serviceAttributes;
      to.serviceEndpoints = from.serviceEndpoints;
   }

   private static Info copy(Info from, Endpoint[] endpoints) {
      Info to = new Info();
      to.serviceId = from.serviceId;
      to.siteId = from.siteId;
      to.ownerId = from.ownerId;
      to.serviceType = from.serviceType;
      to.nodeId = from.nodeId;
      copyMutable(from, to);
      to.serviceEndpoints = endpoints;
      return to;
   }
}
