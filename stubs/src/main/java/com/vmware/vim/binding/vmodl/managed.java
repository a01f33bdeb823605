// Stand-in for the vmodl binding annotation com.vmware.vim.binding.vmodl.managed (outside code).
package com.vmware.vim.binding.vmodl;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Marks a binding interface as a vmodl managed object type. */
@Retention(RetentionPolicy.RUNTIME)
public @interface managed {
}
