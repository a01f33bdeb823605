// Stand-in for the component manager binding data object class com.vmware.vim.binding.impl.cis.cm.scm.response.UpdateResponseImpl (outside code).
package com.vmware.vim.binding.impl.cis.cm.scm.response;

import com.vmware.vim.binding.cis.cm.scm.response.ResponseError;
import com.vmware.vim.binding.cis.cm.scm.response.UpdateResponse;

public class UpdateResponseImpl implements UpdateResponse {
   private static final long serialVersionUID = 1L;

   private boolean _success;
   private ResponseError[] _errors;

   public UpdateResponseImpl() {
   }

   @Override
   public boolean isSuccess() {
      return _success;
   }

   @Override
   public void setSuccess(boolean success) {
      _success = success;
   }

   @Override
   public ResponseError[] getErrors() {
      return _errors;
   }

   @Override
   public void setErrors(ResponseError[] errors) {
      _errors = errors;
   }
}
