/*
 * Bridges repository change notifications to storage event listeners: an add, modify or delete of
 * an object whose class is LicenseDescriptionEntity sends LICENSE_DESCRIPTIONS_CHANGED to each
 * registered listener, and other classes are ignored. All three handlers share the same class
 * check and broadcast, so the event tells neither which kind of change happened nor which object
 * changed.
 */
package com.vmware.cis.license.embedded.server.core.management.dao.licstorage.impl;

import com.vmware.cis.license.common.misc.Util;
import com.vmware.cis.license.embedded.server.common.repository.Name;
import com.vmware.cis.license.embedded.server.common.repository.RepositoryListener;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.StorageEventListener;

import java.util.List;

/**
 * Implementation of {@link RepositoryListener} for the needs of the
 * CIS license storage DAO. It notifies the registered storage event listeners
 * when a license description entity is added, modified or deleted.
 */
public class CisLicenseStorageDaoRepositoryListenerImpl implements RepositoryListener {

   private List<StorageEventListener> _listeners;

   public CisLicenseStorageDaoRepositoryListenerImpl(List<StorageEventListener> listeners) {
      _listeners = listeners;
   }

   @Override
   public void handleAdd(Name name) {
      if (isLicenseDescriptionName(name)) {
         fireLicenseDescriptionsChanged();
      }
   }

   @Override
   public void handleModify(Name name) {
      if (isLicenseDescriptionName(name)) {
         fireLicenseDescriptionsChanged();
      }
   }

   @Override
   public void handleDelete(Name name) {
      if (isLicenseDescriptionName(name)) {
         fireLicenseDescriptionsChanged();
      }
   }

   private void fireLicenseDescriptionsChanged() {
      // A null or empty listener list makes the broadcast a no-op; listeners are called in list
      // order, one after another, on the caller's thread.
      if (!Util.isNullOrEmpty(_listeners)) {
         for (StorageEventListener listener : _listeners) {
            listener.handleEvent(StorageEventListener.EventType.LICENSE_DESCRIPTIONS_CHANGED);
         }
      }
   }

   private static boolean isLicenseDescriptionName(Name name) {
      return name.getObjClass().equals("LicenseDescriptionEntity");
   }
}
