/*
 * Interface that persists the compliance watcher state: it reads, replaces or deletes that state,
 * and sets the reset timestamp of one watcher type. Each method may throw the nested
 * StoreException, whose only constructor takes a message and a cause.
 */
package com.vmware.cis.license.subscription.managment.server.core.watcher;

/**
 * Store of the Compliance Watcher state.
 */
public interface ComplianceWatcherStateStore {

   ComplianceWatcherState readComplianceWatcherState() throws StoreException;

   void updateComplianceWatcherState(ComplianceWatcherState state) throws StoreException;

   void deleteComplianceWatcherState() throws StoreException;

   void setResetTimestamp(ComplianceWatcherType complianceWatcherType, long resetTimestamp) throws StoreException;

   class StoreException extends Exception {
      private static final long serialVersionUID = 1L;

      public StoreException(String message, Throwable cause) {
         super(message, cause);
      }
   }
}
