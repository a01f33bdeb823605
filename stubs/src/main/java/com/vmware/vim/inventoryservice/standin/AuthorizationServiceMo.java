// Stand-in for the inventory service's AuthorizationService managed object (outside code), over the engine's AclPrivilegeValidator.
package com.vmware.vim.inventoryservice.standin;

import com.vmware.cis.authorization.impl.AclPrivilegeValidator;
import com.vmware.cis.core.Permission;
import com.vmware.cis.core.PrivilegeData;
import com.vmware.cis.core.RoleData;
import com.vmware.cis.core.util.AclConstants;
import com.vmware.cis.core.util.Helper;
import com.vmware.cis.core.util.TransformerHelper;
import com.vmware.vim.binding.dataservice.accesscontrol.AccessControl;
import com.vmware.vim.binding.dataservice.accesscontrol.AclMapping;
import com.vmware.vim.binding.dataservice.accesscontrol.AuthorizationService;
import com.vmware.vim.binding.dataservice.accesscontrol.Principal;
import com.vmware.vim.binding.dataservice.accesscontrol.Privilege;
import com.vmware.vim.binding.dataservice.accesscontrol.Role;
import com.vmware.vim.binding.dataservice.fault.NotFoundFault;
import com.vmware.vim.binding.impl.dataservice.accesscontrol.AclMappingImpl;
import com.vmware.vim.binding.impl.dataservice.accesscontrol.AuthorizationService_Impl;
import com.vmware.vim.binding.impl.dataservice.accesscontrol.PrivilegeImpl;
import com.vmware.vim.binding.impl.dataservice.accesscontrol.RoleImpl;
import com.vmware.vim.vmomi.core.Future;
import com.vmware.vim.vmomi.server.ManagedObjectBase;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Writes go to the {@link AuthzStore}; checks and reads go through the engine's validator. Document
 * URIs are keyed in the store by their encoded form. Faults are set on the call's future.
 */
public class AuthorizationServiceMo extends ManagedObjectBase implements AuthorizationService {
   private final AuthzStore _store;
   private final AclPrivilegeValidator _validator;
   private final AtomicLong _nextRoleId = new AtomicLong(1000);

   /** Registered as "authorizationService", the id the query client asks for. */
   public AuthorizationServiceMo(String serverGuid, AuthzStore store, AclPrivilegeValidator validator) {
      super("authorizationService", serverGuid);
      _store = store;
      _validator = validator;
   }

   private static String id(URI docUri) {
      return Helper.encode(docUri.toString());
   }

   static Set<String> set(String[] values) {
      return values == null ? new HashSet<String>() : new HashSet<String>(Arrays.asList(values));
   }

   private static Role role(RoleData data) {
      Role role = new RoleImpl();
      role.setId(data.getId());
      role.setName(data.getName());
      role.setDescription(data.getDesciption());
      role.setPrivilegeId(data.getPrivilegeIds().toArray(new String[0]));
      role.setVersion(data.getVersion());
      role.setTenant(data.getTenant());
      return role;
   }

   /** The entries, merged over the object's present ones when merge is set (one per principal). */
   private synchronized void writeAcl(String objectId, AccessControl[] acl, boolean merge) {
      Map<List<Object>, Permission> byPrincipal = new LinkedHashMap<List<Object>, Permission>();
      if (merge) {
         for (Permission p : _store.getPermissionsOf(objectId)) {
            byPrincipal.put(Arrays.<Object>asList(p.getPrincipal().getName(), p.getPrincipal().isGroup()), p);
         }
      }
      for (AccessControl ac : acl) {
         byPrincipal.put(Arrays.<Object>asList(ac.getPrincipal().getName(), ac.getPrincipal().isGroup()),
               TransformerHelper.getPermission(objectId, ac));
      }
      _store.setPermissions(objectId, byPrincipal.values());
   }

