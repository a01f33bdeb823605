// Stand-in for the vmomi runtime type com.vmware.vim.vmomi.client.ext.InvocationContext (outside code).
package com.vmware.vim.vmomi.client.ext;

import com.vmware.vim.vmomi.client.common.ProtocolBinding;
import com.vmware.vim.vmomi.core.RequestContext;

/** The call a retry callback is asked about. */
public interface InvocationContext {
   /** The binding the failed call went through. */
   ProtocolBinding getBinding();

   /** The request context of the stub the call was made through, null if it has none. */
   RequestContext getStubRequestContext();
}
