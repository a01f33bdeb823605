/*
 * Holds one node's SPBM endpoints, a VAPI one and a VIM one, either of which may be null; only the
 * node id is asserted non-null. Service type, endpoint type, version and SSO domain are read
 * through getPbmEndpoint, which prefers the VAPI endpoint and uses the VIM one otherwise.
 */
package com.vmware.cis.data.internal.adapters.spbm;

import com.vmware.cis.data.internal.adapters.lookup.ServiceEndpointInfo;
import com.vmware.vcenter.apigw.api.sso.SsoDomain;

/**
 * Represents an endpoint for SPBM in a Node.
 */
public final class SpbmServiceEndpointInfo {
   private final String _nodeId;
   private final ServiceEndpointInfo _vapiPbmEndpoint;
   private final ServiceEndpointInfo _vimPbmEndpoint;

   public SpbmServiceEndpointInfo(String nodeId,
                                  ServiceEndpointInfo pbmVapiEndpoint,
                                  ServiceEndpointInfo pbmVimEndpoint) {
      assert nodeId != null;
      _nodeId = nodeId;
      _vapiPbmEndpoint = pbmVapiEndpoint;
      _vimPbmEndpoint = pbmVimEndpoint;
   }

   public String getNodeId() {
      return _nodeId;
   }

   public ServiceEndpointInfo getVapiPbmEndpoint() {
      return _vapiPbmEndpoint;
   }

   public ServiceEndpointInfo getVimPbmEndpoint() {
      return _vimPbmEndpoint;
   }

   public String getServiceType() {
      return getPbmEndpoint().getServiceType();
   }

   public String getEndpointType() {
      return getPbmEndpoint().getEndpointType();
   }

   /**
    * The connector compares this version against 8.0 to choose between its native and legacy
    * paths.
    */
   public String getServiceVersion() {
      return getPbmEndpoint().getServiceVersion();
   }

   public SsoDomain getSsoDomain() {
      return getPbmEndpoint().getSsoDomain();
   }

   /**
    * A missing endpoint is printed as null rather than dereferenced.
    */
   public String toLogMessage() {
      return String.format(
            "vapiPbmUrl:%s,vimPbmUrl:%s",
            _vapiPbmEndpoint != null ? _vapiPbmEndpoint.getUrl() : null,
            _vimPbmEndpoint != null ? _vimPbmEndpoint.getUrl() : null);
   }

   /**
    * With both endpoints null the delegating getters throw NullPointerException, so at least one
    * must be set before they are called.
    */
   private ServiceEndpointInfo getPbmEndpoint() {
      // For operations that are the same for VAPI and VIM
      // it does not matter which endpoint info to use.
      return getVapiPbmEndpoint() != null ? getVapiPbmEndpoint() : getVimPbmEndpoint();
   }

   @Override
   public String toString() {
      return String.format("SpbmServiceEndpointInfo [nodeId = %s, vapiPbmEndpoint = %s, vimPbmEndpoint = %s]",
                           _nodeId,
                           _vapiPbmEndpoint,
                           _vimPbmEndpoint);
   }
}
