// Stand-in for the management server binding version list com.vmware.vim.binding.vim.version.versions (outside code).
package com.vmware.vim.binding.vim.version;

/** The management server vmodl versions of the public binding: those of the internal one. */
public class versions {
   public static final Class<?> VIM_VERSION_NEWEST =
         com.vmware.vim.binding.vim.version.internal.versions.VIM_VERSION_NEWEST;
}
