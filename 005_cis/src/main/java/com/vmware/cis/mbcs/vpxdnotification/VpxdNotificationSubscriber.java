/*
 * Keeps a vCenter subscription to host name, connection state and maintenance-mode changes alive
 * and passes them to the HostManager. subscribe builds a recursive HostSystem container view, a
 * nested property collector and a filter, then runs a VpxdNotificationListener on the shared
 * executor. When the listener's wait loop ends without a stop request it calls
 * restartSubscription, which queues a SubscriptionRestarter that polls login every 30 seconds and
 * then rebuilds the subscription. The _running flag gates subscribe, restartSubscription and stop,
 * and stop either destroys the server-side objects or just drops the references before shutting
 * the executor down.
 */
package com.vmware.cis.mbcs.vpxdnotification;

import com.vmware.cis.mbcs.main.HostManager;
import com.vmware.vim.binding.vim.ServiceInstanceContent;
import com.vmware.vim.binding.vim.view.ContainerView;
import com.vmware.vim.binding.vim.view.ViewManager;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vmodl.TypeName;
import com.vmware.vim.binding.vmodl.query.PropertyCollector;
import com.vmware.vim.vmomi.client.Client;
import com.vmware.vim.vmomi.client.common.UnexpectedStatusCodeException;
import com.vmware.vim.vmomi.core.types.VmodlTypeMap;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.log4j.Logger;

public class VpxdNotificationSubscriber {

   private static final Logger             _logger              = Logger.getLogger(VpxdNotificationSubscriber.class);

   private HostManager                     _hostManager;

   private Client                          _vic;
   private ServiceInstanceContent          _sic;
   private PropertyCollector               _pC;

   private ManagedObjectReference          _cvRef;
   private ManagedObjectReference          _pfRef;

   /**
    * Set by resubscribe and cleared by stop or a failed restart; it is read from executor threads
    * as well, hence atomic.
    */
   private AtomicBoolean                   _running             = new AtomicBoolean(
                                                                   false);

   private Future<?>                       _wfuFuture;
   private Future<?>                       _restarterFuture;


   /**
    * Runs on the executor after the listener gave up, for example on HTTP errors or an
    * unauthenticated session, and rebuilds the subscription once login works again.
    */
   public class SubscriptionRestarter implements Runnable {
      private VpxdNotificationSubscriber _subscriber;
      private HostManager               _hostManager;


      public SubscriptionRestarter(VpxdNotificationSubscriber subscriber,
                                   HostManager hostManager) {
         this._subscriber = subscriber;
         this._hostManager = hostManager;
      }


      @Override
      public void run() {
         boolean isConnected = false;
         try {
            // Wait for a connection with vCenter

            _logger.info("Waiting for VPXD connection...");

            // pc counts failures since the last progress log and cc counts every attempt.
            int pc = 0;
            long sleepTimeMS = 30000L;

            long cc = 0;
            while (!isConnected) {
               // The sleep comes before each attempt, so the first login try happens 30 seconds
               // after the restart was queued.
               Thread.sleep(sleepTimeMS);
               try {
                  // A false return keeps looping without touching pc, so only exceptions move the
                  // progress log forward.
                  isConnected = _hostManager.loginVc();
               } catch (UnexpectedStatusCodeException usce) {
                  int statusCode = usce.getStatusCode();
                  if (statusCode == 503) {
                     // Trace: failures 1 to 10 raise pc to 10; the 11th sees pc at 10 and logs
                     // "after 10 retries" because cc is incremented after this check, then pc
                     // restarts at 1, giving one line per 10 failures, about every five minutes.
                     // Other HTTP codes are neither logged nor counted.
                     if (pc >= 10) {
                        _logger.debug("VPXd Service still unavailable after "
                              + cc + " retries");
                        pc = 0;
                     }
                     pc++;
                  }
               } catch (RuntimeException re) {
                  if (pc >= 10) {
                     _logger.debug("Login to VPXd Service still failed after "
                           + cc + " retries");
                     pc = 0;
                  }
                  pc++;
               }
               cc++;
            }
            _logger.info("Got VPXD connection after " + cc + " retries.");
         } catch (InterruptedException ie) {
            // we were interrupted, noop
         } catch (Exception ex) {
            _logger.warn("Exception waiting for VPXD connection to reset", ex);
         }

         // An interrupt, such as from shutdownNow in stop, or a checked exception from loginVc
         // leaves isConnected false, so the else branch marks the subscriber stopped.
         try {
            if (isConnected) {
               // The MoRefs of the old connection are invalid with the new
               // VLSI client, so drop them without calling VPXD and let
               // resubscribe create valid ones.
               synchronized (_subscriber) {
                  // Holding the subscriber's monitor keeps stop, subscribe and restartSubscription
                  // from interleaving with this teardown and rebuild.
                  _subscriber.cleanup(isConnected, false);
                  _subscriber.resubscribe();
               }
            } else {
               // This is a trouble case since login NEVER succeeded
               _running.set(false);
               _logger.info(
                     "VPXD connection not reset. Ending VPXd updates resubscription.");
            }
         } catch (Exception ex) {
            _running.set(false);
            _logger.error(
                  "Exception: Resubscribing for VPXD updates failed. Ended VPXD updates.",
                  ex);
         }
         _restarterFuture = null;
      }
   }


