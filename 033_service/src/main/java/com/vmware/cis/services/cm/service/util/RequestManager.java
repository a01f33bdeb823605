package com.vmware.cis.services.cm.service.util;

import com.vmware.cis.cm.common.ComponentManagerFaultErrorCode;
import com.vmware.vim.binding.cis.cm.fault.ComponentManagerFault;
import com.vmware.vim.vmomi.core.Future;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;

/**
 * This class manages the queues and threads for the actual processing
 * of requests.  This is registered as and AspectJ aspect with pointcuts
 * for all the methods that need their request processing in a thread
 * scheme of their own.
 */
@Aspect
public class RequestManager {

   // One-time instantiation
   private static final Log _log = LogFactory.getLog(RequestManager.class);
   /**
    * Shared by all callers. It is cleared by shutdown, so a later getInstance builds a fresh
    * manager with new queues.
    */
   private static RequestManager _instance;

   private HashMap<RequestKey, RequestQueue> _allQueues;
   private int _maxQueueSize = 1000;

   public enum RequestKey { ServiceControlManager, Search };

   /**
    * One queue is created per RequestKey up front, so addRequest misses a queue only for a null
    * key.
    */
   private RequestManager(int maxQueueSize) {
      _maxQueueSize = maxQueueSize;
      _allQueues = new HashMap<RequestKey, RequestQueue>();

      for (RequestKey key : RequestKey.values()) {
         // LinkedBlockingQueue rejects a capacity below 1, so the call that first creates the
         // instance must pass a positive size.
         _allQueues.put(key, new RequestQueue(_maxQueueSize));
      }
   }

   public void shutdown() {
      if (_log.isTraceEnabled()) {
         _log.trace("shutdown: Entering");
      }

      // Each queue is shut down separately, so a failure on one is logged and the rest still shut
      // down. Work already queued is allowed to finish; this call does not wait for it.
      for (RequestQueue q : _allQueues.values()) {
         try {
            q.shutdown();
         } catch (Exception e) {
            Utils.logException("stop", e);
            _log.warn("shutdown: Interrupted while shutting down request manager");
         }
      }

      _instance = null;
      if (_log.isTraceEnabled()) {
         _log.trace("shutdown: Leaving");
      }
   }

   /**
    * @param maxQueueSize - Only used during the initial Creation of the
    *           object. subsequent calls to this method should always pass
    *           in '0' to get the same instance.
    * @return - A RequestManager object
    * @Note - This is not a singleton per se, it allows one instance per process per cis-service
    */
   public static synchronized RequestManager getInstance(int maxQueueSize) {
      // maxQueueSize is ignored once an instance exists.
      if (_instance == null) {
         _instance = new RequestManager(maxQueueSize);
      }
      return _instance;
   }

   /**
    * Returns false without touching the future when no queue exists for the key. On rejection the
    * future is completed with SERVER_BUSY, so the caller still gets a result. Rejection happens
    * when the queue is full or the pool has been shut down. Example: with 4 busy threads and 1000
    * queued requests, request 1005 is rejected.
    */
   public boolean addRequest(RequestKey key, RequestRunnable request) {
      if (_allQueues.containsKey(key)) {
         try {
            _allQueues.get(key).execute(request);
         } catch (RejectedExecutionException e) {
            _log.error("RejectedExecutionException: ", e);
            request.getFuture().setException(
                  Utils.createComponentManagerFault(ComponentManagerFaultErrorCode.SERVER_BUSY));
            return false;
         }
         return true;
      }

      return false;
   }

   /**
    * Defines the pointcut for the RequestManager, when the annotated method is called
    * inside the cm-service, the annotated method will run on its own thread. The
    * requestKey denotes which queue this thread belongs to; these queues will be
    * compiled into a static object in RequestManger. The method being annotated must
    * contain a Future<T> as the last argument. This interface is expected to be returned
    * to the client, representing the result of this operation for asynchronous access.
    * This interface is expected to be set in the annotated method; the return type of the
    * future is controlled by the actual type parameter <T> of the future.
    * @param <T> The return type given to the future variable when it was instantiated
    * inside the annotated method; this is effectively a return class type place-holder.
    * @param joinPoint Method being annotated
    * @param fResult The future interface returned upon call to this method
    * @param requestAnnotation The annotation to the annotated methods.  This will alter
    * this pointcut behavior, giving an enum to identify this method and place it in the correct
    * queue.
    */
   @Around(
             "execution(@com.vmware.cis.services.cm.service.util.RequestManager."
                   + "RequestManagerPointcut * com.vmware.cis.services.cm.service..*(..,*)) "
                   + "&& args(..,fResult) && @annotation(requestAnnotation)")
   private <T> void requestHandlerInternal(final ProceedingJoinPoint joinPoint,
                                           final Future<T> fResult,
                                           RequestManagerPointcut requestAnnotation) {
      // The advice returns void. The annotated method therefore returns to its caller at once, and
      // its result arrives only through fResult.
      RequestKey key = requestAnnotation.requestKey();

      addRequest(key, new RequestRunnable() {
         public void run() {
            try {
               // Runs the original method, with its original arguments, on a pool thread. That
               // method itself must complete fResult.
               joinPoint.proceed();
            } catch (Throwable e) {
               _log.error("requestHandlerInternal: Request failed ", e);
               // Every failure reaches the client as an UNKNOWN fault. The original cause appears
               // only in the log.
               fResult.setException(new ComponentManagerFault(
                     ComponentManagerFaultErrorCode.UNKNOWN.errorCode(),
                     ComponentManagerFaultErrorCode.UNKNOWN.name()));
            }
         }

         // Unchecked: V is chosen by the caller and is not checked against the future's real type.
         @SuppressWarnings("unchecked")
         public <V> Future<V> getFuture() {
            return (Future<V>) fResult;
         }
      });
   }

   /**
    * Core and max sizes are equal, so each queue runs at most 4 threads. Because the work queue is
    * bounded, at most 4 running plus maxQueueSize waiting requests fit before rejection. The
    * keep-alive does not apply, since core threads do not time out here.
    */
   private static class RequestQueue extends ThreadPoolExecutor {
      // Constants
      private static final int DEFAULT_COREPOOLSIZE = 4;
      private static final int DEFAULT_MAXPOOLSIZE = 4;
      private static final int DEFAULT_KEEPALIVETIME = 60;

      public RequestQueue(int maxQueueSize) {
         super(DEFAULT_COREPOOLSIZE,
               DEFAULT_MAXPOOLSIZE,
               DEFAULT_KEEPALIVETIME,
               TimeUnit.SECONDS,
               new LinkedBlockingQueue<Runnable>(maxQueueSize));
      }
   }

   /**
    * Provide a RequestRunnable object that can be used to pass a VMOMI future to
    * AspectJ
    */
   static public interface RequestRunnable extends Runnable {
      public <T> Future<T> getFuture();
   };

   /**
    * annotation type for methods that require queuing
    * @Note these annotations carry an argument that is matched with an enumerated list
    * that defines which pool queue the methods belong to.
    */
   @Target({ElementType.METHOD})
   @Retention(value = RetentionPolicy.RUNTIME)
   static public @interface RequestManagerPointcut {
      RequestKey requestKey();
   }
}
