// Stand-in for the management server binding fault com.vmware.vim.binding.vim.fault.NoPermission (outside code).
package com.vmware.vim.binding.vim.fault;

import com.vmware.vim.binding.vmodl.fault.SecurityError;

/** The caller lacks a privilege the call needs. */
public class NoPermission extends SecurityError {
   private static final long serialVersionUID = 1L;
}
