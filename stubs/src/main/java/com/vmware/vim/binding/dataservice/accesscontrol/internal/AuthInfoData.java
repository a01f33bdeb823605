// Stand-in for the inventory service binding data object com.vmware.vim.binding.dataservice.accesscontrol.internal.AuthInfoData (outside code).
package com.vmware.vim.binding.dataservice.accesscontrol.internal;

import com.vmware.vim.binding.vmodl.DynamicData;

/** Authorization facts of one document: its parents, the document whose permissions apply to it, its provider, product and owner. */
public interface AuthInfoData extends DynamicData {
   String getId();

   void setId(String id);

   String getParent();

   void setParent(String parent);

   String getAltParent();

   void setAltParent(String altParent);

   String getResolvedId();

   void setResolvedId(String resolvedId);

   boolean getIsDeleted();

   void setIsDeleted(boolean isDeleted);

   String getProviderUuid();

   void setProviderUuid(String providerUuid);

   String getProduct();

   void setProduct(String product);

   com.vmware.vim.binding.dataservice.accesscontrol.Principal getOwner();

   void setOwner(com.vmware.vim.binding.dataservice.accesscontrol.Principal owner);
}
