package com.vmware.vim.query.client.impl;

import com.vmware.vim.query.client.AuthenticationStrategy;
import com.vmware.vim.query.client.exception.ClientException;
import com.vmware.vim.query.client.exception.UnauthenticatedException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Class used to retry an action with a possibly new session when the original
 * session has expired or was not setup in the first place. {@link
 * AuthenticationStrategy} can be used to set up the retry session.
 *
 */
public abstract class RetryAction<T> {
   private static final Log _log = LogFactory.getLog(RetryAction.class);

   // The re-entrant check is there to prevent repeated login cycles on the
   // same thread.
   private static ThreadLocal<Boolean> REENTRANT_CHECK =
       new ThreadLocal<Boolean>();

   private final ClientImpl _client;

   public RetryAction(ClientImpl client) {
      _client = client;
   }

   public T execute() throws ClientException {
      AuthenticationStrategy authStrategy =
         _client.getAuthenticationStrategy();
      // This check sits outside the try. A rejected nested call therefore leaves the outer call's
      // flag set.
      if (REENTRANT_CHECK.get() != null && REENTRANT_CHECK.get()) {
         throw new ClientException("Cannot login again - re-entrant call");
      }
      // A nested execute on the same thread, for example from within authStrategy.login, fails
      // immediately instead of starting another login cycle.
      REENTRANT_CHECK.set(true);
      try
      {
         int loginAttempts = 0;
         // Attempt login at most maxAttempts
         while (true) {
            try {
               return doAction();
            } catch (UnauthenticatedException e) {
               if (authStrategy == null) {
                  if (_log.isDebugEnabled()) {
                     _log.debug("Authentication strategy not set.  Re-throwing exception");
                  }
                  throw e;
               }
               if (_log.isDebugEnabled()) {
                  _log.debug("Hit retry-able exception.  Login attempts so far: " +
                          loginAttempts);
               }
               // With a maximum of 2, doAction runs at most three times with two logins in
               // between. With 0, the first failure is rethrown. Other ClientExceptions propagate
               // without any retry.
               if (authStrategy.getMaxLoginAttempts() <= loginAttempts) {
                  if (_log.isWarnEnabled()) {
                     _log.warn("Too many retries, re-throwing exception");
                  }
                  throw e;
               } else {
                  loginAttempts++;
               }
               authStrategy.login(_client);
               // Per-attempt state is reset after each login so the next doAction starts fresh.
               resetState();
            }
         }
      } finally {
         REENTRANT_CHECK.set(false);
      }
   }


   /**
    * Execute the action
    *
    * @return the return value from the action
    * @throws ClientException if an error occurs executing the action
    */
   protected abstract T doAction() throws ClientException;

   /**
    * Reset the state for this action
    */
   protected abstract void resetState();
}
