/*
 * Drives RetryOperationImpl with a strategy that retries only IOExceptions and with operations
 * that throw a scripted series of errors. The tests check that a not-authenticated error causes
 * one login before the retry operation takes over. They also check that retries stop after the
 * maximum and rethrow the last error, and that an error not fit for retry ends the run at once.
 */
package com.vmware.cis.license.common.ft.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.vmware.cis.license.common.ft.Operation;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class RetryOperationImplTest {

   /** Retries IOExceptions; a "login" message means the session is gone. */
   private static class IoRetryStrategy extends RetryStrategyImpl {
      /**
       * Counts login calls so a test can check that re-authentication happened exactly once.
       */
      int logins;

      IoRetryStrategy(int maxRetryAttempts) {
         super(maxRetryAttempts);
      }

      @Override
      public boolean isRetryAppropriate(Exception ex, String operationName) {
         return ex instanceof IOException;
      }

      @Override
      public boolean isNotAuthenticatedError(Exception ex) {
         return "login".equals(ex.getMessage());
      }

      @Override
      public void login() {
         logins++;
      }
   }

   /** Fails with the given errors, one per call, then returns the number of calls. */
   private static Operation<Integer> failing(AtomicInteger calls, Exception... errors) {
      return new Operation<Integer>() {
         @Override
         public String getName() {
            return "op";
         }

         @Override
         public Integer execute() throws Exception {
            int call = calls.incrementAndGet();
            if (call <= errors.length) {
               throw errors[call - 1];
            }
            return call;
         }
      };
   }

   @Test
   void retriesWithLoginThenSucceedsThroughTheRetryOperation() throws Exception {
      IoRetryStrategy strategy = new IoRetryStrategy(2);
      AtomicInteger first = new AtomicInteger();
      AtomicInteger retries = new AtomicInteger();
      Operation<Integer> op = new RetryOperationImpl<Integer>(strategy,
            failing(first, new IOException("login")),
            failing(retries, new IOException("busy")));

      // The first operation fails with "login", so the strategy logs in and the retry operation
      // runs instead: its first call fails with "busy" and its second returns 2.
      assertEquals(Integer.valueOf(2), op.execute());
      assertEquals(1, first.get());
      assertEquals(1, strategy.logins);
   }

   @Test
   void givesUpAfterMaxRetriesOrOnAnErrorNotToRetry() {
      AtomicInteger calls = new AtomicInteger();
      IOException last = new IOException("3");
      Operation<Integer> op = new RetryOperationImpl<Integer>(new IoRetryStrategy(2),
            failing(calls, new IOException("1"), new IOException("2"), last, new IOException("4")));
      assertSame(last, assertThrows(IOException.class, op::execute));
      // A maximum of 2 retries means 3 calls in all. The third error is rethrown as the same
      // instance and the fourth is never reached.
      assertEquals(3, calls.get());

      AtomicInteger once = new AtomicInteger();
      Operation<Integer> fatal = new RetryOperationImpl<Integer>(new IoRetryStrategy(2),
            failing(once, new IllegalStateException("bad")));
      // IllegalStateException is not an IOException, so it is thrown after a single call with no
      // retry.
      assertThrows(IllegalStateException.class, fatal::execute);
      assertEquals(1, once.get());
   }
}
