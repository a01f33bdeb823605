// Stand-in for the vmodl binding annotation com.vmware.vim.binding.vmodl.wsdlName (outside code).
package com.vmware.vim.binding.vmodl;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** The WSDL name of a vmodl type. */
@Retention(RetentionPolicy.RUNTIME)
public @interface wsdlName {
   String value();
}
