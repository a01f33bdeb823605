// Stand-in for the component manager binding data object class com.vmware.vim.binding.impl.cis.cm.scm.ConfigurationDefinitionImpl (outside code).
package com.vmware.vim.binding.impl.cis.cm.scm;

import com.vmware.vim.binding.cis.cm.scm.ConfigurationDefinition;
import com.vmware.vim.binding.cis.metadata.TypeDescriptor;

public class ConfigurationDefinitionImpl implements ConfigurationDefinition {
   private static final long serialVersionUID = 1L;

   private String _resourceKey;
   private TypeDescriptor _metadata;

   public ConfigurationDefinitionImpl() {
   }

   @Override
   public String getResourceKey() {
      return _resourceKey;
   }

   @Override
   public void setResourceKey(String resourceKey) {
      _resourceKey = resourceKey;
   }

   @Override
   public TypeDescriptor getMetadata() {
      return _metadata;
   }

   @Override
   public void setMetadata(TypeDescriptor metadata) {
      _metadata = metadata;
   }
}
