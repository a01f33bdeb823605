// Stand-in for the metadata binding data object class com.vmware.vim.binding.impl.cis.metadata.PropertyDescriptorImpl (outside code).
package com.vmware.vim.binding.impl.cis.metadata;

import com.vmware.vim.binding.cis.metadata.PropertyDescriptor;
import com.vmware.vim.binding.cis.metadata.TypeDescriptor;
import com.vmware.vim.binding.cis.metadata.XSFacet;
import com.vmware.vim.binding.vmodl.KeyAnyValue;

public class PropertyDescriptorImpl implements PropertyDescriptor {
   private static final long serialVersionUID = 1L;

   private String _name;
   private String _title;
   private String _description;
   private KeyAnyValue[] _options;
   private Boolean _optional;
   private TypeDescriptor _type;
   private Boolean _immutable;
   private XSFacet[] _staticValueSpace;

   public PropertyDescriptorImpl() {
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

   @Override
   public TypeDescriptor getType() {
      return _type;
   }

   @Override
   public void setType(TypeDescriptor type) {
      _type = type;
   }

   @Override
   public Boolean getImmutable() {
      return _immutable;
   }

   @Override
   public void setImmutable(Boolean immutable) {
      _immutable = immutable;
   }

   @Override
   public XSFacet[] getStaticValueSpace() {
      return _staticValueSpace;
   }

   @Override
   public void setStaticValueSpace(XSFacet[] staticValueSpace) {
      _staticValueSpace = staticValueSpace;
   }
}
