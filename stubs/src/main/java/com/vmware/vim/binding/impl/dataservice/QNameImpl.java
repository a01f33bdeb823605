// Stand-in for the inventory service binding data object class com.vmware.vim.binding.impl.dataservice.QNameImpl (outside code).
package com.vmware.vim.binding.impl.dataservice;

import com.vmware.vim.binding.dataservice.QName;

import java.util.Objects;

public class QNameImpl implements QName {
   private static final long serialVersionUID = 1L;

   private String _namespaceURI;
   private String _localPart;

   public QNameImpl() {
   }

   public QNameImpl(String namespaceURI, String localPart) {
      _namespaceURI = namespaceURI;
      _localPart = localPart;
   }

   @Override
   public String getNamespaceURI() {
      return _namespaceURI;
   }

   @Override
   public void setNamespaceURI(String namespaceURI) {
      _namespaceURI = namespaceURI;
   }

   @Override
   public String getLocalPart() {
      return _localPart;
   }

   @Override
   public void setLocalPart(String localPart) {
      _localPart = localPart;
   }

   @Override
   public boolean equals(Object o) {
      return o instanceof QName && Objects.equals(_namespaceURI, ((QName) o).getNamespaceURI())
            && Objects.equals(_localPart, ((QName) o).getLocalPart());
   }

   @Override
   public int hashCode() {
      return Objects.hash(_namespaceURI, _localPart);
   }

   @Override
   public String toString() {
      return "{" + _namespaceURI + "}" + _localPart;
   }
}
