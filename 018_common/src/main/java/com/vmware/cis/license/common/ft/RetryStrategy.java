/*
 * Decides whether a failed operation should be retried, and can log in again before a retry.
 */
package com.vmware.cis.license.common.ft;

public interface RetryStrategy {
   boolean shouldRetry(Exception ex, String operation, int retryAttempt);
   
   int getMaxRetryAttemtps();
   
   boolean isRetryAppropriate(Exception ex, String operationName);
   
   boolean isNotAuthenticatedError(Exception ex);
   
   void login();
}
