package com.vmware.cis.mbcs.vpxdnotification;

import com.vmware.cis.mbcs.main.HostManager;
import com.vmware.vim.binding.vim.fault.NotAuthenticated;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vmodl.fault.ManagedObjectNotFound;
import com.vmware.vim.binding.vmodl.fault.RequestCanceled;
import com.vmware.vim.binding.vmodl.query.InvalidCollectorVersion;
import com.vmware.vim.binding.vmodl.query.PropertyCollector;
import com.vmware.vim.vmomi.client.common.UnexpectedStatusCodeException;

import org.apache.log4j.Logger;

/**
 * Runnable that waits for host changes on one PropertyCollector and passes them to HostManager.
 * When it ends without a stop request, it asks the subscriber to resubscribe.
 */
class VpxdNotificationListener implements Runnable {

   private static final Logger _logger = Logger.getLogger(VpxdNotificationListener.class);

   private VpxdNotificationSubscriber                   _subscriber;
   private HostManager                                  _hostManager;
   private PropertyCollector                            _pC;

   private String                                       _strVersion;


   VpxdNotificationListener(VpxdNotificationSubscriber subscriber, HostManager hostManager, PropertyCollector pC) {
      this._subscriber = subscriber;
      this._hostManager = hostManager;
      this._pC = pC;
      // An empty version makes the first waitForUpdatesEx return a full update set. Later calls
      // return only changes since this version.
      this._strVersion = "";

   }


   @Override
   public void run() {
      // Wait for a change and process
      waitForUpdates();
   }


   /**
    * Call VirtualCenter with WaitForUpdatesEx and process the property
    * changes.
    */
   private void waitForUpdates() {
      boolean waitAgain = true;
      boolean stopRequested = false;
      _logger.debug("Starting WaitForUpdates...");
      while (waitAgain) {
         try {
            // Return when ANY updates
            PropertyCollector.UpdateSet uSet = _pC.waitForUpdatesEx(_strVersion, null);
            // The returned version is the since-version for the next wait. A null update set keeps
            // the old one.
            _strVersion = processChanges(uSet, _strVersion);
         }
         catch (InvalidCollectorVersion icv) {
            // Start over with a full update set
            _strVersion = "";
         }
         catch (RequestCanceled rc) {
            _logger.info("Wait for Update cancelled.");
            waitAgain = false;    // Stop the Monitoring
            stopRequested = true; // Stop the re-subscription
         }
         catch (ManagedObjectNotFound mnfe) {
            // The PropertyCollector no longer exists.
            ManagedObjectReference moRef = mnfe.getObj();
            // Only a destroyed PropertyCollector ends the loop. Any other missing object is
            // ignored, and the wait repeats with the same version.
            if ("PropertyCollector".equals(moRef.getType())) {
               _logger.info("Wait for Update stopped. PropertyCollector destroyed.");
               waitAgain = false;    // Stop the Monitoring
               stopRequested = true; // Stop the re-subscription
            }
         }
         catch (UnexpectedStatusCodeException usce) {
            // HTTP Errors
            int statusCode = usce.getStatusCode();
            // 503 ends the loop but leaves stopRequested false, so a restart is requested. Other
            // HTTP codes retry at once.
            if (statusCode == 503) {
               _logger.info("Wait for Update stopped. VPXD unavailable. Code: " + statusCode);
               waitAgain = false; // Stop the Monitoring
            } else {
               _logger.info("Restarting. HTTP error reaching VPXD. Code: " + statusCode);
            }
         }
         catch (NotAuthenticated na) {
            // EVDATIX Errors
            _logger.info("VPXD Session not authenticated.");
            // Ends the loop without setting stopRequested, so the subscriber is asked to restart
            // and log in again.
            waitAgain = false; // Stop the Monitoring
         }
         catch (Exception ex) {
            _logger.debug("Exception waiting for Vpxd Update listener. Restarting.", ex);
         }
      }
      // Only a cancelled wait or a destroyed collector skip the restart. Every other exit requests
      // one.
      if (!stopRequested) {
         _subscriber.restartSubscription();
      }
   }


   /** Check Property Change values. */
   private String processChanges(PropertyCollector.UpdateSet uSet, String oldVersion) {
      if (uSet == null) {
         // we should have got at least version at config and we should
         // continue to use that
         _logger.debug("No UpdateSet to process!");
         return oldVersion;
      }
      String uSetVersion = uSet.getVersion();
      if (_logger.isDebugEnabled()) {
         _logger.debug("Starting Processing UpdateSet with Version: " + uSetVersion);
      }

      for (PropertyCollector.FilterUpdate fltrUpdate : uSet.getFilterSet()) {
         /**
          * Missing Objects. Missing Objects usually happen when they are
          * destroyed from VPXD. Notify the HostManager to remove the
          * host.
          */
         if (fltrUpdate.getMissingSet() != null) {
            _logger.debug("Processing MissingObjects...");
            for (PropertyCollector.MissingObject missing : fltrUpdate.getMissingSet()) {
               // A missing object is reported as a leave with no property values.
               _hostManager.updateHostState(PropertyCollector.ObjectUpdate.Kind.leave , missing.getObj(), null, null, null);
            }  
         }

         if (fltrUpdate.getObjectSet() == null) {
            _logger.debug("No Update ObjectSet.");
         } else {
            for (PropertyCollector.ObjectUpdate objUpdate : fltrUpdate.getObjectSet()) {
               // local copies
               String hostName = null;
               String connState = null;
               String maintMode = null;

               // loop thru' the changeSet
               if (objUpdate.getChangeSet() != null) {
                  for (PropertyCollector.Change change : objUpdate.getChangeSet()) {
                     // Only if the specific change status is over written
                     if (change.getOp() == PropertyCollector.Change.Op.assign) {
                        if (change.getName().equals("name")) {
                           hostName = change.getVal().toString();
                        } else if (change.getName().equals("runtime.connectionState")) {
                           connState = change.getVal().toString();
                        } else if (change.getName().equals("runtime.inMaintenanceMode")) {
                           maintMode = change.getVal().toString();
                        }
                     }
                  } // pcChange loop
               }

               if (_logger.isDebugEnabled()) {
                  _logger.debug("Processing update for Host : " + objUpdate.getObj().toString());
               }

               // inform the hostMgr to update the MoRef
               _hostManager.updateHostState(objUpdate.getKind(), objUpdate.getObj(), hostName, connState, maintMode);
            } // objUpdate loop
         }
      }

      if (_logger.isDebugEnabled()) {
         _logger.debug("Completed Processing UpdateSet with Version: " + uSetVersion);
      }
      return uSetVersion;
   }

}
