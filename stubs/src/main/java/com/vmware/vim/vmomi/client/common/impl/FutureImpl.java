// Stand-in for the vmomi runtime class com.vmware.vim.vmomi.client.common.impl.FutureImpl (outside code).
package com.vmware.vim.vmomi.client.common.impl;

import com.vmware.vim.vmomi.core.impl.BlockingFuture;

/** A future for the asynchronous form of a binding method. */
public class FutureImpl<T> extends BlockingFuture<T> {
}
