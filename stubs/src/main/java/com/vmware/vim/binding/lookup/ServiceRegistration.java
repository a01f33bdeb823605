// Stand-in for the lookup service binding managed object com.vmware.vim.binding.lookup.ServiceRegistration and its data objects (outside code).
package com.vmware.vim.binding.lookup;

import com.vmware.vim.binding.lookup.fault.EntryExistsFault;
import com.vmware.vim.binding.lookup.fault.EntryNotFoundFault;
import com.vmware.vim.binding.vmodl.DynamicData;
import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.wsdlName;

import java.net.URI;

/** The registry of services: each registration has a service type, a site, a node and endpoints. */
@wsdlName("LookupServiceRegistration")
public interface ServiceRegistration extends ManagedObject {

   /**
    * The public lookup binding also declares setTrustAnchor on this interface, which this stub
    * leaves out; it declares only these six methods.
    */
   void create(String serviceId, CreateSpec createSpec) throws EntryExistsFault;

   void delete(String serviceId) throws EntryNotFoundFault;

   void set(String serviceId, SetSpec serviceSpec) throws EntryNotFoundFault;

   Info get(String serviceId) throws EntryNotFoundFault;

   Info[] list(Filter filterCriteria);

   String getSiteId();

   /** A product and a type naming a kind of service. */
   class ServiceType implements DynamicData {
      private static final long serialVersionUID = 1L;

      public String product;
      public String type;

      public ServiceType() {
      }

      public ServiceType(String product, String type) {
         this.product = product;
         this.type = type;
      }

      public String getProduct() {
         return product;
      }

      public void setProduct(String product) {
         this.product = product;
      }

      public String getType() {
         return type;
      }

      public void setType(String type) {
         this.type = type;
      }
   }

   /** A protocol and a type naming a kind of endpoint. */
   class EndpointType implements DynamicData {
      private static final long serialVersionUID = 1L;

      public String protocol;
      public String type;

      public EndpointType() {
      }

      public EndpointType(String protocol, String type) {
         this.protocol = protocol;
         this.type = type;
      }

      public String getProtocol() {
         return protocol;
      }

      public void setProtocol(String protocol) {
         this.protocol = protocol;
      }

      public String getType() {
         return type;
      }

      public void setType(String type) {
         this.type = type;
      }
   }

   /** A key and value pair of a service or an endpoint. */
   class Attribute implements DynamicData {
      private static final long serialVersionUID = 1L;

      public String key;
      public String value;

      public Attribute() {
      }

      public Attribute(String key, String value) {
         this.key = key;
         this.value = value;
      }

      public String getKey() {
         return key;
      }

      public void setKey(String key) {
         this.key = key;
      }

      public String getValue() {
         return value;
      }

      public void setValue(String value) {
         this.value = value;
      }
   }

   /** An address where a service answers, its type, trusted certificates and attributes. */
   class Endpoint implements DynamicData {
      private static final long serialVersionUID = 1L;

      public URI url;
      public EndpointType endpointType;
      public String[] sslTrust;
      public Attribute[] endpointAttributes;

      public URI getUrl() {
         return url;
      }

      public void setUrl(URI url) {
         this.url = url;
      }

      public EndpointType getEndpointType() {
         return endpointType;
      }

      public void setEndpointType(EndpointType endpointType) {
         this.endpointType = endpointType;
      }

      public String[] getSslTrust() {
         return sslTrust;
      }

      public void setSslTrust(String[] sslTrust) {
         this.sslTrust = sslTrust;
      }

      public Attribute[] getEndpointAttributes() {
         return endpointAttributes;
      }

      public void setEndpointAttributes(Attribute[] endpointAttributes) {
         this.endpointAttributes = endpointAttributes;
      }
   }

   /** The parts of a registration that set may change. */
   class MutableServiceInfo implements DynamicData {
      private static final long serialVersionUID = 1L;

