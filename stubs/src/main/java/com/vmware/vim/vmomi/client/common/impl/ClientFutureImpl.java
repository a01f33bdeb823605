// Stand-in for the vmomi runtime class com.vmware.vim.vmomi.client.common.impl.ClientFutureImpl (outside code).
package com.vmware.vim.vmomi.client.common.impl;

import com.vmware.vim.vmomi.core.impl.BlockingFuture;

/** The future a client passes to the asynchronous form of a binding method. */
public class ClientFutureImpl<T> extends BlockingFuture<T> {
}
