// Stand-in for the metadata binding data object class com.vmware.vim.binding.impl.cis.metadata.DescriptorImpl (outside code).
package com.vmware.vim.binding.impl.cis.metadata;

import com.vmware.vim.binding.cis.metadata.Descriptor;
import com.vmware.vim.binding.vmodl.KeyAnyValue;

public class DescriptorImpl implements Descriptor {
   private static final long serialVersionUID = 1L;

   private String _name;
   private String _title;
   private String _description;
   private KeyAnyValue[] _options;

   public DescriptorImpl() {
   }

   @Override
   public String getName() {
      return _name;
   }

   @Override
   public void setName(String name) {
      _name = name;
   }

   @Override
   public String getTitle() {
      return _title;
   }

   @Override
   public void setTitle(String title) {
      _title = title;
   }

   @Override
   public String getDescription() {
      return _description;
   }

   @Override
   public void setDescription(String description) {
      _description = description;
   }

   @Override
   public KeyAnyValue[] getOptions() {
      return _options;
   }

   @Override
   public void setOptions(KeyAnyValue[] options) {
      _options = options;
   }
}
