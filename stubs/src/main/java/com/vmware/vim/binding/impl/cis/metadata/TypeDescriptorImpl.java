// Stand-in for the metadata binding data object class com.vmware.vim.binding.impl.cis.metadata.TypeDescriptorImpl (outside code).
package com.vmware.vim.binding.impl.cis.metadata;

import com.vmware.vim.binding.cis.metadata.PropertyDescriptor;
import com.vmware.vim.binding.cis.metadata.TypeDescriptor;
import com.vmware.vim.binding.vmodl.KeyAnyValue;

public class TypeDescriptorImpl implements TypeDescriptor {
   private static final long serialVersionUID = 1L;

   private String _name;
   private String _title;
   private String _description;
   private KeyAnyValue[] _options;
   private PropertyDescriptor[] _properties;
   private Boolean _immutable;

   public TypeDescriptorImpl() {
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
   public PropertyDescriptor[] getProperties() {
      return _properties;
   }

   @Override
   public void setProperties(PropertyDescriptor[] properties) {
      _properties = properties;
   }

   @Override
   public Boolean getImmutable() {
      return _immutable;
   }

   @Override
   public void setImmutable(Boolean immutable) {
      _immutable = immutable;
   }
}
