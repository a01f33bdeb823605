package com.vmware.cis.license.client.vmomi;

import com.vmware.vim.vmomi.client.ext.InvocationContext;
import com.vmware.vim.vmomi.client.ext.RequestRetryCallback;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Retry policy of a vmomi client: a call refused because the client is not authenticated is
 * sent again, after a new login, at most the given number of times.
 */
public abstract class RequestRetryCallbackImpl implements RequestRetryCallback {

   private static final Log _log = LogFactory.getLog(RequestRetryCallbackImpl.class);

   private final int _maxRetries;

   /**
    * @param maxRetries how many times one call may be sent again
    */
   public RequestRetryCallbackImpl(int maxRetries) {
      _maxRetries = maxRetries;
   }

   @Override
   public boolean retry(Exception error, InvocationContext context, int retryCount) {
      // The context does not name the failed method, so none is passed on.
      if (retryCount > _maxRetries || !isRetryAppropriate(error, null)) {
         return false;
      }
      login();
      return true;
   }

   /**
    * Only a not-authenticated error is worth a retry: a new login may cure it.
    */
   public boolean isRetryAppropriate(Exception error, String methodName) {
      boolean appropriate = isNotAuthenticatedError(error);
      if (_log.isDebugEnabled()) {
         _log.debug("Retry of " + methodName + " after " + error + ": " + appropriate);
      }
      return appropriate;
   }

   /**
    * Logs the client in again before a retry.
    */
   public abstract void login();

   public abstract boolean isNotAuthenticatedError(Exception error);
}
