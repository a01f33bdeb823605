// Stand-in for the inventory service binding data object com.vmware.vim.binding.dataservice.tagging.TagInfo (outside code).
package com.vmware.vim.binding.dataservice.tagging;

import com.vmware.vim.binding.vmodl.DynamicData;

/** A tag: name, description and the users of it. */
public interface TagInfo extends DynamicData {
   String getName();

   void setName(String name);

   String getDescription();

   void setDescription(String description);

   String[] getUsedBy();

   void setUsedBy(String[] usedBy);
}
