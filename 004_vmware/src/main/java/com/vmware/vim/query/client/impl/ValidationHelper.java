package com.vmware.vim.query.client.impl;

import com.vmware.vim.query.client.exception.ClientException;
import com.vmware.vim.query.client.exception.UnauthenticatedException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

/**
 * Checks of responses and option values.
 */
final class ValidationHelper {

   private ValidationHelper() {
   }

   /**
    * Accepts 2xx answers; 401 becomes UnauthenticatedException (so a RetryAction logs in again),
    * every other status a ClientException naming it.
    */
   static void validateResponseCode(HttpResponse resp) throws ClientException {
      int code = resp.getStatusLine().getStatusCode();
      if (code == HttpStatus.SC_UNAUTHORIZED) {
         throw new UnauthenticatedException("Not authenticated: " + resp.getStatusLine());
      }
      if (code < 200 || code >= 300) {
         throw new ClientException("Request failed: " + resp.getStatusLine());
      }
   }

   static void assertType(Object val, Class<?> type) throws ClientException {
      if (!type.isInstance(val)) {
         throw new ClientException("Expected value of type " + type.getName() + " but got " + val.getClass().getName());
      }
   }
}
