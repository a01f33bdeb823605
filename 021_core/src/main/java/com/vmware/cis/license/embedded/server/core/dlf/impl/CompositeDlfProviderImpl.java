/*
 * Presents several DlfProvider delegates as a single provider. Each query concatenates the
 * delegates' dormant license lists in array order, then removes duplicates with
 * DlfUtil.getUniqueDlfs. A null or empty delegate array yields a list built from nothing, and
 * refresh then does nothing. A DlfProviderException from any delegate stops the merge and
 * propagates to the caller.
 */
package com.vmware.cis.license.embedded.server.core.dlf.impl;

import com.vmware.cis.license.common.misc.Util;
import com.vmware.cis.license.embedded.server.core.dlf.DlfProvider;
import com.vmware.cis.license.embedded.server.core.dlf.DlfProviderException;
import com.vmware.cis.license.embedded.server.core.dlf.DlfUtil;
import com.vmware.licensecheck.DormantLicense;

import java.util.ArrayList;
import java.util.List;

/**
 * A dlf provider implementation which takes several dlf providers and uses them to return the
 * desired list of cached dormant license files.
 */
public class CompositeDlfProviderImpl implements DlfProvider {
   
   /**
    * The constructor stores the caller's array directly, so the caller's later changes to its
    * elements are seen here.
    */
   private DlfProvider[] _dlfProviders;
   
   public CompositeDlfProviderImpl(DlfProvider[] dlfProviders) {
      _dlfProviders = dlfProviders;
   }

   /*
    * (non-Javadoc)
    *
    * @see com.vmware.cis.license.embedded.server.core.dlf.DlfProvider#getDlfs()
    */
   public List<DormantLicense> getDlfs() throws DlfProviderException {
      List<DormantLicense> result = new ArrayList<DormantLicense>();
      if (!Util.isNullOrEmpty(_dlfProviders)) {
         for (DlfProvider dlfProvider : _dlfProviders) {
            // Results from earlier providers are gathered before later ones, and deduplication
            // runs only once, after every delegate has answered.
            result.addAll(dlfProvider.getDlfs());
         }
      }
      //Remove duplicates
      result = DlfUtil.getUniqueDlfs(result);

      return result;
   }

   /*
    * (non-Javadoc)
    *
    * @see
    * com.vmware.cis.license.embedded.server.core.dlf.DlfProvider#getDlfs(java
    * .lang.String, java.lang.String, java.lang.String)
    */
   public List<DormantLicense> getDlfs(String productName, String productVersion,
         String fileVersion) throws DlfProviderException {
      List<DormantLicense> dlfs = new ArrayList<DormantLicense>();
      if (!Util.isNullOrEmpty(_dlfProviders)) {
         for (DlfProvider dlfProvider : _dlfProviders) {
            // The same product filter goes to each delegate, so every delegate filters its own
            // list before the merged list is deduplicated.
            dlfs.addAll(dlfProvider.getDlfs(productName, productVersion, fileVersion));
         }
      }
      //Remove dublicates.
      dlfs = DlfUtil.getUniqueDlfs(dlfs);
     
      return dlfs;
   }

   @Override
   public void refresh() {
      if (Util.isNullOrEmpty(_dlfProviders)) {
         return;
      }
      for (DlfProvider dlfProvider : _dlfProviders) {
        // Refresh is passed to every delegate in array order; nothing is cached at this level.
        dlfProvider.refresh();
      }      
   }

}
