/*
 * Holds one role's id, name, description, privilege ids, version and tenant in final fields that
 * the constructor sets once; the privilege ids are copied, so later changes to the caller's set do
 * not reach the role.
 */
package com.vmware.cis.core;

import java.net.URI;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A role as the authorization engine reads it: a named set of privilege ids.
 */
public class RoleData {
   private final long _id;
   private final String _name;
   private final String _description;
   private final Set<String> _privilegeIds;
   private final long _version;
   private final URI _tenant;

   public RoleData(long id, String name, String description, Set<String> privilegeIds,
         long version, URI tenant) {
      _id = id;
      _name = name;
      _description = description;
      // The LinkedHashSet copy keeps the caller's order and drops duplicates, and the unmodifiable
      // wrapper lets getPrivilegeIds return the field directly; a null set throws
      // NullPointerException here.
      _privilegeIds = Collections.unmodifiableSet(new LinkedHashSet<String>(privilegeIds));
      _version = version;
      _tenant = tenant;
   }

   public long getId() {
      return _id;
   }

   public String getName() {
      return _name;
   }

   public String getDesciption() {
      return _description;
   }

   public Set<String> getPrivilegeIds() {
      return _privilegeIds;
   }

   public long getVersion() {
      return _version;
   }

   public URI getTenant() {
      return _tenant;
   }
}
