package com.vmware.cis.license.embedded.server.core.management.dlfexport;

/**
 * LicenseDescriptionExporter exports all license description found in the License Storage to some separate storage associated with the
 * LicenseDescriptionExporter object.
 * 
 */
public interface LicenseDescriptionExporter {

   /**
    * Declares no checked exception, so each implementation has to deal with its own failures.
    */
   void exportLicenseDescriptions();
}
