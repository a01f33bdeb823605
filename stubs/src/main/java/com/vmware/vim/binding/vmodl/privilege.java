// Stand-in for the vmodl method privilege of the maker's type information (outside code): the
// stand-in carries it on the binding method, where the vmomi server reads it for
// ManagedMethod.getPrivilegeId().
package com.vmware.vim.binding.vmodl;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** The privilege a managed object method requires, e.g. "System.Anonymous". */
@Retention(RetentionPolicy.RUNTIME)
public @interface privilege {
   String value();
}
