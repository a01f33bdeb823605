// Stand-in for the component manager binding data object class com.vmware.vim.binding.impl.cis.cm.scm.response.ResponseErrorImpl (outside code).
package com.vmware.vim.binding.impl.cis.cm.scm.response;

import com.vmware.vim.binding.cis.cm.scm.response.ResponseError;
import com.vmware.vim.binding.vmodl.LocalizableMessage;

public class ResponseErrorImpl implements ResponseError {
   private static final long serialVersionUID = 1L;

   private String _name;
   private LocalizableMessage _error;
   private String _resourceBundleId;

   public ResponseErrorImpl() {
   }

   public ResponseErrorImpl(String name, LocalizableMessage error, String resourceBundleId) {
      _name = name;
      _error = error;
      _resourceBundleId = resourceBundleId;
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
   public LocalizableMessage getError() {
      return _error;
   }

   @Override
   public void setError(LocalizableMessage error) {
      _error = error;
   }

   @Override
   public String getResourceBundleId() {
      return _resourceBundleId;
   }

   @Override
   public void setResourceBundleId(String resourceBundleId) {
      _resourceBundleId = resourceBundleId;
   }
}
