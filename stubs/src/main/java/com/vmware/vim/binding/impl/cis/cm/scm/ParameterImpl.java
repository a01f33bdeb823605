// Stand-in for the component manager binding data object class com.vmware.vim.binding.impl.cis.cm.scm.ParameterImpl (outside code).
package com.vmware.vim.binding.impl.cis.cm.scm;

import com.vmware.vim.binding.cis.cm.scm.Parameter;

public class ParameterImpl implements Parameter {
   private static final long serialVersionUID = 1L;

   private String _name;
   private String _value;

   public ParameterImpl() {
   }

   public ParameterImpl(String name, String value) {
      _name = name;
      _value = value;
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
   public String getValue() {
      return _value;
   }

   @Override
   public void setValue(String value) {
      _value = value;
   }
}
