// Stand-in for the vmodl binding annotation com.vmware.vim.binding.vmodl.propertyOrder (outside code).
package com.vmware.vim.binding.vmodl;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** The order of the properties of a vmodl data object type. */
@Retention(RetentionPolicy.RUNTIME)
public @interface propertyOrder {
   String[] value();
}
