// Stand-in for the vmodl binding fault com.vmware.vim.binding.vmodl.fault.NotEnoughLicenses (outside code).
package com.vmware.vim.binding.vmodl.fault;

import com.vmware.vim.binding.vmodl.RuntimeFault;

/** The call needs licences that are not available. */
public class NotEnoughLicenses extends RuntimeFault {
   private static final long serialVersionUID = 1L;
}
