// Stand-in for the vmomi runtime class com.vmware.vim.vmomi.server.common.impl.BaseProcessingStep (outside code).
package com.vmware.vim.vmomi.server.common.impl;

/** A step of the server's request processing, turning its input into the input of the next step. */
public abstract class BaseProcessingStep<I, O> {
   public abstract O process(I input);
}
