// Stand-in for the vmodl binding fault com.vmware.vim.binding.vmodl.query.InvalidCollectorVersion (outside code).
package com.vmware.vim.binding.vmodl.query;

import com.vmware.vim.binding.vmodl.MethodFault;

/** The version given to waitForUpdatesEx is not the collector's last one. */
public class InvalidCollectorVersion extends MethodFault {
   private static final long serialVersionUID = 1L;
}
