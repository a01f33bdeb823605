// Stand-in for the component manager binding data object class com.vmware.vim.binding.impl.cis.cm.scm.ConfigurationImpl (outside code).
package com.vmware.vim.binding.impl.cis.cm.scm;

import com.vmware.vim.binding.cis.cm.scm.Configuration;
import com.vmware.vim.binding.cis.cm.scm.Parameter;

public class ConfigurationImpl implements Configuration {
   private static final long serialVersionUID = 1L;

   private String _resourceKey;
   private Parameter[] _parameters;

   public ConfigurationImpl() {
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
   public Parameter[] getParameters() {
      return _parameters;
   }

   @Override
   public void setParameters(Parameter[] parameters) {
      _parameters = parameters;
   }
}