   /**
    * Only stores the manager; nothing talks to vCenter until subscribe.
    */
   public VpxdNotificationSubscriber(HostManager hostManager) throws Exception {
      this._hostManager = hostManager;
   }


   /**
    * Starts at the container view, skipped itself, and follows its "view" property to every listed
    * host; missing objects are not reported in results.
    */
   private PropertyCollector.FilterSpec setupFilterSpec(
         ManagedObjectReference cvRef, TypeName htn) {

      // Traversal spec
      PropertyCollector.TraversalSpec tSpec = new PropertyCollector.TraversalSpec();
      tSpec.setName("viewHostSystems");
      tSpec.setType(VmodlTypeMap.Factory.getTypeMap()
            .getEvdatixType("ContainerView").getTypeName());
      tSpec.setPath("view");
      tSpec.setSkip(false);

      // ObjectSpec
      PropertyCollector.ObjectSpec os = new PropertyCollector.ObjectSpec(cvRef,
            true, new PropertyCollector.SelectionSpec[] { tSpec });

      // These three names must match the strings the listener compares against, and all is false
      // so only they are returned.
      PropertyCollector.PropertySpec ps = new PropertyCollector.PropertySpec(htn, false, new String[] { "name", "runtime.connectionState","runtime.inMaintenanceMode" });

      // PropertyFilterSpec
      PropertyCollector.FilterSpec fSpec = new PropertyCollector.FilterSpec(
            new PropertyCollector.PropertySpec[] { ps },
            new PropertyCollector.ObjectSpec[] { os }, false);

      return fSpec;
   }


   /**
    * Sets _vic, _sic and _cvRef as side effects and returns null on any failure, which resubscribe
    * treats as a failed setup.
    */
   private PropertyCollector.FilterSpec setupSubscription() {
      try {
         _vic = _hostManager.getClient();
         _sic = _hostManager.getServiceContent();

         ViewManager viewMgr = _vic.createStub(ViewManager.class,
               _sic.getViewManager());
         TypeName htn = VmodlTypeMap.Factory.getTypeMap()
               .getEvdatixType("HostSystem").getTypeName();
         TypeName[] types = { htn };
         // Recursive, so hosts under nested folders and clusters are included.
         _cvRef = viewMgr.createContainerView(_sic.getRootFolder(), types, true);

         _logger.debug("Created View for VirtualCenter.");

         PropertyCollector.FilterSpec pfs = setupFilterSpec(_cvRef, htn);

         _logger.debug("Created PropertyFilterSpec for VirtualCenter.");

         return pfs;
      } catch (Exception ex) {
         _logger.error("Failed to create PropertyFilterSpec for VirtualCenter.",
               ex);
      }
      return null;
   }


   /**
    * Builds the view and filter, creates a private collector and starts the listener; throws when
    * no filter resulted.
    */
   private void resubscribe() throws Exception {
      _logger.info("Subscribing for VPXD updates...");
      try {
         if (_hostManager.isConnected()) {
            PropertyCollector.FilterSpec pfs = setupSubscription();

            if (pfs != null) {
               PropertyCollector rootPC = _vic.createStub(
                     PropertyCollector.class, _sic.getPropertyCollector());
               // A private collector lets cleanup destroy it with its filter, and the listener
               // treats its disappearance as a stop request.
               ManagedObjectReference pcRef = rootPC.createPropertyCollector();
               _pC = _vic.createStub(PropertyCollector.class, pcRef);

               _logger.debug(
                     "Created NestedPropertyCollector for VPXD updates");

               // With partial updates only changed properties arrive, which is why the listener
               // passes null for those absent from a change set.
               _pfRef = _pC.createFilter(pfs, true);

               _logger.debug("Created Filter for VPXD updates");

               VpxdNotificationListener changeListener = new VpxdNotificationListener(
                     this, _hostManager, _pC);
               _wfuFuture = _exec.submit(changeListener);

               // If the listener task has already finished, the subscriber stays not running.
               _running.set(!_wfuFuture.isDone());

               _logger.info("Successfully subscribed for VPXD updates : "
                     + !_wfuFuture.isDone());
            } else {
               _logger.error(
                     "Not connected to VPXD to create PropertyFilter for VirtualCenter.");
            }
         }

      } catch (Exception ex) {
         _logger.error("Exception: Failed to subscribe for VPXD updates", ex);
         // Rethrow
         throw ex;
      }

      // When the manager is not connected nothing is built and _pfRef is still null, so the caller
      // gets an exception.
      if (_pfRef == null) {
         String msg = "Failed to subscribe for updates. No Filter setup to subscribe for Updates.";
         _logger.error(msg);
         throw new Exception(msg);
      }
   }


