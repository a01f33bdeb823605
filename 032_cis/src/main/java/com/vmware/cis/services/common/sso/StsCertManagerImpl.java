package com.vmware.cis.services.common.sso;

import com.vmware.cis.common.sso.AdminHelper;
import com.vmware.vim.sso.admin.client.AdminClient;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * STS certificate manager.
 *
 * The manager supports obtaining STS signing certificates from the
 * SSO Admin server.
 *
 * The manager must be instantiated with an AdminHelper or AdminClient
 * instance, and it automatically fetches signing certificates from SSO Admin
 * when it is created.
 */
public class StsCertManagerImpl implements StsCertManager
{
   /** Log object. */
   private static final Log _log = LogFactory.getLog( StsCertManager.class);

   /** Cache of STS signing certificates. */
   private volatile List<X509Certificate> _stsCertificates = new ArrayList<X509Certificate>();

   /** Counter of started fetcher threads to support unique thread names */
   private AtomicInteger _count = new AtomicInteger(0);

   /** Admin helper, required for obtaining admin creds and Admin API access. */
   private AdminHelper _adminHelper = null;

   /** Admin API client for obtaining STS certificates. */
   private AdminClient _adminClient = null;

   /** Used for testing only. If set to "true", will ignore refetch trigger
    *  and will NOT get new STS certificates
    */
   private boolean _refetchDisabled;

   /**
    * Create STS cert manager instance.
    *
    * The provided admin helper instance is required for admin access. The
    * constructor performs a synchronous refetch of the signing certificates.
    *
    * @param adminHelper AdminHelper instance.
    */
   @Deprecated
   public StsCertManagerImpl(AdminHelper adminHelper)
   {
      // The null check runs before the fetch, so an instance always has a certificate source. The
      // fetch blocks until the first fetcher thread has reported back.
      if (adminHelper != null) {
         _adminHelper = adminHelper;
         // If this first fetch fails, the constructor still returns, and the cache stays empty
         // until a later refetch succeeds.
         refetchStsCertificates();
      } else {
         throw new IllegalArgumentException();
      }
   }

   /**
    * Create STS cert manager instance.
    *
    * The provided AdminClient instance is required for Admin API access. The
    * constructor performs a synchronous refetch of the signing certificates.
    *
    * @param adminClient AdminClient instance.
    */
   public StsCertManagerImpl(AdminClient adminClient)
   {
      if (adminClient != null) {
         _adminClient = adminClient;
         refetchStsCertificates();
      } else {
         throw new IllegalArgumentException();
      }
   }

   /**
    * Get the current STS certificate cache.
    *
    * @return A list of STS signing certificates. Caller can safely modify the
    *         list without affecting certificate cache.
    */
   @Override
   public List<X509Certificate> getStsCertificates()
   {
      // Returns a copy, so callers never alter the cache. Fetches replace the field with a new
      // list rather than changing the existing one.
      return new ArrayList<X509Certificate>(_stsCertificates);
   }

   /**
    * Schedule an asynchronous refetch of the signing certificates.
    *
    * @param callback A callback, notified when the asynchronous operation completes, possibly
    * non-successfully.
    */
   public void refetchStsCertificates( CompletionCallback callback)
   {
      if (_log.isTraceEnabled()) {
         _log.trace( "refetchStsCertificates(async): Entering");
      }
      // getAndIncrement gives concurrent refetches distinct thread names, for example
      // CertFetcher-0 and then CertFetcher-1.
      String threadName = "CertFetcher-" + Integer.toString( _count.getAndIncrement());
      // Returns at once; the callback runs on the new thread after fetching ends, whether or not
      // the fetch succeeded.
      new Thread( new CertFetcher( callback), threadName).start();
      if (_log.isTraceEnabled()) {
         _log.trace( String.format( "refetchStsCertificates(async): Leaving (threadName %s)",
                                    threadName));
      }
   }

   /**
    * Utility completion callback.
    */
   private static class SimpleCompletionCallback implements CompletionCallback
   {
      /** Certificates set on completion. */
      public List<X509Certificate> _certificates;

      /**
       * On completion notification provides new certificates.
       * @param certificates The certificates.
       */
      @Override
      public void onCompletion( List<X509Certificate> certificates)
      {
         // Sets the field and notifies under the same monitor that waitForCompletion holds, so the
         // waiter sees the list once it wakes.
         synchronized (this) {
            _certificates = certificates;
            notifyAll();
         }
      }

