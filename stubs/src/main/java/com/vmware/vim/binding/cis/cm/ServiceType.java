// Stand-in for the component manager binding data object com.vmware.vim.binding.cis.cm.ServiceType (outside code).
package com.vmware.vim.binding.cis.cm;

/** The type of a registered service: product id and type id. */
public interface ServiceType {
   String getProductId();

   String getTypeId();
}
