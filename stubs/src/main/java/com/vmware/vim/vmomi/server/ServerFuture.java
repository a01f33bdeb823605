// Stand-in for the vmomi runtime class com.vmware.vim.vmomi.server.ServerFuture (outside code).
package com.vmware.vim.vmomi.server;

import com.vmware.vim.vmomi.core.impl.BlockingFuture;

/** The future the server passes to the asynchronous form of a method; it knows its activation. */
public class ServerFuture<T> extends BlockingFuture<T> {
   private final Activation _activation;

   public ServerFuture(Activation activation) {
      _activation = activation;
   }

   public Activation getActivation() {
      return _activation;
   }
}
