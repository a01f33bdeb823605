/*
 * Converts between the engine's Permission, RoleData and PrivilegeData and the binding's
 * AccessControl, Role and Privilege. getAccessControl and getPermission each convert one entry, in
 * opposite directions. PERMISSION_TO_ACL_TRANFORMER applies them to whole map entries for
 * ImmutableUtils.transformMap, turning encoded object-id keys into decoded document URIs and back.
 * The role and privilege transformers are TransformFunc instances for ImmutableUtils.
 * MergedRolesPermissionFilter rewrites the role ids of merged roles and leaves keys unchanged.
 */
package com.vmware.cis.core.util;

import com.vmware.cis.core.Permission;
import com.vmware.cis.core.PrivilegeData;
import com.vmware.cis.core.RoleData;
import com.vmware.cis.core.SimplePrincipal;
import com.vmware.vim.binding.dataservice.accesscontrol.AccessControl;
import com.vmware.vim.binding.dataservice.accesscontrol.Privilege;
import com.vmware.vim.binding.dataservice.accesscontrol.Role;
import com.vmware.vim.binding.impl.dataservice.accesscontrol.AccessControlImpl;
import com.vmware.vim.binding.impl.dataservice.accesscontrol.PrincipalImpl;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Conversions between the binding's access control types and the engine's data types.
 */
public final class TransformerHelper {
   private TransformerHelper() {
   }

   /**
    * Role ids are copied into a primitive array in the permission's iteration order, and a null id
    * would throw NullPointerException on unboxing. The principal is rebuilt from its name and
    * group flag only, so its groups are not carried over.
    */
   public static AccessControl getAccessControl(Permission permission) {
      long[] roles = new long[permission.getRoleIds().size()];
      int i = 0;
      for (Long roleId : permission.getRoleIds()) {
         roles[i++] = roleId;
      }
      return new AccessControlImpl(new PrincipalImpl(permission.getPrincipal().getName(),
            permission.getPrincipal().isGroup()), roles, permission.getPropagate(),
            permission.getVersion());
   }

   /**
    * Null roles become an empty set, and the LinkedHashSet keeps the order while collapsing
    * duplicates: roles {-1, 5, -1} give {-1, 5}. The principal becomes a SimplePrincipal with no
    * groups.
    */
   public static Permission getPermission(String objectId, AccessControl acl) {
      Set<Long> roleIds = new LinkedHashSet<Long>();
      if (acl.getRoles() != null) {
         for (long roleId : acl.getRoles()) {
            roleIds.add(roleId);
         }
      }
      return new Permission(objectId, new SimplePrincipal(acl.getPrincipal().getName(),
            acl.getPrincipal().isGroup()), roleIds, acl.isPropagate(), acl.getVersion());
   }

   /**
    * Permissions keyed by encoded object id to access control entries keyed by document URI.
    */
   public static final ImmutableUtils.TransformEntryFunc<String, Collection<Permission>, URI, Collection<AccessControl>>
         PERMISSION_TO_ACL_TRANFORMER =
         new ImmutableUtils.TransformEntryFunc<String, Collection<Permission>, URI, Collection<AccessControl>>() {
            @Override
            @SuppressWarnings("unchecked")
            public Map.Entry<URI, Collection<AccessControl>> to(Object key, Object value) {
               // A null value stays null and does not become an empty list, so a key without
               // permissions still maps to null.
               List<AccessControl> acls = null;
               if (value != null) {
                  acls = new ArrayList<AccessControl>();
                  for (Permission p : (Collection<Permission>) value) {
                     acls.add(getAccessControl(p));
                  }
               }
               // The key is decoded before it is parsed, so "urn%3Aa%3Ab" becomes the URI urn:a:b;
               // URI.create throws IllegalArgumentException if the decoded text is not a valid
               // URI.
               return new ImmutableUtils.ImmutableMapKey<URI, Collection<AccessControl>>(
                     URI.create(Helper.decode(key.toString())), acls);
            }

            @Override
            @SuppressWarnings("unchecked")
            public Map.Entry<String, Collection<Permission>> from(Object key, Object value) {
               // Encoding the key gives the map's key form and undoes the decode in to;
               // transformMap calls from with a null value only to obtain this key.
               String id = Helper.encode(key.toString());
               List<Permission> permissions = null;
               if (value != null) {
                  permissions = new ArrayList<Permission>();
                  for (AccessControl acl : (Collection<AccessControl>) value) {
                     // Each permission takes the encoded id as its object id, whatever the entry
                     // held.
                     permissions.add(getPermission(id, acl));
                  }
               }
               return new ImmutableUtils.ImmutableMapKey<String, Collection<Permission>>(id, permissions);
            }
         };

