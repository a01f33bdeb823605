/*
 * Turns a fixed array of DLF content strings into dormant licenses through its own
 * DormantLicenseFactoryImpl. The first query builds and deduplicates them and keeps the list in
 * _dlfs. Every later query only filters that kept list, and refresh is empty, so the list lasts
 * for the instance's lifetime.
 */
package com.vmware.cis.license.embedded.server.core.dlf.impl;

import com.vmware.cis.license.embedded.server.core.dlf.DlfProvider;
import com.vmware.cis.license.embedded.server.core.dlf.DlfProviderException;
import com.vmware.cis.license.embedded.server.core.dlf.DlfUtil;
import com.vmware.cis.license.embedded.server.core.dlf.DormantLicenseFactory;
import com.vmware.licensecheck.DormantLicense;

import java.util.List;

/**
 * A dlf provider implementation which build list of cached dormant license files by given dlf contents records
 */
public class DirectContentDlfProviderImpl implements DlfProvider {

   private final String[] _dlfContents;
   private final DormantLicenseFactory _dormantLicenseFactory;
   // Cached dlfs
   private List<DormantLicense> _dlfs;

   public DirectContentDlfProviderImpl(String[] dlfContents) {
      _dlfContents = dlfContents;
      _dormantLicenseFactory = new DormantLicenseFactoryImpl();
   }

   public List<DormantLicense> getDlfs() throws DlfProviderException {
      // The no-argument form is the filtered form with all three filters null.
      return getDlfs(null, null, null);
   }

   public List<DormantLicense> getDlfs(String productName, String productVersion,
         String fileVersion) throws DlfProviderException {
      // Populate the cache
      if (_dlfs == null) {
         // If building throws, _dlfs stays null, so the next call tries the build again.
         List<DormantLicense> dlfs = _dormantLicenseFactory.buildDormantLicensesFromDlfContents(_dlfContents);
         _dlfs = DlfUtil.getUniqueDlfs(dlfs);
      }
      
      List<DormantLicense> dlfs = DlfUtil.filterDlfs(_dlfs, productName, productVersion, fileVersion);
      return dlfs;
   }

   /**
    * Intentionally a no-op: the contents are fixed at construction, so there is nothing to reload.
    */
   public void refresh() {
   }

}
