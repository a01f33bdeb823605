// Stand-in for the component manager binding data object class com.vmware.vim.binding.impl.cis.cm.ServiceEndPointDataImpl (outside code).
package com.vmware.vim.binding.impl.cis.cm;

import com.vmware.vim.binding.cis.cm.ServiceEndPointData;

public class ServiceEndPointDataImpl implements ServiceEndPointData {
   private static final long serialVersionUID = 1L;

   private String _key;
   private String _value;

   public ServiceEndPointDataImpl() {
   }

   public ServiceEndPointDataImpl(String key, String value) {
      _key = key;
      _value = value;
   }

   @Override
   public String getKey() {
      return _key;
   }

   @Override
   public void setKey(String key) {
      _key = key;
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
