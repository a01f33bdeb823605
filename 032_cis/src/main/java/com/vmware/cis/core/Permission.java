/*
 * Holds one immutable permission entry whose object id, principal, role ids, propagation flag and
 * version are fixed at construction. The role ids are copied into an insertion-ordered set and
 * wrapped read-only, so later changes to the caller's set do not reach it, and the set that
 * getRoleIds returns cannot be modified.
 */
package com.vmware.cis.core;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A permission on an object: the roles a principal holds there and whether they propagate to the
 * object's descendants.
 */
public class Permission {
   private final String _objectId;
   private final Principal _principal;
   private final Set<Long> _roleIds;
   private final boolean _propagate;
   private final long _version;

   public Permission(String objectId, Principal principal, Set<Long> roleIds, boolean propagate,
         long version) {
      _objectId = objectId;
      _principal = principal;
      // A null roleIds fails here with NullPointerException; duplicate ids collapse into one
      // entry.
      _roleIds = Collections.unmodifiableSet(new LinkedHashSet<Long>(roleIds));
      _propagate = propagate;
      _version = version;
   }

   public String getObjectId() {
      return _objectId;
   }

   public Principal getPrincipal() {
      return _principal;
   }

   public Set<Long> getRoleIds() {
      return _roleIds;
   }

   public boolean getPropagate() {
      return _propagate;
   }

   public long getVersion() {
      return _version;
   }

   @Override
   public String toString() {
      // The version is left out of the text.
      return "Permission [" + _objectId + ", " + _principal + ", roles " + _roleIds
            + ", propagate " + _propagate + "]";
   }
}
