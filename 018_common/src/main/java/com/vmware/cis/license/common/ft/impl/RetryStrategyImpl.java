/*
 * Base retry policy with a fixed retry limit. shouldRetry first asks the subclass whether the
 * error is worth retrying, then compares the attempt count to the limit. Before approving a retry,
 * it calls login when the subclass reports an authentication failure. Subclasses supply the error
 * classification and the login step.
 */
package com.vmware.cis.license.common.ft.impl;

import com.vmware.cis.license.common.ft.RetryStrategy;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class RetryStrategyImpl implements RetryStrategy {
   Log _log = LogFactory.getLog(RetryStrategyImpl.class);

   private final int _maxRetryAttempts;

   public RetryStrategyImpl(int maxRetryAttempts) {
      _maxRetryAttempts = maxRetryAttempts;
   }

   @Override
   public final boolean shouldRetry(Exception exception, String operationName, int retryAttempt){
      if(_log.isWarnEnabled()){
         _log.warn(String.format("Received error while executing operation %s. Will attempt to retry it. The error:\n%s", operationName, exception));
      }

      if(!isRetryAppropriate(exception, operationName)){
         if(_log.isWarnEnabled()){
            _log.warn(String.format("Retrying operation %s not appropriate, the error is considered unrecoverable or expected.", operationName));
         }
         
         return false;
      }

      boolean shouldRetry;

      // retryAttempt counts retries already made, so a limit of 2 approves attempts 0 and 1 and
      // refuses 2; a limit of 0 never retries.
      if (retryAttempt < _maxRetryAttempts){
         if(_log.isWarnEnabled()){
            _log.warn(String.format("Will try to retry operation: %s. Retry attempt %s of %s", operationName, retryAttempt+1, _maxRetryAttempts));
         }
         
         if(isNotAuthenticatedError(exception)){
            if(_log.isDebugEnabled()){
               _log.debug("Retrying login...");
            }
            
            // Runs before returning true so the next attempt goes out authenticated; an exception
            // from login propagates out of shouldRetry instead of a verdict.
            login();
         }
         
         
         shouldRetry = true;
      } else {
         if(_log.isWarnEnabled()) {
            _log.warn(String.format("Retry not appropriate for operation: %s. All %s retries have been attempted already.", operationName, _maxRetryAttempts));
         }
         shouldRetry = false;
      }
      
      return shouldRetry;
   }

   @Override
   public final int getMaxRetryAttemtps() {
      return _maxRetryAttempts;
   }
}
