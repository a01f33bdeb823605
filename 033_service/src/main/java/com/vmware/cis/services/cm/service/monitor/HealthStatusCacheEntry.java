/*
 * Holds one service's health state: a fixed service id and endpoint, the current HealthStatus, and
 * a flag for an outstanding request. A status is never modified in place; each update builds a new
 * GMT-timestamped HealthStatus that replaces the old one. The methods that read or change the
 * status or flag are synchronized on the entry, so the flag and status stay consistent across
 * threads. The expected order is onRequestStarted before a request and onRequestCompleted when its
 * result arrives, while resetStatus clears both back to a fresh, message-less status.
 */
package com.vmware.cis.services.cm.service.monitor;

import com.vmware.vim.binding.cis.cm.ServiceEndPoint;
import com.vmware.vim.binding.cis.cm.monitor.HealthStatus;
import com.vmware.vim.binding.impl.cis.cm.monitor.HealthStatusImpl;
import com.vmware.vim.binding.vmodl.LocalizableMessage;

import java.util.Calendar;
import java.util.TimeZone;

class HealthStatusCacheEntry {

   private final String _serviceId;
   private final ServiceEndPoint _ep;
   /**
    * Replaced as a whole on each update, so earlier references never see it change.
    */
   private HealthStatus _status;
   /**
    * True from onRequestStarted until onRequestCompleted or resetStatus.
    */
   private boolean _requestInProgress;
   
   
   HealthStatusCacheEntry(
         String serviceId, 
         ServiceEndPoint ep, 
         HealthStatus.Code initStatusCode,
         String cmServiceId,
         boolean useSvcRescBundle) 
   {
      _serviceId = serviceId;
      _ep = ep;
      // Going through updateStatus means even the first status is timestamped, and the null
      // previous value is ignored.
      updateStatus(initStatusCode, null, cmServiceId, useSvcRescBundle);
      _requestInProgress = false;
   }
   
   String getServiceId() {
      return _serviceId;
   }
   
   ServiceEndPoint getEndpoint() {
      return _ep;
   }
   
   
   synchronized HealthStatus getStatus() {
      return _status;
   }
   
   static HealthStatus createStatus(
         String serviceId, 
         HealthStatus.Code statusCode, 
         LocalizableMessage[] messages,
         String cmServiceId,
         boolean useSvcRescBundle) {
      Calendar time = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
      // The last argument is serviceId when useSvcRescBundle is true, otherwise cmServiceId.
      return new HealthStatusImpl(
            serviceId, 
            time, 
            statusCode.toString(), 
            messages,
            useSvcRescBundle ? serviceId : cmServiceId);
   }
   
   
   /**
    * Marks a health status request as in progress.
    * @return true if a request was already in progress
    */
   synchronized boolean onRequestStarted() {
      // Two back-to-back calls return false and then true, which lets the caller tell that a
      // request is already outstanding.
      boolean wasInProgress = _requestInProgress;
      _requestInProgress = true;
      
      return wasInProgress;
   }
   
   synchronized HealthStatus onRequestCompleted(
         HealthStatus.Code statusCode, 
         LocalizableMessage[] messages, 
         String cmServiceId, 
         boolean useSvcRescBundle) 
   {
      _requestInProgress = false;
      // Returns the previous status so the caller can compare status codes to detect a change.
      return updateStatus(statusCode, messages, cmServiceId, useSvcRescBundle);
   }
   
   synchronized void resetStatus(HealthStatus.Code initStatusCode, String cmServiceId) {
      updateStatus(initStatusCode, null, cmServiceId, false);
      _requestInProgress = false;
   }
   
   
   /**
    * Not synchronized itself; it is called only from the constructor and from synchronized
    * methods.
    */
   private HealthStatus updateStatus(
         HealthStatus.Code statusCode,
         LocalizableMessage[] messages,
         String cmServiceId,
         boolean useSvcRescBundle)
   {
      HealthStatus prevStatus = _status;
      _status = createStatus(_serviceId, statusCode, messages, cmServiceId, useSvcRescBundle);
      
      return prevStatus;
   }
   
}
