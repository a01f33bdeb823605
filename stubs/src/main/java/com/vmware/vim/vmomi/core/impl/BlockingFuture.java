// Stand-in for the vmomi runtime class com.vmware.vim.vmomi.core.impl.BlockingFuture (outside code).
package com.vmware.vim.vmomi.core.impl;

import com.vmware.vim.vmomi.core.Future;

import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/** A future whose get() blocks until the value or the fault is set; the first completion wins. */
public class BlockingFuture<T> implements Future<T> {
   private final CountDownLatch _done = new CountDownLatch(1);
   private volatile T _value;
   private volatile Exception _exception;
   private volatile boolean _cancelled;

   @Override
   public void set() {
      set(null);
   }

   @Override
   public synchronized void set(T value) {
      if (_done.getCount() > 0) {
         _value = value;
         _done.countDown();
      }
   }

   @Override
   public synchronized void setException(Exception e) {
      if (_done.getCount() > 0) {
         _exception = e;
         _done.countDown();
      }
   }

   @Override
   public synchronized boolean cancel(boolean mayInterruptIfRunning) {
      if (_done.getCount() == 0) {
         return false;
      }
      _cancelled = true;
      _done.countDown();
      return true;
   }

   @Override
   public boolean isCancelled() {
      return _cancelled;
   }

   @Override
   public boolean isDone() {
      return _done.getCount() == 0;
   }

   @Override
   public T get() throws InterruptedException, ExecutionException {
      _done.await();
      return result();
   }

   @Override
   public T get(long timeout, TimeUnit unit)
         throws InterruptedException, ExecutionException, TimeoutException {
      if (!_done.await(timeout, unit)) {
         throw new TimeoutException();
      }
      return result();
   }

   private T result() throws ExecutionException {
      if (_cancelled) {
         throw new CancellationException();
      }
      if (_exception != null) {
         throw new ExecutionException(_exception);
      }
      return _value;
   }
}
