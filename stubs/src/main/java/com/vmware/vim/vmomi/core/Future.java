// Stand-in for the vmomi runtime type com.vmware.vim.vmomi.core.Future (outside code).
package com.vmware.vim.vmomi.core;

/**
 * Result of an asynchronous vmomi call: binding methods take one as their last argument, and the
 * side that completes the call sets the value or the fault on it.
 */
public interface Future<T> extends java.util.concurrent.Future<T> {
   /** Completes a call that returns nothing. */
   void set();

   void set(T value);

   void setException(Exception e);
}
