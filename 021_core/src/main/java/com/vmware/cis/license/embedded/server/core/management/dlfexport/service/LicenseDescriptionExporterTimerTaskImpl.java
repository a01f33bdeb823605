/*
 * Adapts a LicenseDescriptionExporter to the TimerTaskImpl base so that each firing of the timer
 * runs one full export. execute ignores the timestamp and returns true whatever happens inside the
 * export.
 */
package com.vmware.cis.license.embedded.server.core.management.dlfexport.service;

import com.vmware.cis.license.embedded.server.common.service.impl.TimerTaskImpl;
import com.vmware.cis.license.embedded.server.core.management.dlfexport.LicenseDescriptionExporter;

import java.util.Date;

public class LicenseDescriptionExporterTimerTaskImpl extends TimerTaskImpl {

   private static final String TASK_ID = "License Descriptions Exporting Task";

   private final LicenseDescriptionExporter _licenseDescriptionExporter;

   public LicenseDescriptionExporterTimerTaskImpl(
         LicenseDescriptionExporter licenseDescriptionExporter) {
      super(TASK_ID);
      _licenseDescriptionExporter = licenseDescriptionExporter;
   }

   protected boolean execute(Date timestamp) {
      _licenseDescriptionExporter.exportLicenseDescriptions();
      return true;
   }
}
