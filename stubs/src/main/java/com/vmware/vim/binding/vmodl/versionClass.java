// Stand-in for the vmodl binding annotation com.vmware.vim.binding.vmodl.versionClass (outside code).
package com.vmware.vim.binding.vmodl;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** The version marker (an annotation type carrying evdatix.versionId) a vmodl type or member belongs to. */
@Retention(RetentionPolicy.RUNTIME)
public @interface versionClass {
   Class<?> value();
}
