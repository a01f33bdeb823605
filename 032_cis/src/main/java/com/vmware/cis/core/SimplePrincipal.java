/*
 * A principal known by its name and group flag, with a fixed list of groups copied when it is
 * built. matches compares against another principal either directly or through those groups by
 * name. equals and hashCode use only the name and flag, so two principals that differ only in
 * their groups are equal. refresh and close have nothing to do.
 */
package com.vmware.cis.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A principal known by name and kind, with the groups given at construction.
 */
public class SimplePrincipal implements Principal {
   private final String _name;
   private final boolean _isGroup;
   private final List<Principal> _groups;

   public SimplePrincipal(String name, boolean isGroup) {
      this(name, isGroup, Collections.<Principal>emptyList());
   }

   public SimplePrincipal(String name, boolean isGroup, Collection<? extends Principal> groups) {
      _name = name;
      _isGroup = isGroup;
      _groups = Collections.unmodifiableList(new ArrayList<Principal>(groups));
   }

   @Override
   public String getName() {
      return _name;
   }

   @Override
   public boolean isGroup() {
      return _isGroup;
   }

   /** The groups the principal belongs to. */
   public List<Principal> getGroups() {
      return _groups;
   }

   @Override
   public boolean matches(Principal principal) {
      // A direct match needs the same kind and the same name: user "a" matches user "a" but not
      // group "a".
      if (principal.isGroup() == _isGroup && principal.getName().equals(_name)) {
         return true;
      }
      // Only a group can match through membership, and each held group is compared by name alone,
      // not by its own group flag.
      if (principal.isGroup()) {
         for (Principal group : _groups) {
            if (group.getName().equals(principal.getName())) {
               return true;
            }
         }
      }
      return false;
   }

   @Override
   public boolean refresh() {
      // Nothing is loaded, so refresh always reports success.
      return true;
   }

   @Override
   public void close() {
   }

   @Override
   public boolean equals(Object o) {
      if (!(o instanceof SimplePrincipal)) {
         return false;
      }
      SimplePrincipal other = (SimplePrincipal) o;
      return _isGroup == other._isGroup && _name.equals(other._name);
   }

   @Override
   public int hashCode() {
      return _name.hashCode() * 31 + (_isGroup ? 1 : 0);
   }
}