      public String serviceVersion;
      public String serviceNameResourceKey;
      public String serviceDescriptionResourceKey;
      public Attribute[] serviceAttributes;
      public Endpoint[] serviceEndpoints;

      public String getServiceVersion() {
         return serviceVersion;
      }

      public void setServiceVersion(String serviceVersion) {
         this.serviceVersion = serviceVersion;
      }

      public String getServiceNameResourceKey() {
         return serviceNameResourceKey;
      }

      public void setServiceNameResourceKey(String serviceNameResourceKey) {
         this.serviceNameResourceKey = serviceNameResourceKey;
      }

      public String getServiceDescriptionResourceKey() {
         return serviceDescriptionResourceKey;
      }

      public void setServiceDescriptionResourceKey(String serviceDescriptionResourceKey) {
         this.serviceDescriptionResourceKey = serviceDescriptionResourceKey;
      }

      public Attribute[] getServiceAttributes() {
         return serviceAttributes;
      }

      public void setServiceAttributes(Attribute[] serviceAttributes) {
         this.serviceAttributes = serviceAttributes;
      }

      public Endpoint[] getServiceEndpoints() {
         return serviceEndpoints;
      }

      public void setServiceEndpoints(Endpoint[] serviceEndpoints) {
         this.serviceEndpoints = serviceEndpoints;
      }
   }

   /** The data of a new registration. */
   class CreateSpec extends MutableServiceInfo {
      private static final long serialVersionUID = 1L;

      public String ownerId;
      public ServiceType serviceType;
      public String nodeId;

      public String getOwnerId() {
         return ownerId;
      }

      public void setOwnerId(String ownerId) {
         this.ownerId = ownerId;
      }

      public ServiceType getServiceType() {
         return serviceType;
      }

      public void setServiceType(ServiceType serviceType) {
         this.serviceType = serviceType;
      }

      public String getNodeId() {
         return nodeId;
      }

      public void setNodeId(String nodeId) {
         this.nodeId = nodeId;
      }
   }

   /** The new mutable data of an existing registration. */
   class SetSpec extends MutableServiceInfo {
      private static final long serialVersionUID = 1L;
   }

   /** A registration as stored: its create data, its id and its site. */
   class Info extends CreateSpec {
      private static final long serialVersionUID = 1L;

      public String serviceId;
      public String siteId;

      public String getServiceId() {
         return serviceId;
      }

      public void setServiceId(String serviceId) {
         this.serviceId = serviceId;
      }

      public String getSiteId() {
         return siteId;
      }

      public void setSiteId(String siteId) {
         this.siteId = siteId;
      }
   }

   /** What list matches: each part set narrows the result, a part left null matches anything. */
   class Filter implements DynamicData {
      private static final long serialVersionUID = 1L;

      /**
       * The public Filter also has an endpointTrustAnchor field, which this stub lacks.
       */
      public String siteId;
      public String nodeId;
      public ServiceType serviceType;
      public EndpointType endpointType;
      public Boolean searchAllSsoDomains;

      public String getSiteId() {
         return siteId;
      }

      public void setSiteId(String siteId) {
         this.siteId = siteId;
      }

      public String getNodeId() {
         return nodeId;
      }

      public void setNodeId(String nodeId) {
         this.nodeId = nodeId;
      }

      public ServiceType getServiceType() {
         return serviceType;
      }

      public void setServiceType(ServiceType serviceType) {
         this.serviceType = serviceType;
      }

      public EndpointType getEndpointType() {
         return endpointType;
      }

      public void setEndpointType(EndpointType endpointType) {
         this.endpointType = endpointType;
      }

      public Boolean getSearchAllSsoDomains() {
         return searchAllSsoDomains;
      }

      public void setSearchAllSsoDomains(Boolean searchAllSsoDomains) {
         this.searchAllSsoDomains = searchAllSsoDomains;
      }
   }
}
