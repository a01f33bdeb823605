/*
 * Scheduling values for a periodic job, given in seconds in the JSON and converted to milliseconds
 * when a ProcessConfiguration is built.
 */
package com.vmware.cis.license.subscription.managment.server.core.enforce.configuration.json;

public class JobDTO {

   /**
    * Required and must not be negative; the other three values are optional, but when present they
    * must not be negative either.
    */
   private Long interval;
   private Long retryInterval;
   private Integer retryAttempts;
   private Long timeout;

   public Long getInterval() {
      return interval;
   }

   public void setInterval(Long interval) {
      this.interval = interval;
   }

   public Long getRetryInterval() {
      return retryInterval;
   }

   public Integer getRetryAttempts() {
      return retryAttempts;
   }

   public Long getTimeout() {
      return timeout;
   }

   @Override
   public String toString() {
      return "JobDTO{" + "interval=" + interval + ", retryInterval=" + retryInterval + ", retryAttempts="
            + retryAttempts + ", timeout=" + timeout + '}';
   }
}
