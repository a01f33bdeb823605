package com.vmware.cis.data.internal.adapters.vcenter;

import com.vmware.cis.data.internal.adapters.lookup.ServiceEndpointInfo;

import java.util.Collection;

/**
 * Parent interface that provides VC service endpoints to query.
 * 
 * 
 */
public interface ServiceEndpointsProvider {
   /**
    * Returns the VPXD endpoints.
    * 
    * @return the VPXD endpoints
    */
   Collection<ServiceEndpointInfo> getVpxdEndpoints();

   /**
    * Returns the Content Library endpoints.
    * 
    * @return the Content Library endpoints
    */
   Collection<ServiceEndpointInfo> getContentLibraryEndpoints();

   /**
    * Returns the compute policy endpoints.
    * 
    * @return the compute policy endpoints
    */
   Collection<ServiceEndpointInfo> getComputePolicyEndpoints();

   /**
    * Returns the tagging endpoints.
    * 
    * @return the tagging endpoints
    */
   Collection<ServiceEndpointInfo> getTaggingEndpoints();

   /**
    * Returns the TopN Endpoints
    * @return the TopN endpoints
    */
   Collection<ServiceEndpointInfo> getTopnEndpoints();

   /**
    * Returns the WCP Endpoints
    * @return the WCP endpoints
    */
   Collection<ServiceEndpointInfo> getWcpEndpoints();

   /**
    * Returns the Vcshim Endpoint
    * @return the Vcshim endpoint
    */
   Collection<ServiceEndpointInfo> getVcshimEndpoints();

   /**
    * Returns the VAPI Endpoint Endpoint
    * @return the VAPI Endpoint endpoint
    */
   Collection<ServiceEndpointInfo> getVapiEndpointEndpoints();

   /**
    * Returns the NSX-d Endpoints
    * @return the NSX-d endpoints
    */
   Collection<ServiceEndpointInfo> getNsxdEndpoints();

   /**
    * Returns the VC Infra Profiles Endpoints
    * @return the VC Infra Profiles endpoints
    */
   Collection<ServiceEndpointInfo> getVcInfraProfilesEndpoints();

   /**
    * Returns the VSAN Endpoints
    * @return the VSAN endpoint
    */
   Collection<ServiceEndpointInfo> getVsanEndpoints();

   /**
    * Returns the Vapi PBM  Endpoints
    * @return the Vapi PBM endpoint
    */
   Collection<ServiceEndpointInfo> getVapiPbmEndpoints();

   /**
    * Returns the Vim PBM Endpoints
    * @return the Vim PBM endpoint
    */
   Collection<ServiceEndpointInfo> getVimPbmEndpoints();


   /**
    * Returns the Fault Domain Endpoints
    * @return the Fault Domain endpoint
    */
   Collection<ServiceEndpointInfo> getFaultDomainsEndpoints();

}