   public static final ImmutableUtils.TransformFunc<Role, RoleData> ROLE_TO_ROLEDATA_TRANSFORMER =
         new ImmutableUtils.TransformFunc<Role, RoleData>() {
            @Override
            public RoleData apply(Role role) {
               // A null privilege id array becomes an empty set; duplicate ids collapse and the
               // order is kept.
               Set<String> privilegeIds = role.getPrivilegeId() == null
                     ? Collections.<String>emptySet()
                     : new LinkedHashSet<String>(Arrays.asList(role.getPrivilegeId()));
               return new RoleData(role.getId(), role.getName(), role.getDescription(),
                     privilegeIds, role.getVersion(), role.getTenant());
            }
         };

   public static final ImmutableUtils.TransformFunc<Privilege, PrivilegeData> PRIVILEGE_TO_PRIVILEGEDATA_TRANSFORMER =
         new ImmutableUtils.TransformFunc<Privilege, PrivilegeData>() {
            @Override
            public PrivilegeData apply(Privilege privilege) {
               // The binding's group becomes the group id, and the other fields map one to one.
               return new PrivilegeData(privilege.getId(), privilege.getDescription(),
                     privilege.getGroup(), privilege.getIsOnParent(), privilege.getVersion());
            }
         };

   /**
    * Tells which role a role was merged into.
    */
   public interface RoleMergedWithFunction {
      /**
       * @return the id of the role the given role was merged into, null if it was not merged
       */
      Long getMergedWith(long roleId);
   }

   /**
    * Replaces, in permissions, the ids of merged roles by the ids of the roles they were merged
    * into. Keys pass unchanged.
    */
   public static class MergedRolesPermissionFilter
         implements ImmutableUtils.TransformEntryFunc<Object, Collection<Permission>, Object, Collection<Permission>> {
      private final RoleMergedWithFunction _mergedWith;

      public MergedRolesPermissionFilter(RoleMergedWithFunction mergedWith) {
         _mergedWith = mergedWith;
      }

      @Override
      @SuppressWarnings("unchecked")
      public Map.Entry<Object, Collection<Permission>> to(Object key, Object value) {
         // A null value passes through unchanged, so a missing entry stays missing after
         // filtering.
         if (value == null) {
            return new ImmutableUtils.ImmutableMapKey<Object, Collection<Permission>>(key, null);
         }
         List<Permission> result = new ArrayList<Permission>();
         for (Permission p : (Collection<Permission>) value) {
            // Null permissions are kept in place, so the result has the same size and positions as
            // the input.
            if (p == null) {
               result.add(null);
               continue;
            }
            Set<Long> roleIds = new LinkedHashSet<Long>();
            for (Long roleId : p.getRoleIds()) {
               // Only one step is followed: if role 7 was merged into 3 and role 3 into 1, then 7
               // becomes 3, not 1. Ids that map to the same role collapse, so {7, 3} with 7 merged
               // into 3 gives {3}.
               Long mergedWith = _mergedWith.getMergedWith(roleId);
               roleIds.add(mergedWith != null ? mergedWith : roleId);
            }
            result.add(new Permission(p.getObjectId(), p.getPrincipal(), roleIds,
                  p.getPropagate(), p.getVersion()));
         }
         return new ImmutableUtils.ImmutableMapKey<Object, Collection<Permission>>(key, result);
      }

      @Override
      @SuppressWarnings("unchecked")
      public Map.Entry<Object, Collection<Permission>> from(Object key, Object value) {
         // The key and value are returned as given, so lookups through transformMap use the
         // caller's key unchanged.
         return new ImmutableUtils.ImmutableMapKey<Object, Collection<Permission>>(key,
               (Collection<Permission>) value);
      }
   }
}
