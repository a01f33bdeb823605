// Stand-in for the inventory service binding managed object com.vmware.vim.binding.dataservice.tagging.TagManager (outside code).
package com.vmware.vim.binding.dataservice.tagging;

import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vmodl.wsdlName;
import com.vmware.vim.vmomi.core.Future;

import java.net.URI;

/** Categories and tags of inventory objects. */
@wsdlName("InventoryServiceTagManager")
public interface TagManager extends ManagedObject {
   /** The references of the categories (in the scope; null for all). */
   void enumerateCategories(ManagedObjectReference scope, Future<ManagedObjectReference[]> result);

   /** The references of the tags (in the scope; null for all). */
   void enumerateTags(ManagedObjectReference scope, Future<ManagedObjectReference[]> result);

   /** Makes a category; the result is its reference. */
   void createCategory(CategoryInfo info, ManagedObjectReference scope,
         Future<ManagedObjectReference> result);

   void attachTagsToObject(URI objectUri, ManagedObjectReference[] tags, Future<Void> result);

   /** The objects the tag is attached to. */
   void queryAttachedObjects(ManagedObjectReference tag, Future<URI[]> result);
}