   private synchronized void removeAcl(String objectId, Principal[] principals) {
      List<Permission> kept = new ArrayList<Permission>();
      for (Permission p : _store.getPermissionsOf(objectId)) {
         boolean removed = false;
         for (Principal r : principals) {
            removed |= r.getName().equals(p.getPrincipal().getName()) && r.isGroup() == p.getPrincipal().isGroup();
         }
         if (!removed) {
            kept.add(p);
         }
      }
      _store.setPermissions(objectId, kept);
   }

   private static AclMapping[] mappings(Map<URI, Collection<AccessControl>> permissions) {
      List<AclMapping> result = new ArrayList<AclMapping>();
      for (Map.Entry<URI, Collection<AccessControl>> e : permissions.entrySet()) {
         result.add(new AclMappingImpl(e.getKey(), e.getValue().toArray(new AccessControl[0])));
      }
      return result.toArray(new AclMapping[0]);
   }

   private RoleData existingRole(long roleId) {
      RoleData role = _store.getRole(roleId);
      if (role == null) {
         NotFoundFault fault = new NotFoundFault();
         fault.setMessage("No role " + roleId);
         throw fault;
      }
      return role;
   }

   @Override
   public void addAccessControlList(URI docUri, AccessControl[] acl, Future<Void> result) {
      writeAcl(id(docUri), acl, true);
      result.set();
   }

   @Override
   public void addGlobalAccessControlList(AccessControl[] acl, Future<Void> result) {
      writeAcl(AclConstants.GLOBAL_PERMISSIONS_DOC_ENCODED, acl, true);
      result.set();
   }

   @Override
   public void resetAccess(URI docUri, AccessControl[] acl, Future<Void> result) {
      writeAcl(id(docUri), acl, false);
      result.set();
   }

   @Override
   public void removeAccess(URI docUri, Principal[] principals, Future<Void> result) {
      removeAcl(id(docUri), principals);
      result.set();
   }

   @Override
   public void removeGlobalAccess(Principal[] principals, Future<Void> result) {
      removeAcl(AclConstants.GLOBAL_PERMISSIONS_DOC_ENCODED, principals);
      result.set();
   }

   @Override
   public void getPermissions(URI docUri, Future<AclMapping[]> result) {
      result.set(mappings(_validator.getPermissions(id(docUri))));
   }

   @Override
   public void getAllPermissions(Future<AclMapping[]> result) {
      result.set(mappings(_validator.getAllPermissions()));
   }

   @Override
   public void getGlobalAccessControlList(Future<AccessControl[]> result) {
      List<AccessControl> acl = new ArrayList<AccessControl>();
      for (Permission p : _store.getPermissionsOf(AclConstants.GLOBAL_PERMISSIONS_DOC_ENCODED)) {
         acl.add(TransformerHelper.getAccessControl(p));
      }
      result.set(acl.toArray(new AccessControl[0]));
   }

   @Override
   public void addOrUpdatePrivilege(String id, String description, String group, boolean isOnParent,
         Future<Privilege> result) {
      _store.putPrivilege(new PrivilegeData(id, description, group, isOnParent, 0));
      result.set(new PrivilegeImpl(id, description, group, 0, isOnParent));
   }

   @Override
   public void deletePrivilege(String id, Future<Boolean> result) {
      result.set(_store.removePrivilege(id));
   }

   @Override
   public void getPrivileges(Future<Privilege[]> result) {
      result.set(_validator.getPrivileges().toArray(new Privilege[0]));
   }

   @Override
   public void addRole(String name, String description, String[] privilegeIds, Future<Role> result) {
      addTenantRole(null, name, description, privilegeIds, result);
   }

   @Override
   public void addTenantRole(URI tenant, String name, String description, String[] privilegeIds,
         Future<Role> result) {
      RoleData role = new RoleData(_nextRoleId.getAndIncrement(), name, description,
            set(privilegeIds), 0, tenant);
      _store.putRole(role);
      result.set(role(role));
   }

   @Override
   public void updateRole(Role role, Future<Role> result) {
      RoleData old = existingRole(role.getId());
      RoleData updated = new RoleData(role.getId(), role.getName(), role.getDescription(),
            set(role.getPrivilegeId()), old.getVersion() + 1, old.getTenant());
      _store.putRole(updated);
      result.set(role(updated));
   }

