// Stand-in for the component manager binding data object com.vmware.vim.binding.cis.cm.scm.response.ResponseError (outside code).
package com.vmware.vim.binding.cis.cm.scm.response;

import com.vmware.vim.binding.vmodl.DynamicData;
import com.vmware.vim.binding.vmodl.LocalizableMessage;
import com.vmware.vim.binding.vmodl.wsdlName;

/** An error about one parameter of a configuration update. */
@wsdlName("CisCmScmResponseResponseError")
public interface ResponseError extends DynamicData {
   String getName();

   void setName(String name);

   LocalizableMessage getError();

   void setError(LocalizableMessage error);

   String getResourceBundleId();

   void setResourceBundleId(String resourceBundleId);
}
