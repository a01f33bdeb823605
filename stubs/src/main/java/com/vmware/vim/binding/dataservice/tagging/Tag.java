// Stand-in for the inventory service binding managed object com.vmware.vim.binding.dataservice.tagging.Tag (outside code).
package com.vmware.vim.binding.dataservice.tagging;

import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vmodl.wsdlName;
import com.vmware.vim.vmomi.core.Future;

/** A tag. */
@wsdlName("InventoryServiceTag")
public interface Tag extends ManagedObject {
   void getInfo(Future<TagInfo> result);

   /** The reference of the tag's category. */
   void getCategory(Future<ManagedObjectReference> result);

   void addToUsedBy(String usedBy, Future<Void> result);
}
