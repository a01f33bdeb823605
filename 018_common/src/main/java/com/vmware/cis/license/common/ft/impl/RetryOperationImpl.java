/*
 * Wraps an operation so that failures are retried. execute runs the primary operation first. On
 * each exception it asks the RetryStrategy whether to go again, and from the second attempt on it
 * switches to the optional retry operation. Once the strategy declines, the last exception is
 * rethrown. Warnings are logged both for a final failure and for a success that needed retries.
 */
package com.vmware.cis.license.common.ft.impl;

import com.vmware.cis.license.common.ft.Operation;
import com.vmware.cis.license.common.ft.RetryStrategy;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RetryOperationImpl<T> implements Operation<T> {
   private final static Log _log = LogFactory.getLog(RetryOperationImpl.class);

   private final RetryStrategy _retryStrategy;
   private final Operation<T> _operation;
   /**
    * Optional: it stays null with the two-argument constructor, and then every attempt runs
    * _operation.
    */
   private Operation<T> _retryOperation;

   public RetryOperationImpl(RetryStrategy retryStrategy, Operation<T> operation) {
      _retryStrategy = retryStrategy;
      _operation = operation;
   }
   
   public RetryOperationImpl(RetryStrategy retryStrategy, Operation<T> operation, Operation<T> retryOperation) {
      this(retryStrategy, operation);
      _retryOperation = retryOperation;
   }

   @Override
   public T execute() throws Exception {
      T result = null;
      Exception lastError = null;
      int retryAttempt = 0;
      boolean shouldRetryOperation;
      do {
         try {
            Operation<T> op = _operation;
            // Attempt 0 always uses the primary operation; later attempts use the retry operation
            // when one was given.
            if(retryAttempt > 0 && _retryOperation != null){
               op = _retryOperation;
            }
            
            result = op.execute();
            // Exit loop if execution succeeded
            lastError = null;
            shouldRetryOperation = false;
         } catch (Exception e) {
            lastError = e;

            // retryAttempt counts retries already made. With a strategy limit of 3 the strategy
            // sees 0, 1, 2 and then 3, and declines at 3, so there are four executions at most.
            if(_retryStrategy.shouldRetry(e, _operation.getName(), retryAttempt)) {
               // Will continue retrying.
               shouldRetryOperation = true;
               retryAttempt++;
            } else {
               // Must exit, if retry not appropriate for the exception.
               shouldRetryOperation = false;
            }
         }
      } while (shouldRetryOperation);

      if (lastError != null) {
         if (_log.isWarnEnabled()) {
            _log.warn(String.format("Failed to execute operation: %s, after %s retry attempts.", _operation.getName(), retryAttempt));   
         }
         throw lastError;
      } else if (retryAttempt > 0) {
         if (_log.isWarnEnabled()) {
            _log.warn(String.format("Successfully executed operation: %s, after %s retry attempts.", _operation.getName(), retryAttempt));
         }
      }

      return result;
   }
   
   @Override
   public String getName() {
      return _operation.getName();
   }
}
