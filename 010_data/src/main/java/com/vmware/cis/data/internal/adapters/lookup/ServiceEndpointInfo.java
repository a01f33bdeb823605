package com.vmware.cis.data.internal.adapters.lookup;

import com.vmware.vcenter.apigw.api.sso.SsoDomain;

import java.net.URI;
import java.security.KeyStore;

/**
 * A service endpoint found through a {@link ServiceLocator}: where it is, how to trust it, the
 * service and node it belongs to and the versions it speaks.
 */
public final class ServiceEndpointInfo {

   private final String _serviceType;
   private final URI _url;
   private final String _nodeId;
   private final KeyStore _trustStore;
   private final String _thumbprint;
   private final String _thumbprintDigestAlgorithm;
   private final String _endpointType;
   private final String _endpointProtocol;
   private final String _serviceUuid;
   private final Class<?> _vcEvdatixVersion;
   private final String _serviceVersion;
   private final SsoDomain _ssoDomain;

   /**
    * @param serviceType the service type id, "product:type"
    * @param url the endpoint URL
    * @param nodeId the node the service runs on
    * @param trustStore the certificates to trust at the endpoint
    * @param thumbprint the endpoint's certificate thumbprint, may be {@code null}
    * @param thumbprintDigestAlgorithm the digest of the thumbprint, may be {@code null}
    * @param endpointType the endpoint type
    * @param endpointProtocol the endpoint protocol
    * @param serviceUuid the service registration id
    * @param vcEvdatixVersion the vmodl version class of a vCenter endpoint, else {@code null}
    * @param serviceVersion the service version
    * @param ssoDomain the SSO domain of the service, may be {@code null}
    */
   public ServiceEndpointInfo(String serviceType, URI url, String nodeId, KeyStore trustStore,
         String thumbprint, String thumbprintDigestAlgorithm, String endpointType,
         String endpointProtocol, String serviceUuid, Class<?> vcEvdatixVersion,
         String serviceVersion, SsoDomain ssoDomain) {
      _serviceType = serviceType;
      _url = url;
      _nodeId = nodeId;
      _trustStore = trustStore;
      _thumbprint = thumbprint;
      _thumbprintDigestAlgorithm = thumbprintDigestAlgorithm;
      _endpointType = endpointType;
      _endpointProtocol = endpointProtocol;
      _serviceUuid = serviceUuid;
      _vcEvdatixVersion = vcEvdatixVersion;
      _serviceVersion = serviceVersion;
      _ssoDomain = ssoDomain;
   }

   public String getServiceType() {
      return _serviceType;
   }

   public URI getUrl() {
      return _url;
   }

   public String getNodeId() {
      return _nodeId;
   }

   public KeyStore getTrustStore() {
      return _trustStore;
   }

   public String getThumbprint() {
      return _thumbprint;
   }

   public String getThumbprintDigestAlgorithm() {
      return _thumbprintDigestAlgorithm;
   }

   public String getEndpointType() {
      return _endpointType;
   }

   public String getEndpointProtocol() {
      return _endpointProtocol;
   }

   public String getServiceUuid() {
      return _serviceUuid;
   }

   public Class<?> getVcEvdatixVersion() {
      return _vcEvdatixVersion;
   }

   public String getServiceVersion() {
      return _serviceVersion;
   }

   public SsoDomain getSsoDomain() {
      return _ssoDomain;
   }

   @Override
   public String toString() {
      return "ServiceEndpointInfo(serviceType=" + _serviceType + ", url=" + _url + ", nodeId="
            + _nodeId + ", endpointType=" + _endpointType + ", protocol=" + _endpointProtocol
            + ", serviceVersion=" + _serviceVersion + ")";
   }
}
