// Stand-in for the licence API binding fault com.vmware.vim.binding.cis.license.fault.DataExportFault (outside code).
package com.vmware.vim.binding.cis.license.fault;

import com.vmware.vim.binding.vmodl.MethodFault;

/** Management or historical data could not be exported. */
public class DataExportFault extends MethodFault {
   private static final long serialVersionUID = 1L;
}