      /**
       * Wait for callback completion.
       */
      void waitForCompletion()
      {
         synchronized (this) {
            // The loop exits only when a non-null list has arrived, so spurious wakeups and
            // interrupts just go back to waiting.
            while (_certificates == null) {
               try {
                  wait();
               } catch (InterruptedException e) {
                  // Ignore, we'll retry
               }
            }
         }
      }
   }

   /**
    * Synchronously refetch the signing certificates.
    *
    * @return The current set of signing certificates after the refetch attempt.
    */
   public List<X509Certificate> refetchStsCertificates()
   {
      if (_log.isTraceEnabled()) {
         _log.trace( "refetchStsCertificates(sync): Entering");
      }
      try {
         // Each call uses its own callback, so concurrent synchronous refetches never share a
         // result.
         SimpleCompletionCallback callback = new SimpleCompletionCallback();
         refetchStsCertificates( callback);
         callback.waitForCompletion();
         // Never null here, because CertFetcher always passes a new list to the callback.
         return callback._certificates;
      } finally {
         if (_log.isTraceEnabled()) {
            _log.trace( "refetchStsCertificates(sync): Leaving");
         }
      }
   }

   /**
    * Asynchronous cert fetching.
    */
   private class CertFetcher implements Runnable
   {
      /** Completion callback. */
      private CompletionCallback _callback;

      /**
       * Create certificate fetcher.
       *
       * @param callback Completion callback.
       */
      CertFetcher(CompletionCallback callback)
      {
         _callback = callback;
      }

      /**
       * Refetch certificates task.
       */
      public void run()
      {
         // Refetch the certs from SSO Admin
         try {
            if (_log.isDebugEnabled()) {
               _log.debug( "run: Fetching STS signing certificates");
            }
            // For testing...if _refetchDisabled, don't refetch any certs
            if (false == _refetchDisabled) {
               List<X509Certificate> certs = null;
               // The helper takes precedence; each constructor sets exactly one of the two
               // sources.
               if( null != _adminHelper){
                  certs = _adminHelper.fetchTrustedCertificates();
               } else {
                  // Copied into a new list, so the cache does not hold the collection returned by
                  // the admin client.
                  certs = new ArrayList<X509Certificate>( _adminClient.getServerConfigurator().getTrustedCertificates());
               }
               if (_log.isDebugEnabled()){
                  _log.debug( String.format( "run: Obtained %d certificates", certs.size()));
                  for (X509Certificate cert : certs) {
                     _log.debug( cert.toString());
                  }
               }
               // The cache is replaced only after a fetch completes; any exception above keeps the
               // previous certificates.
               _stsCertificates = certs;

            } else {
               _log.warn( "run: STS signing certificate refetch is DISABLED");
            }
         } catch ( Throwable e) {
            // Throwable is caught so the callback below always runs. Without this, a synchronous
            // caller would wait forever.
            _log.warn( "run: Failed to obtain STS signing certificates", e);
         }

         // Run our completion callback
         try {
            // Each callback gets its own copy of the cache as it stands now, including when the
            // fetch failed or refetch is disabled.
            _callback.onCompletion( new ArrayList<X509Certificate>( _stsCertificates));
         } catch (Throwable e) {
            _log.warn( "run: onCompletion callback failed", e);
         }
      }
   }

   /**
    * For testing...override real cert behavior with others must pass in list of certs...
    * @param testCertificates - the list of certs to use for validation
    * @param disableRefetch - should the cert refetch be disabled.
    * When false CertFetcher will get the certs from SSO Admin
    * When true CertFetcher will not get certs from SSO Admin
    */
   public void setStsCertificates( List<X509Certificate> testCertificates, boolean disableRefetch)
   {
      // A null list fails here on size(), before the cache or the refetch flag is changed.
      _log.warn( String.format( "setStsCertificates: Injecting %d test STS certificates, disableRefetch=%b", testCertificates.size(), disableRefetch));
      // Copied, so later changes to the caller's list do not reach the cache.
      _stsCertificates = new ArrayList<X509Certificate>( testCertificates);
      for (X509Certificate cert : _stsCertificates) {
         _log.warn( cert);
      }
      // While this flag is true, fetchers leave the injected certificates in place and only report
      // them to callbacks.
      _refetchDisabled = disableRefetch;
   }
}
