package com.vmware.cis.authorization.impl;

import com.vmware.cis.core.Permission;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * This class holds the privileges granted on an entry and the privileges
 * that propagate from it
 * 
 */
class UserDataEntry {
   /**
    * Privileges granted on this entry.
    */
   private Set<String> _entryAccess;
   /**
    * The privileges this entry hands down. Only privileges from propagating permissions are added
    * here.
    */
   private Set<String> _propAccess;
   private boolean _propagate;

   /**
    * _propagate comes from the inherited flag, not from the permission. privSet is copied.
    */
   public UserDataEntry(Permission permission, Set<String> privSet, boolean inheritedPropagate) {

      _entryAccess = new HashSet<String>(privSet);
      // for the inherited ACE the propagate flag is whatever is passed to ctor
      _propagate = inheritedPropagate;

      // for the local ACE the propagrate flag is the same as the actual local ACE
      if (permission.getPropagate()) {
         _propAccess = new HashSet<String>(_entryAccess);
      } else {
         // a non-propagating permission contributes nothing to the propagated access
         _propAccess = new HashSet<String>();
      }
   }

   public void setPropagate(boolean propagate) { _propagate = propagate;}

   public boolean isPropagating() { return _propagate;}

   /**
    * All three values come from the caller, and both sets are copied.
    */
   public UserDataEntry(Set<String> entryAccess, Set<String> propAccess, boolean propagate) {
      _entryAccess = new HashSet<String>(entryAccess);
      _propAccess = new HashSet<String>(propAccess);
      // this is meant to be cumulative propagate flag
      _propagate = propagate;
   }


   /**
    * Read-only views of the live set, so later or() calls show through.
    */
   public Set<String> getEntryAccess() {
      return Collections.unmodifiableSet(_entryAccess);
   }

   public Set<String> getPropAccess() {
      return Collections.unmodifiableSet(_propAccess);
   }

   /**
    * Replaces only the entry access. The propagated access is left unchanged.
    */
   public void setEntryAccess(Set<String> privSet) {
      _entryAccess = new HashSet<String>(privSet);
   }

   /**
    * Entry access always grows. Propagated access grows only for a propagating permission.
    * Example: entry {B}, prop {B}, then or(non-propagating, {A}) gives entry {A,B}, prop {B}.
    */
   public void or(Permission permission, Set<String> privSet) {
      _entryAccess.addAll(privSet);
      if (permission.getPropagate()) {
         _propAccess.addAll(privSet);
      }
   }

   @Override
   public String toString() {
      return "UserDataEntry [_entryAccess=" + _entryAccess + ", _propAccess=" + _propAccess + ", _propagate=" + _propagate + "]";
   }
}
