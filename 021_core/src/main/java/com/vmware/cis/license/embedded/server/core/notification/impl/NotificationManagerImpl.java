/*
 * Keeps recent licensing notifications in memory and lets clients poll for the ones issued from a
 * given sequence id onward. addNotification gives each notification the next id from a sequence
 * generator and a GMT creation time, then stores it in a tree map keyed by that id. Once the map
 * holds its capacity (100 by default), it drops its lowest id, so only the newest entries stay.
 * searchNotifications returns the map's tail from the requested id, or the whole map when the
 * request carries the generator's initial id, and reports the highest id it returned. Every access
 * to the map synchronizes on the map itself.
 */
package com.vmware.cis.license.embedded.server.core.notification.impl;

import com.vmware.cis.license.common.misc.DateUtil;
import com.vmware.cis.license.common.misc.SequenceIdGenerator;
import com.vmware.cis.license.common.misc.Util;
import com.vmware.cis.license.embedded.server.core.notification.NotificationManager;
import com.vmware.vim.binding.cis.license.notification.Notification;
import com.vmware.vim.binding.cis.license.notification.NotificationSearchResult;
import com.vmware.vim.binding.cis.license.notification.NotificationSearchSpec;
import com.vmware.vim.binding.impl.cis.license.notification.NotificationImpl;
import com.vmware.vim.binding.impl.cis.license.notification.NotificationSearchResultImpl;
import com.vmware.vim.binding.vmodl.KeyAnyValue;

import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class NotificationManagerImpl implements NotificationManager {
   /**
    * Shared by both operations: add draws new ids from it, and search compares the request with
    * its initial id and reads its latest id.
    */
   private SequenceIdGenerator _seqIdGenerator = new SequenceIdGenerator();

   /**
    * Keyed by sequence id, so values come back in ascending id order and the last element of any
    * result has the highest id.
    */
   private SortedMap<Long, Notification> _notificationCache;

   public NotificationManagerImpl() {
      this(100);
   }

   /**
    * Eviction happens inside put. For example, with capacity 3, adding ids 1, 2, 3 and 4 leaves 2,
    * 3 and 4.
    */
   public NotificationManagerImpl(int notificationCacheSize) {
      _notificationCache = new LimitedCapacityTreeMap<Long, Notification>(notificationCacheSize);
   }

   @Override
   public Notification addNotification(String notificationType, List<KeyAnyValue> notificationProperties) {
      // The check runs before an id is drawn, so a rejected call uses up no sequence id.
      if(Util.isNullOrEmpty(notificationType)) {
         throw new IllegalArgumentException("Expecting non empty notification type");
      }

      long id = _seqIdGenerator.getNextId();
      Calendar creationTime = DateUtil.createGMTCalendar();
      // Stays null when the list is null or empty, so such a notification gets no properties array
      // rather than an empty one.
      KeyAnyValue[] staticProperties = null;
      if(!Util.isNullOrEmpty(notificationProperties)) {
         staticProperties = notificationProperties.toArray(new KeyAnyValue[notificationProperties.size()]);
      }
      Notification notification = new NotificationImpl(id, notificationType, creationTime,
         staticProperties);
      // The cache holds the same instance that is returned to the caller.
      addNotificationToCache(notification);
      return notification;
   }

   @Override
   public NotificationSearchResult searchNotifications(NotificationSearchSpec notificationSearchSpec) {
      // A null spec gets the generator's latest id and a null array, and the cache is not read.
      if(notificationSearchSpec == null) {
         return new NotificationSearchResultImpl(_seqIdGenerator.getLatestId(), null);
      }

      long startSearchKey = notificationSearchSpec.getStartSequenceId();
      Notification[] resultNotifications = null;
      // The initial id means "from the beginning". Any other id goes to tailMap, which includes
      // that id itself. For example, with cache 5, 6, 7, a start of 6 yields 6 and 7.
      if(_seqIdGenerator.getInitialId() == startSearchKey) {
         resultNotifications = getAllNotificationsFromCache();
      } else {
         resultNotifications = getNotificationsFromCache(startSearchKey);
      }

      // Used when nothing is returned. For example, a start of 8 against cache 5, 6, 7 reports the
      // initial id, not 8.
      long resultNotifLatestId = _seqIdGenerator.getInitialId();
      if(!Util.isNullOrEmpty(resultNotifications)) {
         resultNotifLatestId = resultNotifications[resultNotifications.length-1].getSequenceId();
      }
      NotificationSearchResult result = new NotificationSearchResultImpl(resultNotifLatestId, resultNotifications);
      return result;
   }

   private void addNotificationToCache(Notification notification) {
      // TreeMap is not thread-safe, and the evict-then-insert inside put must not interleave with
      // another put or read.
      synchronized(_notificationCache) {
         _notificationCache.put(notification.getSequenceId(), notification);
      }
   }

   private Notification[] getNotificationsFromCache(long startSearchKey) {
      synchronized(_notificationCache) {
         Notification[] resultNotifications = new Notification[0];
         if(_notificationCache.isEmpty()) {
            return resultNotifications;
         }
         // tailMap is a live view backed by the map, so it is copied to an array while the lock is
         // still held.
         SortedMap<Long, Notification> tail = _notificationCache.tailMap(startSearchKey);
         if(!Util.isNullOrEmpty(tail)) {
            resultNotifications = tail.values().toArray(new Notification[tail.size()]);
         }
         return resultNotifications;
      }
   }

   private Notification[] getAllNotificationsFromCache() {
      synchronized(_notificationCache) {
         Notification[] resultNotifications = new Notification[0];
         if(_notificationCache.isEmpty()) {
            return resultNotifications;
         }

         resultNotifications = _notificationCache.values().toArray(new Notification[_notificationCache.size()]);
         return resultNotifications;
      }
   }

   /**
    * Sorted map that drops its lowest key when the capacity is reached.
    */
   private static class LimitedCapacityTreeMap<K, V> extends TreeMap<K, V> {
      private static final long serialVersionUID = 1L;

      private final int _capacity;

      public LimitedCapacityTreeMap(int capacity) {
         super();
         _capacity = capacity;
      }

      @Override
      public void putAll(Map<? extends K, ? extends V> map) {
         // Bulk insert is refused because TreeMap.putAll can build the tree without calling put,
         // which would skip the capacity check.
         throw new IllegalArgumentException("Not supported");
      }

      @Override
      public V put(K key, V value) {
         // The size is checked before inserting, even when the key already exists. For example,
         // with capacity 2 holding 1 and 2, putting 2 again evicts 1.
         if(size() >= _capacity) {
            evictFirstEntry();
         }
         return super.put(key, value);
      }

      private void evictFirstEntry() {
         K firstKey = super.firstKey();
         super.remove(firstKey);
      }
   }
}
