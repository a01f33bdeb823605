// Stand-in for the component manager binding data object class com.vmware.vim.binding.impl.cis.cm.SearchCriteriaImpl (outside code).
package com.vmware.vim.binding.impl.cis.cm;

import com.vmware.vim.binding.cis.cm.SearchCriteria;
import com.vmware.vim.binding.cis.cm.ServiceAttribute;
import com.vmware.vim.binding.cis.cm.ServiceEndPointType;
import com.vmware.vim.binding.cis.cm.ServiceType;
import com.vmware.vim.binding.cis.cm.site.Folder;

public class SearchCriteriaImpl implements SearchCriteria {
   private static final long serialVersionUID = 1L;

   private ServiceType _serviceType;
   private Folder _folder;
   private ServiceEndPointType _endPointType;
   private ServiceAttribute[] _serviceAttributes;
   private String[] _resultFieldList;

   public SearchCriteriaImpl() {
   }

   public SearchCriteriaImpl(ServiceType serviceType, Folder folder, ServiceEndPointType endPointType, ServiceAttribute[] serviceAttributes, String[] resultFieldList) {
      _serviceType = serviceType;
      _folder = folder;
      _endPointType = endPointType;
      _serviceAttributes = serviceAttributes;
      _resultFieldList = resultFieldList;
   }

   @Override
   public ServiceType getServiceType() {
      return _serviceType;
   }

   @Override
   public void setServiceType(ServiceType serviceType) {
      _serviceType = serviceType;
   }

   @Override
   public Folder getFolder() {
      return _folder;
   }

   @Override
   public void setFolder(Folder folder) {
      _folder = folder;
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
   public ServiceAttribute[] getServiceAttributes() {
      return _serviceAttributes;
   }

   @Override
   public void setServiceAttributes(ServiceAttribute[] serviceAttributes) {
      _serviceAttributes = serviceAttributes;
   }

   @Override
   public String[] getResultFieldList() {
      return _resultFieldList;
   }

   @Override
   public void setResultFieldList(String[] resultFieldList) {
      _resultFieldList = resultFieldList;
   }
}
