/*
 * Runs an HTTP request through the client's underlying HTTP client, checks the status code with
 * ValidationHelper, and wraps any IOException in a ClientException. The three public methods
 * differ only in what they give back: the body entity, the whole response, or nothing. On failure,
 * each method drains the body before rethrowing.
 */
package com.vmware.vim.query.client.impl;

import com.vmware.vim.query.client.exception.ClientException;

import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;

public abstract class HttpUtil {
   private static final Log _log = LogFactory.getLog(HttpUtil.class);

   /**
    * The entity is returned unread, so the caller must read or release it; a response with no
    * entity counts as a failure.
    */
   public static HttpEntity executeWithResponse(ClientImpl client, HttpUriRequest requst) throws ClientException {
      HttpResponse resp = null;
      try {
         resp = client.getClient().execute(requst);
         ValidationHelper.validateResponseCode(resp);

         HttpEntity entity = resp.getEntity();

         if (entity == null) {
            throw new ClientException("request entity was null; unable to fetch response from server.");
         }

         return entity;
      } catch (IOException e) {
         throw new ClientException(e);
      } catch (ClientException e) {
         //response failure; clean up intermediate stream
         consumeContent(resp);
         // The body has just been drained before this rethrow. An IOException from execute is
         // wrapped without this cleanup.
         throw e;
      }
   }

   /**
    * The finally block drains the body whether validation passes or fails, so nothing is left for
    * the caller.
    */
   public static void executeWithNoResponse(ClientImpl client, HttpUriRequest requst) throws ClientException {
      HttpResponse resp = null;
      try {
         resp = client.getClient().execute(requst);
         ValidationHelper.validateResponseCode(resp);
      } catch (IOException e) {
         throw new ClientException(e);
      } finally {
         consumeContent(resp);
      }
   }
   
   /**
    * The body is left unread so the caller can use both headers and body, and must consume it.
    */
   public static HttpResponse executeWithResponseAndHeaders(ClientImpl client, HttpUriRequest request) throws ClientException {
      HttpResponse resp = null;
      try {
         resp = client.getClient().execute(request);
         ValidationHelper.validateResponseCode(resp);

         return resp;
      } catch (IOException e) {
         throw new ClientException(e);
      } catch (ClientException e) {
         // response failure; clean up intermediate stream
         consumeContent(resp);
         throw e;
      }
   }
   
   
   /**
    * Does nothing for a null response or entity. Cleanup errors are only logged, so they never
    * replace the exception being rethrown.
    */
   private static void consumeContent(HttpResponse resp){
      if (resp != null && resp.getEntity() != null) {
         try {
            resp.getEntity().consumeContent();
         } catch (IOException e) {
            if (_log.isErrorEnabled()) {
               _log.error("Error cleaning up: ", e);
            }
         }
      }
   }

}
