// Stand-in for the inventory service binding data object com.vmware.vim.binding.dataservice.QName (outside code).
package com.vmware.vim.binding.dataservice;

import com.vmware.vim.binding.vmodl.DynamicData;

/** A qualified (XML) type name, e.g. of the inventory object types a category applies to. */
public interface QName extends DynamicData {
   String getNamespaceURI();

   void setNamespaceURI(String namespaceURI);

   String getLocalPart();

   void setLocalPart(String localPart);
}
