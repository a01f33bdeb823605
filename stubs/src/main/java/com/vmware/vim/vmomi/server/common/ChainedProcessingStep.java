// Stand-in for the vmomi runtime type com.vmware.vim.vmomi.server.common.ChainedProcessingStep (outside code).
package com.vmware.vim.vmomi.server.common;

/** A step of the server's request processing whose output goes on to the step after it. */
public interface ChainedProcessingStep<I, O> {
   O process(I input);
}
