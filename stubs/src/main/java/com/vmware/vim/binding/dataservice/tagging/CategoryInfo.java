// Stand-in for the inventory service binding data object com.vmware.vim.binding.dataservice.tagging.CategoryInfo (outside code).
package com.vmware.vim.binding.dataservice.tagging;

import com.vmware.vim.binding.dataservice.QName;
import com.vmware.vim.binding.vmodl.DynamicData;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;

/** A tag category: name, description, how many of its tags an object may carry, and to which types. */
public interface CategoryInfo extends DynamicData {
   /** How many tags of the category one object may carry. */
   enum Cardinality {
      single, multiple
   }

   String getName();

   void setName(String name);

   String getDescription();

   void setDescription(String description);

   Cardinality getCardinality();

   void setCardinality(Cardinality cardinality);

   /** The object types the category's tags attach to; null or empty for all. */
   QName[] getAssociableEntityType();

   void setAssociableEntityType(QName[] associableEntityType);

   ManagedObjectReference getScope();

   void setScope(ManagedObjectReference scope);

   String[] getUsedBy();

   void setUsedBy(String[] usedBy);
}
