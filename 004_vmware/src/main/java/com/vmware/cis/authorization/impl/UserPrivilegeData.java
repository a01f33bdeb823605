/*
 * Counts, for each principal, how many times it has been added, so a principal stays listed until
 * it has been removed as many times as it was added. The add and remove methods synchronize on the
 * instance. containsUser, getUsers and isEmpty read the map without locking, and getUsers hands
 * out the live key set.
 */
package com.vmware.cis.authorization.impl;

import com.vmware.cis.core.Principal;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class UserPrivilegeData {

   Map<Principal, Integer> _map;

   public UserPrivilegeData() {
      _map = new HashMap<Principal, Integer>();
   }

   synchronized public void incUserCount(Principal user) {
      int count;
      // A new user starts at 1; adding the same user twice more brings it to 3.
      if (!_map.containsKey(user)) {
         count = 1;
      } else {
         count = _map.get(user).intValue() + 1;
      }
      _map.put(user, count);
   }

   synchronized public void incUserCount(Set<Principal> users) {
      // Null or empty sets are ignored.
      if (users == null || users.size() == 0) {
         return;
      }

      for (Principal user : users) {
         // Each nested call re-enters the same lock, so the whole set is counted without other
         // synchronized calls interleaving.
         incUserCount(user);
      }
   }

   public boolean containsUser(Principal user) {
      return _map.containsKey(user);
   }

   synchronized public void decUserCount(Principal user) {
      if (!_map.containsKey(user)) {
         // Nothing to do here
         return;
      }
      int count = _map.get(user).intValue();
      // With a count of 1, the decrement reaches 0 and the entry is removed rather than stored as
      // zero.
      if (--count <= 0) {
         // No reference to it
         _map.remove(user);
      } else {
         _map.put(user, count);
      }
   }

   synchronized public void decUserCount(Set<Principal> users) {
      if (users == null || users.size() == 0) {
         return;
      }

      // Iterates over a copy of the given set rather than the set itself.
      List<Principal> userList = new CopyOnWriteArrayList<Principal>();
      userList.addAll(users);
      Iterator<Principal> iter = userList.iterator();
      Principal user;

      while (iter.hasNext()) {
         user = iter.next();
         decUserCount(user);
      }
   }

   public Set<Principal> getUsers() {
      return _map.keySet();
   }

   public boolean isEmpty() {
      return _map.isEmpty();
   }

   @Override
   public String toString() {
      String ret = new String();
      for (Map.Entry<Principal, Integer> entry : _map.entrySet()){
         ret += "Principal: " + entry.getKey().getName() + ", Count: " + entry.getValue() + "\n";
      }
      return ret;

   }
}
