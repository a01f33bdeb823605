// Stand-in for the vmomi runtime type com.vmware.vim.vmomi.client.ext.RequestRetryCallback (outside code).
package com.vmware.vim.vmomi.client.ext;

/** Asked after a failed call whether to send it again. */
public interface RequestRetryCallback {
   /**
    * @param exception the fault or transport failure of the call
    * @param retryCount 1 for the first retry, 2 for the second, ...
    * @return true to send the call again, false to hand the failure to the caller
    */
   boolean retry(Exception exception, InvocationContext context, int retryCount);
}