   @Override
   public void updateTenantRole(URI tenant, Role role, Future<Role> result) {
      updateRole(role, result);
   }

   /** The merged role holds the privileges of both; permissions naming from name to instead. */
   @Override
   public synchronized void mergeRoles(long to, long from, Future<Role> result) {
      RoleData toRole = existingRole(to);
      RoleData fromRole = existingRole(from);
      Set<String> privileges = new LinkedHashSet<String>(toRole.getPrivilegeIds());
      privileges.addAll(fromRole.getPrivilegeIds());
      RoleData merged = new RoleData(to, toRole.getName(), toRole.getDesciption(), privileges,
            toRole.getVersion() + 1, toRole.getTenant());
      _store.putRole(merged);
      replaceRole(from, to);
      _store.removeRole(from);
      result.set(role(merged));
   }

   /** Replaces the role in every permission (drops it when to is null). */
   private void replaceRole(long from, Long to) {
      for (Map.Entry<String, Collection<Permission>> e : _store.getAllPermissions().entrySet()) {
         List<Permission> changed = new ArrayList<Permission>();
         boolean found = false;
         for (Permission p : e.getValue()) {
            Set<Long> roles = new LinkedHashSet<Long>(p.getRoleIds());
            if (roles.remove(from)) {
               found = true;
               if (to != null) {
                  roles.add(to);
               }
            }
            if (!roles.isEmpty()) {
               changed.add(new Permission(p.getObjectId(), p.getPrincipal(), roles, p.getPropagate(), p.getVersion()));
            }
         }
         if (found) {
            _store.setPermissions(e.getKey(), changed);
         }
      }
   }

   /** A role still named by a permission is deleted only when forced (its entries go with it). */
   @Override
   public synchronized void deleteRoleWithForceOption(long roleId, boolean force, Future<Boolean> result) {
      existingRole(roleId);
      boolean used = false;
      for (Collection<Permission> permissions : _store.getAllPermissions().values()) {
         for (Permission p : permissions) {
            used |= p.getRoleIds().contains(roleId);
         }
      }
      if (used && !force) {
         result.set(false);
         return;
      }
      replaceRole(roleId, null);
      result.set(_store.removeRole(roleId));
   }

   @Override
   public void deleteTenantRole(URI tenant, long roleId, Future<Boolean> result) {
      deleteRoleWithForceOption(roleId, true, result);
   }

   @Override
   public void getRoles(Future<Role[]> result) {
      result.set(_validator.getRoles().toArray(new Role[0]));
   }

   @Override
   public void getTenantRoles(URI tenant, Future<Role[]> result) {
      List<Role> roles = new ArrayList<Role>();
      for (Role role : _validator.getRoles()) {
         if (tenant.equals(role.getTenant())) {
            roles.add(role);
         }
      }
      result.set(roles.toArray(new Role[0]));
   }

   @Override
   public void hasPrivileges(URI docUri, String userName, String[] groups, String[] privileges,
         Future<Boolean> result) {
      result.set(_validator.isAllowed(id(docUri), userName, set(groups), Arrays.asList(privileges)));
   }

   @Override
   public void hasPrivilegesBatch(PrivilegeCheckRequest[] requests, String userName, String[] groups,
         Future<PrivilegeCheckResult[]> result) {
      PrivilegeCheckResult[] results = new PrivilegeCheckResult[requests.length];
      for (int i = 0; i < requests.length; i++) {
         results[i] = new AuthorizationService_Impl.PrivilegeCheckResultImpl();
         results[i].setDocUri(requests[i].getDocUri());
         results[i].setDocResult(_validator.isAllowed(id(requests[i].getDocUri()), userName,
               set(groups), Arrays.asList(requests[i].getPrivileges())));
      }
      result.set(results);
   }

   @Override
   public void getUserPrivileges(URI docUri, String userName, String[] groups, Future<String[]> result) {
      result.set(_validator.getUserPrivileges(id(docUri), userName, set(groups)).toArray(new String[0]));
   }
}
