// Stand-in for the vmodl binding annotation com.vmware.vim.binding.vmodl.optional (outside code).
package com.vmware.vim.binding.vmodl;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Marks a data object property or a parameter as optional. */
@Retention(RetentionPolicy.RUNTIME)
public @interface optional {
}
