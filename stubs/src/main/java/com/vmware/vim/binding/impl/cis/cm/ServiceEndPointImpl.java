// Stand-in for the component manager binding data object class com.vmware.vim.binding.impl.cis.cm.ServiceEndPointImpl (outside code).
package com.vmware.vim.binding.impl.cis.cm;

import com.vmware.vim.binding.cis.cm.ServiceEndPoint;
import com.vmware.vim.binding.cis.cm.ServiceEndPointData;
import com.vmware.vim.binding.cis.cm.ServiceEndPointType;
import java.net.URI;

public class ServiceEndPointImpl implements ServiceEndPoint {
   private static final long serialVersionUID = 1L;

   private String[] _sslTrust;
   private URI _url;
   private ServiceEndPointType _endPointType;
   private ServiceEndPointData[] _endPointData;

   public ServiceEndPointImpl() {
   }

   public ServiceEndPointImpl(String[] sslTrust, URI url, ServiceEndPointType endPointType, ServiceEndPointData[] endPointData) {
      _sslTrust = sslTrust;
      _url = url;
      _endPointType = endPointType;
      _endPointData = endPointData;
   }

   @Override
   public String[] getSslTrust() {
      return _sslTrust;
   }

   @Override
   public void setSslTrust(String[] sslTrust) {
      _sslTrust = sslTrust;
   }

   @Override
   public URI getUrl() {
      return _url;
   }

   @Override
   public void setUrl(URI url) {
      _url = url;
   }

   @Override
   public ServiceEndPointType getEndPointType() {
      return _endPointType;
   }

   @Override
   public void setEndPointType(ServiceEndPointType endPointType) {
      _endPointType = endPointType;
   }

   @Override
   public ServiceEndPointData[] getEndPointData() {
      return _endPointData;
   }

   @Override
   public void setEndPointData(ServiceEndPointData[] endPointData) {
      _endPointData = endPointData;
   }
}