   /**
    * Repeated calls while running are no-ops.
    */
   public synchronized void subscribe() throws Exception {
      if (_running.get()) {
         _logger.info("VPXD updates already running...");
      } else {
         resubscribe();
      }
   }


   /**
    * With the same live client, server objects are destroyed; otherwise their references would be
    * invalid, so they are only forgotten.
    */
   private void cleanup(boolean isConnected, boolean hasSameVlsiClient) {
      if (isConnected && hasSameVlsiClient) {
         if (_pC != null) {
            // Cancelling first makes the listener see RequestCanceled and exit without asking for
            // a restart.
            _pC.cancelWaitForUpdates();
            if (_pfRef != null) {
               PropertyCollector.Filter pF = _vic.createStub(
                     PropertyCollector.Filter.class, _pfRef);
               pF.destroy();
               _pfRef = null;
               _logger.debug("Property Filter destroyed.");
            }
            _pC.destroy();
            _pC = null;
            _logger.debug("Nested Property Collector destroyed.");
         }
         if (_cvRef != null) {
            ContainerView cv = _vic.createStub(ContainerView.class, _cvRef);
            cv.destroy();
            _cvRef = null;
            _logger.debug("ContainerView destroyed.");
         }
      } else {
         // VPXD Connection lost or changed - cleanup our MoRef pointers
         // simply..
         _pfRef = null;
         _pC = null;
         _cvRef = null;
         _sic = null;
         _logger.debug("VPXD not available to cleanup.");
      }
   }


   /**
    * Tears down the subscription under the lock, then stops the executor, giving tasks 50
    * milliseconds before interrupting them.
    */
   public synchronized void stop() {
      if (!_running.get()) {
         _logger.info("VPXD updates already stopped...");
         if (_wfuFuture != null) {
            // Even when already stopped, shuts down the executor if a listener was ever submitted.
            _exec.shutdown();
         }
      } else {
         _logger.info("Stopping VPXD updates...");

         // check if its the same vsli Client
         Client tVic = _hostManager.getClient();
         // Reference comparison: after a re-login the manager holds a new client, and the old
         // references cannot be destroyed through it.
         boolean hasSameVlsiClient = (tVic == _vic);
         // check if its connected
         boolean isConnected = _hostManager.isConnected();

         List<Runnable> stillRunning = null;

         try {
            cleanup(isConnected, hasSameVlsiClient);

            _logger.info("Successfully stopped VPXD updates");

         } catch (Exception ex) {
            _logger.error("Error stopping VPXD updates", ex);
         } finally {
            try {
               // stop the thread
               if (_exec != null) {
                  // Disable new tasks from being submitted
                  _exec.shutdown();
                  _logger.info("Executor soft shutdown");
                  // Wait a while for existing tasks to terminate.
                  if (!_exec.awaitTermination(50, TimeUnit.MILLISECONDS)) {
                     // cancel currently executing tasks
                     stillRunning = _exec.shutdownNow();
                     _logger.info("Executor hard shutdown 1");
                  }
               }

               _running.set(false);
            } catch (Exception e) {
               _logger.error("Error stopping VPXD Subscription Executor", e);
            } finally {
               // A second shutdownNow runs only when the first one returned queued tasks.
               if ((_exec != null) && (stillRunning != null) && (!stillRunning
                     .isEmpty())) {
                  _exec.shutdownNow();
                  _logger.info("Executor hard shutdown 2");
               }
            }
         }
      }
   }

   /**
    * Field initializers run before the constructor body despite this position; the pool serves the
    * listener and the restarter.
    */
   private final ExecutorService _exec = Executors
         .newFixedThreadPool(3);


   /**
    * Called from the listener's thread; the lock and running check keep it from racing stop.
    */
   synchronized void restartSubscription() {
      if (!_running.get()) {
         _logger.info(
               "VPXD updates cannot be restarted - already stopped...");
      } else {
         _logger
               .info("Attempting Listener Re-Subscription for VPXD updates...");

         try {
            // restart the thread

            SubscriptionRestarter restarter = new SubscriptionRestarter(this,
                  _hostManager);

            _restarterFuture = _exec.submit(restarter);

            _logger.info("Started Re-Subscribe for VPXD updates...");

         } catch (Exception ex) {
            _logger.error("Failed to Re-Subscribe to VPXD updates.", ex);
         }
      }
   }
}
