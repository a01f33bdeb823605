/*
 * Keeps an in-memory, per-session registry of linked VC groups in concurrent sets, and fires add
 * or remove events to the registered listeners only when membership actually changes. The inner
 * startup utilities keep a second set of groups marked as startup and route each add and remove
 * through the outer registry, so a startup group is also an ordinary registered group and fires
 * the same events. Tag operations throw UnsupportedOperationException, and each event carries the
 * session given to the constructor and a null tag id.
 */
package com.vmware.cis.data.legacysvc.interop;

import com.vmware.vim.binding.vim.ServiceDirectory;
import com.vmware.vise.vim.commons.extensions.LinkedVcGroupRegistry;
import com.vmware.vise.vim.commons.extensions.LinkedVcGroupRegistryListener;
import com.vmware.vise.vim.commons.vcservice.LinkedVcGroup;
import com.vmware.vise.vim.commons.vcservice.ServiceEndpointEx;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpSession;

/**
 * Implementation of LinkedVcGroupRegistry for the data service. Tags are not supported by this
 * implementation.
 */
public class CisDsLinkedVcGroupRegistry implements LinkedVcGroupRegistry {

   /**
    * Set backed by a ConcurrentHashMap, so equal groups collapse into one entry and iteration does
    * not fail when groups are added or removed concurrently.
    */
   private final Set<LinkedVcGroup> _linkedVcGroups;
   private final Set<LinkedVcGroupRegistryListener> _listeners;
   private final StartupGroupUtils _utils;
   /**
    * Attached to every event this registry sends; the constructor rejects null.
    */
   private final HttpSession _session;

   public CisDsLinkedVcGroupRegistry(HttpSession session) {
      if (session == null) {
         throw new IllegalArgumentException("The session should not be null.");
      }

      _linkedVcGroups = Collections.newSetFromMap(new ConcurrentHashMap<LinkedVcGroup, Boolean>());
      _listeners = Collections.newSetFromMap(new ConcurrentHashMap<LinkedVcGroupRegistryListener, Boolean>());
      _utils = new StartupGroupUtilsImpl();
      _session = session;
   }

   @Override
   public LinkedVcGroup[] getLinkedVcGroups() {
      // Returns a copy, so later registry changes do not alter the array; with no groups the array
      // is empty.
      LinkedVcGroup[] result = _linkedVcGroups.toArray(new LinkedVcGroup[_linkedVcGroups.size()]);
      return result;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public LinkedVcGroup[] getLinkedVcGroupsByTag(String tag) {
      throw new UnsupportedOperationException(
            "Operation getLinkedVcGroupsByTag() is not supported.");
   }

   @Override
   public boolean addLinkedVcGroup(LinkedVcGroup group) {
      if (group == null) {
         throw new IllegalArgumentException("The group should not be null");
      }

      // Set.add returns false for a group already present, so a duplicate add sends no event and
      // returns false.
      boolean added = _linkedVcGroups.add(group);
      if (added) {
         LinkedVcGroupRegistryListener.Event event =
               new LinkedVcGroupRegistryListener.Event(group, // linkedVcGroup
                     null, // tagId
                     _session,
                     LinkedVcGroupRegistryListener.Event.GroupOp.add);
         notifyListeners(event);
      }
      return added;
   }

   @Override
   public boolean removeLinkedVcGroup(LinkedVcGroup group) {
      if (group == null) {
         throw new IllegalArgumentException("The group should not be null");
      }

      // Removing a group that is not registered returns false and sends no event.
      boolean removed = _linkedVcGroups.remove(group);
      if (removed) {
         LinkedVcGroupRegistryListener.Event event =
               new LinkedVcGroupRegistryListener.Event(group, // linkedVcGroup
                     null, // tagId
                     _session,
                     LinkedVcGroupRegistryListener.Event.GroupOp.remove);
         notifyListeners(event);
      }
      return removed;
   }

   @Override
   public boolean addTag(LinkedVcGroup group, String tag) {
      throw new UnsupportedOperationException(
            "Operation addTag() is not supported.");
   }

   @Override
   public boolean removeTag(LinkedVcGroup group, String tag) {
      throw new UnsupportedOperationException(
            "Operation removeTag() is not supported.");
   }

   @Override
   public LinkedVcGroup getLinkedGroupByServiceUuid(String serviceUuid) {
      if (serviceUuid == null) {
         throw new IllegalArgumentException("serviceUuid should not be null");
      }

      // Scans a snapshot and returns the first group with an endpoint whose instanceUuid equals
      // serviceUuid, or null when none matches; the order is the set's hash order, so if two
      // groups share a uuid, which one is returned is not fixed.
      LinkedVcGroup[] linkedVcGroups = getLinkedVcGroups();
      for (LinkedVcGroup linkedVcGroup : linkedVcGroups) {
         ServiceEndpointEx[] serviceEndPoints = linkedVcGroup.getServiceEndPoints();
         for (ServiceDirectory.ServiceEndpoint serviceEndpoint : serviceEndPoints) {
            if (serviceUuid.equals(serviceEndpoint.instanceUuid)) {
               return linkedVcGroup;
            }
         }
      }
      return null;
   }

   @Override
   public void addLinkedVcGroupRegistryListener(LinkedVcGroupRegistryListener listener) {
      // Set semantics mean a listener registered twice is still called once per event, and a null
      // listener is rejected by the ConcurrentHashMap with a NullPointerException.
      _listeners.add(listener);
   }

   @Override
   public void removeLinkedVcGroupRegistryListener(LinkedVcGroupRegistryListener listener) {
      _listeners.remove(listener);
   }

   @Override
   public LinkedVcGroupRegistry.StartupGroupUtils getUtils() {
      return _utils;
   }

   // Private methods
   private void notifyListeners(LinkedVcGroupRegistryListener.Event event) {
      // Listeners run synchronously on the caller's thread after membership has already changed;
      // an exception from one propagates out of the add or remove call and the remaining listeners
      // are not called.
      for (LinkedVcGroupRegistryListener listener : _listeners) {
         listener.onGroupEvent(event);
      }
   }

   /**
    * Non-static inner class, so its add and remove calls go through the enclosing registry's
    * addLinkedVcGroup and removeLinkedVcGroup and their events.
    */
   private class StartupGroupUtilsImpl implements LinkedVcGroupRegistry.StartupGroupUtils {

      private final Set<LinkedVcGroup> _startupLinkedVcGroups;

      StartupGroupUtilsImpl() {
         _startupLinkedVcGroups = Collections.newSetFromMap(new ConcurrentHashMap<LinkedVcGroup, Boolean>());
      }

      @Override
      public boolean addStartupLinkedVcGroup(LinkedVcGroup group) {
         // The group is marked as startup whether or not the registry already held it; the return
         // value reflects only the registry's add.
         _startupLinkedVcGroups.add(group);
         boolean added = addLinkedVcGroup(group);
         return added;
      }

      @Override
      public boolean removeStartupLinkedVcGroup(LinkedVcGroup group) {
         // The startup mark is dropped first; the return value reflects only whether the registry
         // held the group.
         _startupLinkedVcGroups.remove(group);
         boolean removed = removeLinkedVcGroup(group);
         return removed;
      }

      @Override
      public LinkedVcGroup[] getStartupLinkedVcGroups() {
         // Presized so toArray normally fills this array instead of allocating a new one.
         LinkedVcGroup[] result = new LinkedVcGroup[_startupLinkedVcGroups.size()];
         result = _startupLinkedVcGroups.toArray(result);
         return result;
      }
   }
}
