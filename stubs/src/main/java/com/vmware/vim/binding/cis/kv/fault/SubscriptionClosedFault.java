// Stand-in for the key value service binding fault com.vmware.vim.binding.cis.kv.fault.SubscriptionClosedFault (outside code).
package com.vmware.vim.binding.cis.kv.fault;

import com.vmware.vim.binding.vmodl.MethodFault;

/** The subscription was closed. */
public class SubscriptionClosedFault extends MethodFault {
   private static final long serialVersionUID = 1L;
}
