// Stand-in for the component manager binding data object class com.vmware.vim.binding.impl.cis.cm.scm.ConfigurationUpdateImpl (outside code).
package com.vmware.vim.binding.impl.cis.cm.scm;

import com.vmware.vim.binding.cis.cm.scm.ConfigurationUpdate;
import com.vmware.vim.binding.cis.cm.scm.Parameter;

public class ConfigurationUpdateImpl implements ConfigurationUpdate {
   private static final long serialVersionUID = 1L;

   private String _resourceKey;
   private Parameter[] _add;
   private Parameter[] _update;

   public ConfigurationUpdateImpl() {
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
   public Parameter[] getAdd() {
      return _add;
   }

   @Override
   public void setAdd(Parameter[] add) {
      _add = add;
   }

   @Override
   public Parameter[] getUpdate() {
      return _update;
   }

   @Override
   public void setUpdate(Parameter[] update) {
      _update = update;
   }
}
