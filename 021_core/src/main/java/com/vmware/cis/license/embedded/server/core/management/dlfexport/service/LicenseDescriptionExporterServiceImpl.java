/*
 * Runs the configured exporter on a java.util.Timer while the service is running. beforeStart
 * schedules a LicenseDescriptionExporterTimerTaskImpl after an initial delay and then repeats it
 * at a fixed period. beforeStop cancels the timer. The exporter, period and delay are read only in
 * beforeStart, so setters called later take effect at the next start. Both times are set in
 * seconds and stored in milliseconds.
 */
package com.vmware.cis.license.embedded.server.core.management.dlfexport.service;

import com.vmware.cis.license.embedded.server.common.service.impl.ServiceImpl;
import com.vmware.cis.license.embedded.server.core.management.dlfexport.LicenseDescriptionExporter;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LicenseDescriptionExporterServiceImpl extends ServiceImpl {

   private static Log _log =
         LogFactory.getLog(LicenseDescriptionExporterServiceImpl.class.getName());

   public static final String SERVICE_ID = "License Descriptions Exporting Service";

   /**
    * 24 * 60 * 60 * 1000 = 86,400,000 ms.
    */
   private static final long DEFAULT_EXPORT_CYCLES_PERIOD_MS = 24 * 60 * 60 * 1000;

   /**
    * 15 * 60 * 1000 = 900,000 ms.
    */
   private static final long DEFAULT_TASK_DELAY_MS = 15 * 60 * 1000;

   private Timer _exportTaskScheduler;

   // by default export DLFs every 24 hours
   private long _exportCyclesPeriodInMs = DEFAULT_EXPORT_CYCLES_PERIOD_MS;

   // default delay before scheduling first export task
   private long _taskDelayInMs = DEFAULT_TASK_DELAY_MS;

   private LicenseDescriptionExporter _licenseDescriptionExporter;

   public LicenseDescriptionExporterServiceImpl() {
      super(SERVICE_ID);
   }
   public void setLicenseDescriptionExporter(
         LicenseDescriptionExporter licenseDescriptionExporter) {
      _licenseDescriptionExporter = licenseDescriptionExporter;

   }

   /**
    * The value is multiplied by 1000, so 3600 seconds becomes 3,600,000 ms. Timer.schedule rejects
    * a period of zero or less with IllegalArgumentException when the service starts.
    */
   public void setExportCyclesPeriod(long exportCyclesPeriodInSeconds) {
      _exportCyclesPeriodInMs = exportCyclesPeriodInSeconds * 1000;
      if (_log.isInfoEnabled()) {
         _log.info("Property 'exportCyclesPeriod' is set to " + exportCyclesPeriodInSeconds);
      }
   }

   /**
    * The value is multiplied by 1000. A negative result makes Timer.schedule throw
    * IllegalArgumentException.
    */
   public void setTaskDelay(long taskDelayInSeconds) {
      _taskDelayInMs = taskDelayInSeconds * 1000;
      if (_log.isInfoEnabled()) {
         _log.info("Property 'taskDelay' is set to " + taskDelayInSeconds);
      }
   }

   protected void beforeStart() {
      // With no exporter set, no timer is created, and beforeStop then finds nothing to cancel.
      if (_licenseDescriptionExporter == null) {
         return;
      }

      TimerTask licenseDescriptionsExporterTask =
            new LicenseDescriptionExporterTimerTaskImpl(_licenseDescriptionExporter);

      _exportTaskScheduler = new Timer();
      // Timer.schedule runs with fixed delay: each run is timed from when the previous run
      // actually started, so a slow export shifts the later runs.
      _exportTaskScheduler.schedule(
            licenseDescriptionsExporterTask,
            _taskDelayInMs,
            _exportCyclesPeriodInMs);
   }

   protected void beforeStop() {
      if (_exportTaskScheduler != null) {
         // A cancelled Timer cannot schedule again, so the field is cleared and the next
         // beforeStart creates a fresh one.
         _exportTaskScheduler.cancel();
         _exportTaskScheduler = null;
      }
   }
}
