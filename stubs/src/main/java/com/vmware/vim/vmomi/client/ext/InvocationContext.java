// Stand-in for the vmomi runtime type com.vmware.vim.vmomi.client.ext.InvocationContext (outside code).
package com.vmware.vim.vmomi.client.ext;

import com.vmware.vim.vmomi.client.common.ProtocolBinding;

/** The call a retry callback is asked about. */
public interface InvocationContext {
   /** The binding the failed call went through. */
   ProtocolBinding getBinding();
}
