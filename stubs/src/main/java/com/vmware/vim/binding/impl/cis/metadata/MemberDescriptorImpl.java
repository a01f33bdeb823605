// Stand-in for the metadata binding data object class com.vmware.vim.binding.impl.cis.metadata.MemberDescriptorImpl (outside code).
package com.vmware.vim.binding.impl.cis.metadata;

import com.vmware.vim.binding.cis.metadata.MemberDescriptor;
import com.vmware.vim.binding.vmodl.KeyAnyValue;

public class MemberDescriptorImpl implements MemberDescriptor {
   private static final long serialVersionUID = 1L;

   private String _name;
   private String _title;
   private String _description;
   private KeyAnyValue[] _options;
   private Boolean _optional;

   public MemberDescriptorImpl() {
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

   @Override
   public Boolean getOptional() {
      return _optional;
   }

   @Override
   public void setOptional(Boolean optional) {
      _optional = optional;
   }
}
