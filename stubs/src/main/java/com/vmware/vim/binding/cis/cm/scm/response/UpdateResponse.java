// Stand-in for the component manager binding data object com.vmware.vim.binding.cis.cm.scm.response.UpdateResponse (outside code).
package com.vmware.vim.binding.cis.cm.scm.response;

import com.vmware.vim.binding.vmodl.DynamicData;
import com.vmware.vim.binding.vmodl.wsdlName;

/** The errors of a configuration update; none on success. */
@wsdlName("CisCmScmResponseUpdateResponse")
public interface UpdateResponse extends DynamicData {
   boolean isSuccess();

   void setSuccess(boolean success);

   ResponseError[] getErrors();

   void setErrors(ResponseError[] errors);
}
