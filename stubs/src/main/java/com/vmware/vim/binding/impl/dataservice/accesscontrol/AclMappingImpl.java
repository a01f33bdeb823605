// Stand-in for the inventory service binding data object class com.vmware.vim.binding.impl.dataservice.accesscontrol.AclMappingImpl (outside code).
package com.vmware.vim.binding.impl.dataservice.accesscontrol;

import com.vmware.vim.binding.dataservice.accesscontrol.AccessControl;
import com.vmware.vim.binding.dataservice.accesscontrol.AclMapping;

public class AclMappingImpl implements AclMapping {
   private static final long serialVersionUID = 1L;

   private java.net.URI _document;
   private AccessControl[] _accessControlList;

   public AclMappingImpl() {
   }

   public AclMappingImpl(java.net.URI document, AccessControl[] accessControlList) {
      _document = document;
      _accessControlList = accessControlList;
   }

   @Override
   public java.net.URI getDocument() {
      return _document;
   }

   @Override
   public void setDocument(java.net.URI document) {
      _document = document;
   }

   @Override
   public AccessControl[] getAccessControlList() {
      return _accessControlList;
   }

   @Override
   public void setAccessControlList(AccessControl[] accessControlList) {
      _accessControlList = accessControlList;
   }
}
