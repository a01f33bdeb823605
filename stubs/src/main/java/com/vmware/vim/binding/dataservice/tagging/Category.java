// Stand-in for the inventory service binding managed object com.vmware.vim.binding.dataservice.tagging.Category (outside code).
package com.vmware.vim.binding.dataservice.tagging;

import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vmodl.wsdlName;
import com.vmware.vim.vmomi.core.Future;

/** A tag category. */
@wsdlName("InventoryServiceCategory")
public interface Category extends ManagedObject {
   void getInfo(Future<CategoryInfo> result);

   void updateInfo(CategoryInfo info, Future<Void> result);

   /** Makes a tag of this category; the result is its reference. */
   void createTag(TagInfo info, Future<ManagedObjectReference> result);

   void addToUsedBy(String usedBy, Future<Void> result);
}
