/*
 * Builds dormant licenses straight from license storage on every getDlfs call, with no caching,
 * which is why refresh does nothing. Each call asks the storage DAO for all license descriptions,
 * keeps the content of the serial-key ones, has the factory turn that content into dormant
 * licenses while skipping invalid ones, then removes duplicates and filters by product name,
 * product version and file version. A LICENSE_DESCRIPTIONS_CHANGED storage event is passed on to
 * the registered listeners as DORMANT_LICENSE_FILES_CHANGED.
 */
package com.vmware.cis.license.embedded.server.core.management.dao.dlf.impl;

import com.vmware.cis.license.common.misc.Util;
import com.vmware.cis.license.embedded.server.core.dlf.DlfProviderEventListener;
import com.vmware.cis.license.embedded.server.core.dlf.DlfProviderException;
import com.vmware.cis.license.embedded.server.core.dlf.DlfUtil;
import com.vmware.cis.license.embedded.server.core.dlf.DormantLicenseFactory;
import com.vmware.cis.license.embedded.server.core.dlf.impl.DormantLicenseFactoryImpl;
import com.vmware.cis.license.embedded.server.core.management.dao.dlf.StorageDlfProvider;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.CisLicenseStorageDao;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.CisLicenseStorageDaoException;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.LicenseDescriptionEntity;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.SerialKeyLicenseDescriptionEntity;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.StorageEventListener;
import com.vmware.licensecheck.DormantLicense;

import java.util.ArrayList;
import java.util.List;

public class StorageDlfProviderImpl implements StorageDlfProvider {

   private final CisLicenseStorageDao _licenseStorageDao;
   private final DormantLicenseFactory _dormantLicenseFactory;
   /**
    * Stays null until setListeners is called; notifyListeners treats null or empty as nobody to
    * notify.
    */
   private List<DlfProviderEventListener> _listeners;

   /**
    * Constructor.
    *
    * @param licenseStorageDao cis license storage dao
    */
   public StorageDlfProviderImpl(CisLicenseStorageDao licenseStorageDao) {
      _licenseStorageDao = licenseStorageDao;
      _dormantLicenseFactory = new DormantLicenseFactoryImpl();
   }

   /**
    * Stores the given list reference as is, replacing any earlier list.
    */
   public void setListeners(List<DlfProviderEventListener> listeners) {
      _listeners = listeners;
   }

   @Override
   public List<DormantLicense> getDlfs() throws DlfProviderException {
      // Passing null for all three criteria has the same effect as passing empty strings, because
      // the overload turns empty values into null.
      return getDlfs(null, null, null);
   }

   @Override
   public List<DormantLicense> getDlfs(String productName, String productVersion, String fileVersion)
         throws DlfProviderException {

      // Treat empty product name, product version or file version as null.
      productName = Util.nullForEmpty(productName);
      productVersion = Util.nullForEmpty(productVersion);
      fileVersion = Util.nullForEmpty(fileVersion);

      // Each call reads storage again, and duplicates are removed before filtering, so the filter
      // only sees unique entries.
      List<DormantLicense> dlfs = readDlfsFromStorage();
      dlfs = DlfUtil.getUniqueDlfs(dlfs);
      dlfs = DlfUtil.filterDlfs(dlfs, productName, productVersion, fileVersion);
      return dlfs;
   }

   @Override
   public void refresh() {
      // NA, we always fetch from DB.
   }

   @Override
   public void handleEvent(StorageEventListener.EventType event) {
      // Other event types are ignored here.
      if (event == StorageEventListener.EventType.LICENSE_DESCRIPTIONS_CHANGED) {
         notifyListeners(DlfProviderEventListener.EventType.DORMANT_LICENSE_FILES_CHANGED);
      }
   }

   /**
    * Read DLFs from storage particular repository.
    *
    * @return dormant licenses from storage
    * @throws DlfProviderException if fails read DLFs from storage
    */
   private List<DormantLicense> readDlfsFromStorage() throws DlfProviderException {
      List<LicenseDescriptionEntity> licenseDescriptions;

      try {
         // DAO failures are wrapped in DlfProviderException, so callers of getDlfs only deal with
         // one exception type.
         licenseDescriptions = _licenseStorageDao.getLicenseDescriptions();
      } catch (CisLicenseStorageDaoException e) {
         throw new DlfProviderException(e);
      }
      List<DormantLicense> dlfs =
            buildDormantLicensesFromLicenseDescriptions(licenseDescriptions);

      return dlfs;
   }

   /**
    * Builds dormant licenses from the serial key license descriptions, skipping invalid DLFs.
    *
    * @param licenseDescriptions list of license descriptions
    * @return list of dormant licenses from @licenseDescriptions
    */
   private List<DormantLicense> buildDormantLicensesFromLicenseDescriptions(
         List<LicenseDescriptionEntity> licenseDescriptions) {

      List<String> dlfContents = new ArrayList<String>();

      for (LicenseDescriptionEntity licenseDescription : licenseDescriptions) {
         // Only serial-key descriptions carry DLF content; others are skipped. For example, three
         // descriptions of which one is serial-key give at most one dormant license.
         if (licenseDescription instanceof SerialKeyLicenseDescriptionEntity) {
            SerialKeyLicenseDescriptionEntity skLicenseDescription =
                  (SerialKeyLicenseDescriptionEntity) licenseDescription;
            String content = skLicenseDescription.getContent();
            dlfContents.add(content);
         }
      }

      // The factory drops content it cannot build a dormant license from, so the result can be
      // shorter than dlfContents.
      List<DormantLicense> result =
            _dormantLicenseFactory.buildDormantLicensesFromDlfContentsSkipInvalidDlfs(
                  dlfContents.toArray(new String[dlfContents.size()]));
      return result;
   }

   private void notifyListeners(DlfProviderEventListener.EventType event) {
      if (Util.isNullOrEmpty(_listeners)) {
         return;
      }

      // Each listener gets this provider as the event source, together with the event type.
      for (DlfProviderEventListener listener : _listeners) {
         listener.handleEvent(this, event);
      }
   }

}
