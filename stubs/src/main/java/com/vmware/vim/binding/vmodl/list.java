// Stand-in for the vmodl binding annotation com.vmware.vim.binding.vmodl.list (outside code).
package com.vmware.vim.binding.vmodl;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Marks a data object property as a vmodl list. */
@Retention(RetentionPolicy.RUNTIME)
public @interface list {
}
