// Stand-in for the metadata binding data object com.vmware.vim.binding.cis.metadata.Descriptor (outside code).
package com.vmware.vim.binding.cis.metadata;

import com.vmware.vim.binding.vmodl.DynamicData;
import com.vmware.vim.binding.vmodl.KeyAnyValue;
import com.vmware.vim.binding.vmodl.wsdlName;

/** Name, title, description and options of a described item. */
@wsdlName("CisMetadataDescriptor")
public interface Descriptor extends DynamicData {
   String getName();

   void setName(String name);

   String getTitle();

   void setTitle(String title);

   String getDescription();

   void setDescription(String description);

   KeyAnyValue[] getOptions();

   void setOptions(KeyAnyValue[] options);
}
