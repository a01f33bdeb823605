/*
 * Client for a remote authorization service that manages access control lists keyed by document
 * URI, plus roles and privileges. Every write goes through updateOperation: validate arguments,
 * take the lock for its category, call the server and wait on a future, then apply the server's
 * result to a local ClientSideCache when caching is enabled. Every read goes through
 * readOperation, which answers from the cache through an AclPrivilegeValidator when caching is
 * enabled and otherwise calls the server and waits. With caching on, init() must finish before any
 * read, write or sync; after shutDown() those calls throw IllegalStateException.
 */
package com.vmware.cis.authorization.client.impl;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.vmware.cis.authorization.client.AuthorizationServiceClient;
import com.vmware.cis.authorization.client.ClientCacheListener;
import com.vmware.cis.authorization.client.DocHierarchyPlugin;
import com.vmware.cis.authorization.client.exception.AuthorizationClientException;
import com.vmware.cis.authorization.impl.AclPrivilegeValidator;
import com.vmware.cis.authorization.impl.AuthorizationManagerImpl;
import com.vmware.cis.authorization.impl.AuthorizationProvider;
import com.vmware.vim.binding.dataservice.accesscontrol.AccessControl;
import com.vmware.vim.binding.dataservice.accesscontrol.AclMapping;
import com.vmware.vim.binding.dataservice.accesscontrol.AuthorizationService;
import com.vmware.vim.binding.dataservice.accesscontrol.Principal;
import com.vmware.vim.binding.dataservice.accesscontrol.Privilege;
import com.vmware.vim.binding.dataservice.accesscontrol.Role;
import com.vmware.vim.binding.dataservice.accesscontrol.internal.AuthorizationServiceInternal;
import com.vmware.vim.binding.dataservice.fault.NotFoundFault;
import com.vmware.vim.binding.impl.dataservice.accesscontrol.AclMappingImpl;
import com.vmware.vim.binding.impl.dataservice.accesscontrol.AuthorizationService_Impl;
import com.vmware.vim.binding.vmodl.fault.SecurityError;
import com.vmware.vim.query.client.Client;
import com.vmware.cis.core.exception.AuthorizationException;
import com.vmware.cis.core.util.AccessControlList;
import com.vmware.cis.core.util.AclConstants;
import com.vmware.cis.core.util.CollectionsUtil;
import com.vmware.cis.core.util.Helper;
import com.vmware.cis.core.util.ImmutableUtils;
import com.vmware.cis.core.util.SetOnceBoolean;
import com.vmware.vim.vmomi.core.Future;
import com.vmware.vim.vmomi.core.impl.BlockingFuture;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * With caching enabled the expected order is construct, optionally
 * registerClientCacheNotification, init(), then operations, and finally shutDown(); with caching
 * disabled init() only flips the initialized flag and every call goes straight to the server.
 */
public class AuthorizationServiceClientimpl implements
      AuthorizationServiceClient {

   private static final Log _log = LogFactory
         .getLog(AuthorizationServiceClientimpl.class);

   /**
    * Remote service stub used by every callApi; each call hands it a BlockingFuture and waits on
    * get(), so every operation here is synchronous for its caller.
    */
   private final AuthorizationService _authz;

   /**
    * Used only in init(), where it is handed to the ClientSideCache.
    */
   private final AuthorizationServiceInternal _authzInternal;

   /**
    * Flipped at the end of init() after every cache step has succeeded; isInValidState and
    * registerClientCacheNotification read it.
    */
   private final SetOnceBoolean _initialized = new SetOnceBoolean();

   /**
    * Flipped by shutDown(); once set, isInValidState rejects every later read, write and sync
    * while caching is enabled.
    */
   private final SetOnceBoolean _shutdown = new SetOnceBoolean();

   /**
    * Decides three things: whether init() builds the cache, whether reads use the cache or the
    * server, and whether writes update the cache after the server call.
    */
   private final boolean _enableCaching;

   /**
    * Kept so that init() can build the cache from the same client that supplied the service stubs.
    */
   private final Client _client;

   /**
    * Both are written only by init() and read by every operation, so they are
    * volatile to make the writes visible to other threads.
    */
   private volatile AclPrivilegeValidator _aclPrivilegeValidator;

   /**
    * Stays null when caching is disabled; every use inside updateCache, getResultFromCache or a
    * caching-only precondition is reached only when caching is enabled.
    */
   private volatile ClientSideCache _cache;

   // Lock acquired during update APIs which modify the permissions
   private final Lock _permissionsCacheLock = new ReentrantLock();

   // Lock acquired during update APIs which modify the roles
   private final Lock _rolesCacheLock = new ReentrantLock();

   // Lock acquired during update APIs which modify the privileges
   private final Lock _privilegesCacheLock = new ReentrantLock();

   /**
    * Immutable copy of the constructor argument, passed to the cache in init(); an empty input is
    * replaced by the shared empty set.
    */
   private final Set<String> _products;

   /**
    * Same treatment as _products, and likewise handed to the cache in init().
    */
   private final Set<String> _providers;

   /**
    * Prefix, including its trailing backslash, that trimLocalOSDomainName compares
    * case-insensitively and strips from user and group names before cache checks;
    * setLocalOSDomainName replaces it.
    */
   private String _localOSDomainName = "LOCALOS\\"; // by default

   /**
    * Held so that init() can pass it to the cache; a listener registered after init() goes to the
    * cache at once instead.
    */
   private ClientCacheListener _clientCacheListener = null;

   /**
    * Delegates with empty product and provider sets, so the cache receives no products or
    * providers.
    */
   public AuthorizationServiceClientimpl(Client client, boolean enableCaching) {
      this(client, enableCaching, Collections.<String> emptySet(), Collections
            .<String> emptySet());
   }

   /**
    * Only validates and copies arguments and fetches the service stubs; the cache is built later
    * by init().
    */
   public AuthorizationServiceClientimpl(
         Client client,
         boolean enableCaching,
         Set<String> products,
         Set<String> providers) {

      // Guava's checkNotNull throws NullPointerException here, unlike the IllegalArgumentException
      // thrown by this class's own precondition helpers.
      Preconditions.checkNotNull(products);
      Preconditions.checkNotNull(providers);

      CollectionsUtil.checkForContentsNotNull(products);
      CollectionsUtil.checkForContentsNotNull(providers);

      // Both stubs are fetched once and reused for the lifetime of the object.
      _authz = client.getAuthorizationService();
      _authzInternal = client.getAuthorizationServiceInternal();
      _enableCaching = enableCaching;
      _client = client;

      // Copying into a new set means later changes to the caller's set do not affect what the
      // cache receives in init().
      if (products.isEmpty()) {
         _products = Collections.<String> emptySet();
      } else {
         _products = Collections.unmodifiableSet(new HashSet<String>(
               products));
      }

      if (providers.isEmpty()) {
         _providers = Collections.<String> emptySet();
      } else {
         _providers = Collections.unmodifiableSet(new HashSet<String>(
               providers));
      }

   }

   /**
    * Runs under the permissions lock; the cache gains the entries only after the server accepts
    * them, so a failed call leaves the cache unchanged.
    */
   @Override
   public void addAccessControlList(final URI docUri,
         final Collection<AccessControl> permissions)
         throws NotFoundFault, AuthorizationClientException {

      updateOperation(new UpdateOperation<Boolean>("addAccessControlList") {

         @Override
         void preConditionChecks() {
            // Passing two arguments selects the varargs overload, which checks each of them for
            // null; the null check on docUri must come before docUri.toString() on the next line.
            preConditionNullCheck(
                  "DocUri and permissions should not be null.", docUri,
                  permissions);
            preConditionNullOrEmptyString("DocUri should not be empty.",
                  docUri.toString());
            // A lone Collection argument selects the Collection overload, which checks every
            // element for null; an empty collection passes.
            preConditionNullCheck(
                  "Permissions collection should not contain null values. It could be empty.",
                  permissions);
         }

         @Override
         Boolean callApi() throws InterruptedException, ExecutionException {
            // get() blocks until the server answers; a server-side failure surfaces as
            // ExecutionException, which updateOperation unwraps.
            Future<Void> future = new BlockingFuture<Void>();
            _authz.addAccessControlList(docUri,
                  permissions.toArray(new AccessControl[0]), future);
            future.get();
            // The constant true lets updateCache apply the change; a failed call throws before
            // this point, so updateCache never runs for it.
            return true;
         }

         @Override
         void updateCache(Boolean update) {
            if (update) {
               _cache.addAccessControlList(docUri, permissions);
            }
         }

      }, _permissionsCacheLock);
   }

   /**
    * A NotFoundFault from the update is rethrown as IllegalStateException, so this method declares
    * only AuthorizationClientException.
    */
   @Override
   public void addGlobalAccessControlList(
         final Collection<AccessControl> permissions)
         throws AuthorizationClientException {
      try {
         updateOperation(new UpdateOperation<Boolean>(
               "addGlobalAccessControlList") {

            @Override
            void preConditionChecks() {
               preConditionNullCheck(
                     "Permissions collection cannot be null and can not contain null values. It could be empty.",
                     permissions);
            }

            @Override
            Boolean callApi() throws InterruptedException, ExecutionException {
               Future<Void> future = new BlockingFuture<Void>();

               _authz.addGlobalAccessControlList(
                     permissions.toArray(new AccessControl[0]), future);
               future.get();
               return true;
            }

            @Override
            void updateCache(Boolean update) {
               if (update) {
                  // Stored under the global-permissions URI; getGlobalAccessControlList reads the
                  // same entry through that URI's string form.
                  _cache.addAccessControlList(AclConstants.GLOBAL_PERMISSIONS,
                        permissions);
               }

            }
         }, _permissionsCacheLock);
      } catch (NotFoundFault e) {
         throw new IllegalStateException(e);
      }

   }

   /**
    * The Privilege the server returns, not the arguments, is what goes into the cache.
    */
   @Override
   public Privilege addOrUpdatePrivilege(final String privilegeId,
         final String group, final String description,
         final boolean isOnParent)
         throws AuthorizationClientException {
      try {
         return updateOperation(new UpdateOperation<Privilege>(
               "addOrUpdatePrivilege") {

            @Override
            void preConditionChecks() {
               // The description may be empty but not null, whereas privilegeId and group must
               // stay non-empty after trimming.
               preConditionNullCheck("Null description is not allowed",
                     description);
               preConditionNullOrEmptyString(
                     "PrivilegeId and group can not be null/empty.",
                     privilegeId,
                     group);
            }

            @Override
            Privilege callApi() throws InterruptedException, ExecutionException {
               Future<Privilege> future = new BlockingFuture<Privilege>();
               // The server call takes the description before the group, which is a different
               // order from this method's parameters.
               _authz.addOrUpdatePrivilege(privilegeId, description, group,
                     isOnParent, future);
               return future.get();
            }

            @Override
            void updateCache(Privilege update) {
               _cache.updatePrivilege(update);
            }

         }, _privilegesCacheLock);
      } catch (NotFoundFault e) {
         throw new IllegalStateException(e);
      }
   }

   /**
    * The role the server returns replaces the cached copy, so server-assigned fields are what
    * readers see afterwards.
    */
   @Override
   public Role updateRole(final Role role) throws NotFoundFault,
         AuthorizationClientException {
      return updateOperation(new UpdateOperation<Role>("updateRole") {

         @Override
         void preConditionChecks() {
            preConditionNullCheck("Role cannot be null", role);
         }

         @Override
         Role callApi() throws InterruptedException, ExecutionException {
            Future<Role> future = new BlockingFuture<Role>();
            _authz.updateRole(role, future);
            return future.get();
         }

         @Override
         void updateCache(Role update) {
            _cache.updateRole(update);
         }

      }, _rolesCacheLock);

   }

   /**
    * Same flow as updateRole, scoped to a tenant; the cache update does not use the tenant
    * argument.
    */
   @Override
   public Role updateTenantRole(final URI tenant, final Role role)
         throws NotFoundFault, AuthorizationClientException {
      return updateOperation(new UpdateOperation<Role>(
            "updateTenantRole") {

         @Override
         void preConditionChecks() {
            preConditionNullCheck("Tenant URI and role cannot be null",
                  tenant, role);
         }

         @Override
         Role callApi() throws InterruptedException, ExecutionException {
            Future<Role> future = new BlockingFuture<Role>();
            _authz.updateTenantRole(tenant, role, future);
            return future.get();
         }

         @Override
         void updateCache(Role update) {
            _cache.updateRole(update);
         }

      }, _rolesCacheLock);
   }

   /**
    * Runs under the roles lock; the new role, including the id the server assigns it, is added to
    * the cache from the server's reply.
    */
   @Override
   public Role addRole(final String name, final String description,
         final Collection<String> privilegeIds)
         throws AuthorizationClientException {
      try {
         return updateOperation(new UpdateOperation<Role>("addRole") {

            @Override
            void preConditionChecks() {
               preConditionNullOrEmptyString(
                     "Role name cannot be null or empty", name);
               preConditionNullCheck("Null description not allowed",
                     description);
               // A Collection of strings selects the Collection overload: each id must be non-null
               // and non-blank, while an empty collection is allowed.
               preConditionNullOrEmptyString(
                     "PrivilegeIds collection cannot be null or contain null values. It can be empty.",
                     privilegeIds);
            }

            @Override
            Role callApi() throws InterruptedException, ExecutionException {
               Future<Role> future = new BlockingFuture<Role>();
               _authz.addRole(name, description,
                     privilegeIds.toArray(new String[0]), future);
               return future.get();
            }

            @Override
            void updateCache(Role update) {
               _cache.updateRole(update);

            }

         }, _rolesCacheLock);
      } catch (NotFoundFault e) {
         throw new IllegalStateException(e);
      }
   }

   /**
    * Merges role from into role to on the server, then refreshes the cached target and records the
    * merge.
    */
   @Override
   public Role mergeRoles(final long to, final long from)
         throws AuthorizationClientException, NotFoundFault {

      return updateOperation(new UpdateOperation<Role>("mergeRoles") {

         @Override
         void preConditionChecks() throws NotFoundFault {

            // Without caching there is no local role table, so the existence of both roles is left
            // for the server to decide.
            if (!_enableCaching) { return; }

            // Runs before the roles lock is taken, so a missing role is reported as NotFoundFault
            // without any server call.
            Role role = _cache.getRoles().get(to);

            if (role == null) { throw new NotFoundFault(); }

            role = _cache.getRoles().get(from);

            if (role == null) { throw new NotFoundFault(); }
         }

         @Override
         Role callApi() throws InterruptedException, ExecutionException {
            Future<Role> future = new BlockingFuture<Role>();
            _authz.mergeRoles(to, from, future);
            return future.get();
         }

         @Override
         void updateCache(Role update) {
            // The merged role is stored first and markMerged(to, from) follows, so the cache holds
            // the updated target when the merge is recorded.
            _cache.updateRole(update);
            _cache.markMerged(to, from);
         }

      }, _rolesCacheLock);
   }

   /**
    * A NotFoundFault is turned into IllegalStateException, as in addRole.
    */
   @Override
   public Role addTenantRole(final URI tenant, final String name,
         final String description, final Collection<String> privilegeIds)
         throws AuthorizationClientException {
      try {
         return updateOperation(new UpdateOperation<Role>(
               "addTenantRole") {

            @Override
            void preConditionChecks() {
               // Checking tenant and description for null first keeps tenant.toString() on the
               // next call from throwing NullPointerException.
               preConditionNullCheck(
                     "Null Tenant and description not allowed",
                     description,
                     tenant);
               preConditionNullOrEmptyString(
                     "Tenamt and role cannot be null/empty", tenant.toString(),
                     name);
               preConditionNullOrEmptyString(
                     "PrivilegeIds collection cannot be null or contain null values. It can be empty.",
                     privilegeIds);
            }

            @Override
            Role callApi() throws InterruptedException, ExecutionException {
               Future<Role> future = new BlockingFuture<Role>();
               _authz.addTenantRole(tenant, name, description,
                     privilegeIds.toArray(new String[0]),
                     future);
               return future.get();
            }

            @Override
            void updateCache(Role update) {
               _cache.updateRole(update);
            }

         }, _rolesCacheLock);
      } catch (NotFoundFault e) {
         throw new IllegalStateException(e);
      }
   }

   /**
    * The cached privilege is removed whatever Boolean the server returns; only an exception from
    * the call leaves the cache unchanged.
    */
   @Override
   public boolean deletePrivilege(final String privilegeId)
         throws AuthorizationClientException {
      try {
         return updateOperation(new UpdateOperation<Boolean>(
               "deletePrivilege") {

            @Override
            void preConditionChecks() {
               preConditionNullOrEmptyString("PrivilegeId cannot be null",
                     privilegeId);
            }

            @Override
            Boolean callApi() throws InterruptedException, ExecutionException {
               Future<Boolean> future = new BlockingFuture<Boolean>();
               _authz.deletePrivilege(privilegeId, future);
               return future.get();
            }

            @Override
            void updateCache(Boolean update) {
               _cache.deletePrivilege(privilegeId);
            }
         }, _privilegesCacheLock);
      } catch (NotFoundFault e) {
         throw new IllegalStateException(e);
      }
   }

   /**
    * Has no argument checks; the server decides whether the role can be deleted, and the cache is
    * pruned afterwards.
    */
   @Override
   public boolean deleteRole(final long roleId, final boolean forceDelete)
         throws AuthorizationClientException {
      try {
         return updateOperation(new UpdateOperation<Boolean>("deleteRole") {

            @Override
            void preConditionChecks() {
            }

            @Override
            Boolean callApi() throws InterruptedException, ExecutionException {
               Future<Boolean> future = new BlockingFuture<Boolean>();
               _authz.deleteRoleWithForceOption(roleId, forceDelete, future);
               return future.get();
            }

            @Override
            void updateCache(Boolean update) {
               // With forceDelete the cached role is removed at once; otherwise it is removed only
               // if no cached access control entry still names it.
               if (forceDelete) {
                  _cache.deleteRole(roleId);
               } else {
                  // Reads all cached permissions through the validator, one map entry per document
                  // URI.
                  Collection<Map.Entry<URI, Collection<AccessControl>>> entrySet
                        = _aclPrivilegeValidator
                              .getAllPermissions().entrySet();
                  // Each map entry becomes an AclMapping so that its access control array can be
                  // scanned below.
                  Collection<AclMapping> acls = ImmutableUtils
                        .tranformCollection(entrySet,
                              new ImmutableUtils.TransformFunc<Map.Entry<URI, Collection<AccessControl>>, AclMapping>() {

                           @Override
                           public AclMapping apply(
                                 Map.Entry<URI, Collection<AccessControl>> from) {

                              AclMapping result = new AclMappingImpl();
                              result.setDocument(from.getKey());
                              result.setAccessControlList(from.getValue()
                                    .toArray(new AccessControl[0]));
                              return result;
                           }
                        });

                  // Collects every role id referenced by any entry on any document; for example,
                  // entries naming roles 1 and 5 give {1, 5}.
                  Set<Long> roleSet = new HashSet<Long>();
                  for (AclMapping aclMapping : acls) {
                     AccessControl[] acl = aclMapping.getAccessControlList();
                     for (int i = 0; i < acl.length; i++) {
                        long[] roles = acl[i].getRoles();

                        for (int j = 0; j < roles.length; j++) {
                           roleSet.add(roles[j]);
                        }
                     }
                  }

                  // Continuing that example, deleting role 7 without force removes it from the
                  // cache, while deleting role 5 keeps the cached role because an entry still uses
                  // it.
                  if (!roleSet.contains(new Long(roleId))) {
                     _cache.deleteRole(roleId);
                  }

               }

            }

         }, _rolesCacheLock);
      } catch (NotFoundFault e) {
         throw new IllegalStateException(e);
      }
   }

   /**
    * Follows exactly the same steps as deleteRole, and its log and error messages also carry the
    * operation name deleteRole.
    */
   @Override
   public boolean deleteRoleWithForceOption(final long roleId,
         final boolean forceDelete)
         throws AuthorizationClientException {
      try {
         return updateOperation(new UpdateOperation<Boolean>("deleteRole") {

            @Override
            void preConditionChecks() {
            }

            @Override
            Boolean callApi() throws InterruptedException, ExecutionException {
               Future<Boolean> future = new BlockingFuture<Boolean>();
               _authz.deleteRoleWithForceOption(roleId, forceDelete, future);
               return future.get();
            }

            @Override
            void updateCache(Boolean update) {
               // forceDelete drops the cached role outright; without it the cached role survives
               // while any cached access control entry references it.
               if (forceDelete) {
                  _cache.deleteRole(roleId);
               } else {
                  Collection<Map.Entry<URI, Collection<AccessControl>>> entrySet
                        = _aclPrivilegeValidator
                              .getAllPermissions().entrySet();
                  Collection<AclMapping> acls = ImmutableUtils
                        .tranformCollection(entrySet,
                              new ImmutableUtils.TransformFunc<Map.Entry<URI, Collection<AccessControl>>, AclMapping>() {

                           @Override
                           public AclMapping apply(
                                 Map.Entry<URI, Collection<AccessControl>> from) {

                              AclMapping result = new AclMappingImpl();
                              result.setDocument(from.getKey());
                              result.setAccessControlList(from.getValue()
                                    .toArray(new AccessControl[0]));
                              return result;
                           }
                        });

                  // Gathers every role id that appears in any cached access control entry, across
                  // all documents.
                  Set<Long> roleSet = new HashSet<Long>();
                  for (AclMapping aclMapping : acls) {
                     AccessControl[] acl = aclMapping.getAccessControlList();
                     for (int i = 0; i < acl.length; i++) {
                        long[] roles = acl[i].getRoles();

                        for (int j = 0; j < roles.length; j++) {
                           roleSet.add(roles[j]);
                        }
                     }
                  }

                  // The role id is boxed to Long so that it can be looked up in the set of
                  // referenced ids.
                  if (!roleSet.contains(new Long(roleId))) {
                     _cache.deleteRole(roleId);
                  }

               }

            }

         }, _rolesCacheLock);
      } catch (NotFoundFault e) {
         throw new IllegalStateException(e);
      }
   }

   /**
    * Both tenant and roleId are objects, so both go through the null check.
    */
   @Override
   public boolean deleteTenantRole(final URI tenant, final Long roleId)
         throws AuthorizationClientException {
      try {
         return updateOperation(new UpdateOperation<Boolean>(
               "deleteTenantRole") {

            @Override
            void preConditionChecks() {
               preConditionNullCheck("Tenant and RoleId cannot be null",
                     tenant, roleId);
            }

            @Override
            Boolean callApi() throws InterruptedException, ExecutionException {
               Future<Boolean> future = new BlockingFuture<Boolean>();
               _authz.deleteTenantRole(tenant, roleId, future);
               return future.get();
            }

            @Override
            void updateCache(Boolean update) {
               // The cached role is removed whatever Boolean the server returned.
               _cache.deleteRole(roleId);
            }

         }, _rolesCacheLock);
      } catch (NotFoundFault e) {
         throw new IllegalStateException(e);
      }
   }

   /**
    * Server path: a null array becomes an empty list. Cache path: each document in the validator's
    * permission map becomes one AclMapping.
    */
   @Override
   public Collection<AclMapping> getAllPermissions()
         throws AuthorizationClientException {
      return readOperation(new ReadOperation<Collection<AclMapping>>(
            "getAllPermissions") {

         @Override
         Collection<AclMapping> callApi() throws InterruptedException,
               ExecutionException {
            Future<AclMapping[]> future = new BlockingFuture<AclMapping[]>();
            _authz.getAllPermissions(future);
            AclMapping[] a = future.get();
            if (a == null) {
               return Collections.emptyList();
            } else {
               // Arrays.asList wraps the server's array in a fixed-size list instead of copying
               // it.
               return Arrays.asList(a);
            }
         }

         @Override
         Collection<AclMapping> getResultFromCache() {
            // The cache path never calls the server; the result reflects whatever the cache held
            // at the moment of reading.
            Collection<Map.Entry<URI, Collection<AccessControl>>> entrySet
                  = _aclPrivilegeValidator
                        .getAllPermissions().entrySet();
            return ImmutableUtils
                  .tranformCollection(entrySet,
                        new ImmutableUtils.TransformFunc<Map.Entry<URI, Collection<AccessControl>>, AclMapping>() {

                     @Override
                     public AclMapping apply(Map.Entry<URI, Collection<AccessControl>> from) {
                        AclMapping result = new AclMappingImpl();
                        result.setDocument(from.getKey());
                        result.setAccessControlList(from.getValue().toArray(
                              new AccessControl[0]));

                        return result;
                     }
                  });
         }

      });
   }

   /**
    * Cache path reads the raw permission map keyed by the string form of the global URI, not the
    * validator.
    */
   @Override
   public Collection<AccessControl> getGlobalAccessControlList()
         throws AuthorizationClientException {
      return readOperation(new ReadOperation<Collection<AccessControl>>(
            "getGlobalAccessControlList") {

         @Override
         Collection<AccessControl> callApi() throws InterruptedException,
               ExecutionException {
            Future<AccessControl[]> future = new BlockingFuture<AccessControl[]>();
            _authz.getGlobalAccessControlList(future);
            AccessControl[] a = future.get();
            if (a == null) {
               return Collections.emptyList();
            } else {
               return Arrays.asList(a);
            }
         }

         @Override
         Collection<AccessControl> getResultFromCache() {
            AccessControlList accessControlList = _cache.getAllPermssions()
                  .get(AclConstants.GLOBAL_PERMISSIONS.toString());

            // A missing global entry yields an empty list instead of null; otherwise the cached
            // AccessControlList is returned as the collection itself.
            return accessControlList == null ? Collections
                  .<AccessControl> emptyList() : accessControlList;
         }

      });
   }

   /**
    * Server path returns the server's mappings, and cache path asks the validator for the
    * permissions that apply to docUri.
    */
   @Override
   public Collection<AclMapping> getPermissions(final URI docUri)
         throws AuthorizationClientException {
      return readOperation(new ReadOperation<Collection<AclMapping>>(
            "getPermissions") {

         @Override
         Collection<AclMapping> callApi() throws InterruptedException,
               ExecutionException {
            Future<AclMapping[]> future = new BlockingFuture<AclMapping[]>();
            _authz.getPermissions(docUri, future);
            AclMapping[] a = future.get();
            if (a == null) {
               return Collections.emptyList();
            } else {
               return Arrays.asList(a);
            }
         }

         @Override
         Collection<AclMapping> getResultFromCache()
               throws AuthorizationClientException {
            // The validator returns a LinkedHashMap, so the list built below keeps the validator's
            // order: one AclMapping for each document key.
            LinkedHashMap<URI, Collection<AccessControl>> permission
                  = _aclPrivilegeValidator.getPermissions(docUri
                        .toString());

            List<AclMapping> result = new ArrayList<AclMapping>();

            for (Map.Entry<URI, Collection<AccessControl>> entry : permission
                  .entrySet()) {

               AclMapping aclMapping = new AclMappingImpl();
               aclMapping.setDocument(entry.getKey());
               aclMapping.setAccessControlList(entry.getValue().toArray(
                     new AccessControl[0]));

               result.add(aclMapping);
            }

            return result;
         }

         // Declared after the other methods but run by readOperation before either the cache path
         // or the server path.
         @Override
         void preConditionChecks() {
            preConditionNullCheck("DocUri cannot be null.", docUri);
            preConditionNullOrEmptyString("DocUri should not be empty.",
                  docUri.toString());
         }

      });

   }

   /**
    * The cache path returns the validator's collection directly, without copying it.
    */
   @Override
   public Collection<Privilege> getPrivileges()
         throws AuthorizationClientException {
      return readOperation(new ReadOperation<Collection<Privilege>>(
            "getPrivileges") {

         @Override
         Collection<Privilege> callApi() throws InterruptedException,
               ExecutionException {
            Future<Privilege[]> future = new BlockingFuture<Privilege[]>();
            _authz.getPrivileges(future);
            Privilege[] a = future.get();
            if (a == null) {
               return Collections.emptyList();
            } else {
               return Arrays.asList(a);
            }
         }

         @Override
         Collection<Privilege> getResultFromCache() {
            return _aclPrivilegeValidator.getPrivileges();
         }
      });
   }

   /**
    * Like getPrivileges, the cache path hands back the validator's collection as is.
    */
   @Override
   public Collection<Role> getRoles()
         throws AuthorizationClientException {
      return readOperation(new ReadOperation<Collection<Role>>(
            "getRoles") {

         @Override
         Collection<Role> callApi() throws InterruptedException,
               ExecutionException {
            Future<Role[]> future = new BlockingFuture<Role[]>();
            _authz.getRoles(future);
            Role[] a = future.get();
            if (a == null) {
               return Collections.emptyList();
            } else {
               return Arrays.asList(a);
            }
         }

         @Override
         Collection<Role> getResultFromCache() {
            return _aclPrivilegeValidator.getRoles();
         }
      });
   }

   /**
    * The server filters by tenant itself; the cache path filters all cached roles locally.
    */
   @Override
   public Collection<Role> getTenantRoles(final URI tenant)
         throws AuthorizationClientException {
      return readOperation(new ReadOperation<Collection<Role>>(
            "getTenantRoles") {

         @Override
         Collection<Role> callApi() throws InterruptedException,
               ExecutionException {
            Future<Role[]> future = new BlockingFuture
                  <Role[]>();
            _authz.getTenantRoles(tenant, future);
            Role[] a = future.get();
            if (a == null) {
               return Collections.emptyList();
            } else {
               return Arrays.asList(a);
            }
         }

         @Override
         Collection<Role> getResultFromCache() {

            // tenant is non-null after the precondition, so roles whose tenant is null never
            // match.
            Predicate<Role> predicate = new Predicate<Role>() {

               @Override
               public boolean apply(Role role) {

                  return tenant.equals(role.getTenant());
               }
            };

            // Guava's Collections2.filter returns a filtered view of the underlying collection,
            // not a copy, and evaluates the predicate on each iteration.
            Collection<Role> filter = Collections2
                  .filter(_aclPrivilegeValidator.getRoles(),
                        predicate);
            return filter;
         }

         @Override
         void preConditionChecks() {
            preConditionNullCheck("Tenant URI cannot be null.", tenant);
         }

      });
   }

   /**
    * The server receives the user and group names unchanged; the cache path first strips the local
    * OS domain prefix from them.
    */
   @Override
   public Boolean hasPrivileges(final URI docUri, final String userName,
         final Set<String> groups,
         final Set<String> privileges)
         throws AuthorizationClientException {
      return readOperation(new ReadOperation<Boolean>("hasPrivileges") {

         @Override
         Boolean callApi() throws InterruptedException, ExecutionException {
            Future<Boolean> future = new BlockingFuture<Boolean>();
            _authz.hasPrivileges(docUri, userName,
                  groups.toArray(new String[0]),
                  privileges.toArray(new String[0]),
                  future);
            return future.get();
         }

         @Override
         Boolean getResultFromCache() {
            // For example, with the default prefix the user name localos\alice is checked as
            // alice.
            return _aclPrivilegeValidator.isAllowed(docUri.toString(),
                  trimLocalOSDomainName(userName),
                  trimLocalOSDomainName(groups),
                  privileges);
         }

         @Override
         void preConditionChecks() {
            preConditionNullCheck("DocUri cannot be null.", docUri);
            preConditionNullOrEmptyString("DocUri should not be empty.",
                  docUri.toString());
            // The user name must be non-blank, whereas groups may be empty as long as none is null
            // or blank.
            preConditionNullOrEmptyString("Username cannot be null.", userName);
            preConditionNullOrEmptyString(
                  "Groups cannot be null or contain null values. Group can be empty",
                  groups);
            preConditionNullOrEmptyString(
                  "Privileges cannot be null or contain null values.",
                  privileges);
            // Unlike groups, privileges must contain at least one entry.
            Preconditions.checkArgument(!privileges.isEmpty(),
                  "Privileges cannot be empty");
         }
      });
   }

   /**
    * Checks several documents for one user in a single call; the cache path answers each request
    * separately.
    */
   @Override
   public AuthorizationService.PrivilegeCheckResult[] hasPrivilegesBatch(
         final AuthorizationService.PrivilegeCheckRequest[] requests, final String userName,
         final Set<String> groups) throws AuthorizationClientException {
      return readOperation(new ReadOperation<AuthorizationService.PrivilegeCheckResult[]>(
            "hasPrivilegesBatch") {

         @Override
         AuthorizationService.PrivilegeCheckResult[] callApi() throws InterruptedException,
               ExecutionException {
            Future<AuthorizationService.PrivilegeCheckResult[]> future
                  = new BlockingFuture
                        <AuthorizationService.PrivilegeCheckResult[]>();
            // Sizing the array to groups.size() lets toArray fill it directly.
            _authz.hasPrivilegesBatch(requests, userName, groups
                  .toArray(new String[groups.size()]), future);
            return future.get();
         }

         @Override
         AuthorizationService.PrivilegeCheckResult[] getResultFromCache() {
            List<AuthorizationService.PrivilegeCheckResult> results = new ArrayList<AuthorizationService.PrivilegeCheckResult>();

            // One result is produced per request, in request order, each carrying its request's
            // docUri and the validator's allowed flag.
            for (int i = 0; i < requests.length; i++) {
               boolean allowed = _aclPrivilegeValidator.isAllowed(
                     requests[i].getDocUri().toString(),
                     trimLocalOSDomainName(userName),
                     trimLocalOSDomainName(groups),
                     Arrays.asList(requests[i].getPrivileges()));

               AuthorizationService.PrivilegeCheckResult r = new AuthorizationService_Impl.PrivilegeCheckResultImpl();
               r.setDocResult(allowed);
               r.setDocUri(requests[i].getDocUri());

               results.add(r);
            }

            return results.toArray(new AuthorizationService.PrivilegeCheckResult[results.size()]);
         }

         @Override
         void preConditionChecks() {
            // Duplicates are found by string form; for example, two requests for the same URI fail
            // with IllegalArgumentException before any server call or cache lookup.
            Set<String> docUris = new HashSet<String>();

            for (int i = 0; i < requests.length; i++) {
               preConditionNullCheck("DocUri cannot be null.",
                     requests[i].getDocUri());

               String docUri = requests[i].getDocUri().toString();

               preConditionNullOrEmptyString("DocUri should not be empty",
                     docUri);

               if (!docUris.add(docUri)) {
                  throw new IllegalArgumentException("Duplicated  DocUris "
                        + docUri + " exist.");
               }

               preConditionNullOrEmptyString(
                     "Privileges cannot be null or contain null values.",
                     requests[i].getPrivileges());
               // An empty privileges array is rejected for every request, matching the non-empty
               // rule in hasPrivileges.
               Preconditions.checkArgument(requests[i].getPrivileges().length != 0,
                     "Privileges cannot be empty");
            }

            preConditionNullOrEmptyString("Username cannot be null.",
                  userName);
            // The groups are turned into an array, so the varargs overload runs; an empty group
            // set gives a zero-length array, which returns without checking.
            preConditionNullOrEmptyString(
                  "Groups cannot be null or contain null values. Group can be empty",
                  groups.toArray(new String[groups.size()]));
         }
      });
   }

   /**
    * Delegates to hasPrivileges with the global-permissions URI, so the same checks, name trimming
    * and cache or server choice apply.
    */
   @Override
   public Boolean hasGlobalPrivileges(final String userName,
         final Set<String> groups, final Set<String> privileges)
         throws AuthorizationClientException {
      return hasPrivileges(AclConstants.GLOBAL_PERMISSIONS, userName, groups,
            privileges);
   }

   /**
    * Server path turns a null reply into an empty set; the cache path trims the domain prefix from
    * names before asking the validator.
    */
   @Override
   public Set<String> getUserPrivileges(final URI docUri, final String userName,
         final Set<String> groups)
         throws AuthorizationClientException {
      return readOperation(new ReadOperation<Set<String>>(
            "getUserPrivileges") {

         @Override
         Set<String> callApi() throws InterruptedException, ExecutionException {
            Future<String[]> future = new BlockingFuture<String[]>();
            _authz.getUserPrivileges(docUri, userName, groups.toArray(
                  new String[0]), future);

            String[] result = future.get();
            return result == null ? Collections.<String> emptySet() :
                  Helper
                        .getSet(result);
         }

         @Override
         Set<String> getResultFromCache() {
            return _aclPrivilegeValidator.getUserPrivileges(docUri.toString(),
                  trimLocalOSDomainName(userName),
                  trimLocalOSDomainName(groups));
         }

         @Override
         void preConditionChecks() {
            preConditionNullCheck("DocUri cannot be null.", docUri);
            preConditionNullOrEmptyString("DocUri should not be empty.",
                  docUri.toString());
            preConditionNullOrEmptyString("Username cannot be null.", userName);
            preConditionNullOrEmptyString(
                  "Groups cannot be null or contain null values. Group can be empty",
                  groups);
         }
      });
   }

   /**
    * Delegates to getUserPrivileges with the global-permissions URI.
    */
   @Override
   public Set<String> getUserGlobalPrivileges(final String userName,
         final Set<String> groups)
         throws AuthorizationClientException {
      return getUserPrivileges(AclConstants.GLOBAL_PERMISSIONS, userName,
            groups);
   }

   /**
    * Runs under the permissions lock; the principals lose their access on docUri at the server
    * first and then in the cache.
    */
   @Override
   public void removeAccess(final URI docUri, final Collection<Principal> principals)
         throws NotFoundFault, AuthorizationClientException {

      updateOperation(new UpdateOperation<Boolean>(
            "removeAccess") {

         @Override
         Boolean callApi() throws ExecutionException, InterruptedException {
            Future<Void> future = new BlockingFuture<Void>();
            _authz.removeAccess(docUri, principals
                  .toArray(new Principal[0]), future);
            future.get();
            return true;
         }

         @Override
         void preConditionChecks() {
            preConditionNullCheck("DocUri cannot be null.",
                  docUri);
            preConditionNullOrEmptyString("DocUri should not be empty.",
                  docUri.toString());
            preConditionNullCheck(
                  "Principals cannot be null or contain null values",
                  principals);
            // An empty principals collection is rejected here, whereas resetAccess accepts an
            // empty permissions collection.
            Preconditions.checkArgument(!principals.isEmpty(),
                  "Empty principals not allowed.");
         }

         @Override
         void updateCache(Boolean update) {
            if (update) {
               _cache.removeAccess(docUri, principals);
            }
         }
      }, _permissionsCacheLock);
   }

   /**
    * A NotFoundFault from the global URI is rethrown as IllegalStateException.
    */
   @Override
   public void removeGlobalAccess(final Collection<Principal> principals)
         throws AuthorizationClientException {
      try {
         updateOperation(new UpdateOperation<Boolean>(
               "removeGlobalAccess") {

            @Override
            Boolean callApi() throws ExecutionException, InterruptedException {
               Future<Void> future = new BlockingFuture<Void>();
               _authz.removeGlobalAccess(principals
                     .toArray(new Principal[0]), future);
               future.get();
               return true;
            }

            @Override
            void preConditionChecks() {
               // A lone Collection argument goes to the Collection overload, so each principal is
               // checked for null.
               preConditionNullCheck(
                     "Principals cannot be null or contain null values",
                     principals);

               Preconditions.checkArgument(!principals.isEmpty(),
                     "Empty principals not allowed.");

            }

            @Override
            void updateCache(Boolean update) {
               if (update) {
                  _cache.removeAccess(AclConstants.GLOBAL_PERMISSIONS,
                        principals);
               }
            }
         }, _permissionsCacheLock);
      } catch (NotFoundFault e) {
         throw new IllegalStateException(e);
      }

   }

   /**
    * Replaces the whole access control list of docUri, both at the server and in the cache, with
    * the given permissions.
    */
   @Override
   public void resetAccess(final URI docUri,
         final Collection<AccessControl> permissions)
         throws NotFoundFault, AuthorizationClientException {

      updateOperation(new UpdateOperation<Boolean>(
            "resetAccess") {

         @Override
         Boolean callApi() throws ExecutionException, InterruptedException {
            Future<Void> future = new BlockingFuture<Void>();
            _authz.resetAccess(docUri, permissions
                  .toArray(new AccessControl[0]), future);
            future.get();
            return true;
         }

         @Override
         void preConditionChecks() {
            preConditionNullCheck("DocUri cannot be null.", docUri);
            preConditionNullOrEmptyString("DocUri should not be empty.",
                  docUri.toString());
            // An empty collection passes this check and is sent to the server and to the cache as
            // an empty list.
            preConditionNullCheck(
                  "Permissions cannot be null or contain null values. Permssions can be empty.",
                  permissions);
         }

         @Override
         void updateCache(Boolean update) {
            if (update) {
               _cache.resetAccess(docUri, permissions);
            }
         }
      }, _permissionsCacheLock);
   }

   /**
    * With caching disabled only the initialized flag is flipped. If any step fails, an
    * AuthorizationClientException is thrown and the flag stays unset, so with caching on every
    * later operation throws IllegalStateException.
    */
   @Override
   public void init() throws AuthorizationClientException {

      if (_enableCaching) {
         _cache = new ClientSideCache(_client, _products, _providers,
               _authzInternal);
         // The one ClientSideCache serves as the provider's general cache, parent-chain cache and
         // system-view privilege cache.
         AuthorizationProvider authorizationProvider = new AuthorizationProvider();
         authorizationProvider.setCaches(_cache);
         authorizationProvider.setParentChainCache(_cache);
         authorizationProvider.setSystemViewPrivCache(_cache);

         AuthorizationManagerImpl authorizationManagerImpl;
         try {
            authorizationManagerImpl = new AuthorizationManagerImpl();
         } catch (AuthorizationException e) {
            throw new AuthorizationClientException(
                  "Could not create AuthorizationManager.", e);
         }
         authorizationManagerImpl.setDataProvider(authorizationProvider);
         // The manager must be fully set up and initialized before the validator that wraps it is
         // built.
         authorizationManagerImpl.setUsedByClient(true);

         try {
            authorizationManagerImpl.init();
         } catch (AuthorizationException e) {
            throw new AuthorizationClientException(
                  "Could not init AuthorizationManager.", e);
         }
         _aclPrivilegeValidator = new AclPrivilegeValidator(
               authorizationManagerImpl, _cache, null);

         try {
            // The listener is handed over before cache.init(), so it is already attached when the
            // cache starts.
            if (_clientCacheListener != null) {
               _cache.setClientCacheListener(_clientCacheListener);
            }
            // Any exception from starting the cache is wrapped in AuthorizationClientException.
            _cache.init();
         } catch (Exception e) {
            throw new AuthorizationClientException(e);
         }

      }

      // Mark the initialization status as completed
      _initialized.flip();
   }

   /**
    * A null or zero-length array is accepted silently; otherwise the strings are checked by the
    * Collection overload.
    */
   static void preConditionNullOrEmptyString(String message,
         String... objects) {

      if (objects == null || objects.length == 0) {
         return;
      }

      preConditionNullOrEmptyString(message, Arrays.asList(objects));
   }

   /**
    * Rejects a null collection and any element that is null or empty after trimming; for example "
    * " trims to "" and fails. An empty collection passes.
    */
   static void preConditionNullOrEmptyString(String message,
         Collection<String> col) {

      if (col == null) {
         throw new IllegalArgumentException(
               "Null string value not allowed. " + message);
      }

      for (String str : col) {
         if (str == null) {
            throw new IllegalArgumentException(
                  "Null string  value not allowed. " + message);
         }

         str = str.trim();

         if (str.isEmpty()) {
            throw new IllegalArgumentException(
                  "Empty string value not allowed. " + message);
         }
      }

   }

   /**
    * A null or zero-length array passes. When the caller passes a single argument whose static
    * type is a Collection, Java picks the Collection overload instead of this one.
    */
   static void preConditionNullCheck(String message, Object... objects) {

      if (objects == null || objects.length == 0) {
         return;
      }

      preConditionNullCheck(message, Arrays.asList(objects));
   }

   /**
    * Rejects a null collection or any null element with IllegalArgumentException; an empty
    * collection passes.
    */
   static void preConditionNullCheck(String message, Collection<?> col) {
      if (col == null) {
         throw new IllegalArgumentException(
               "Null value not allowed. " +
                     message);
      }

      for (Object o : col) {
         if (o == null) {
            throw new IllegalArgumentException(
                  "Null value not allowed. " +
                        message);
         }
      }
   }

   /**
    * Method object run by updateOperation in a fixed order: preConditionChecks, then callApi, then
    * updateCache. Its name is used only in log and error messages.
    */
   private abstract class UpdateOperation<T> {

      private final String _operationName;

      UpdateOperation(String operationName) {
         _operationName = operationName;
      }

      /**
       * Does nothing by default; overrides throw to reject input before the lock is taken or the
       * server is called.
       */
      void preConditionChecks() throws NotFoundFault {
      }

      /**
       * Expected to block until the server answers, returning the value that updateCache and the
       * caller receive.
       */
      abstract T callApi() throws ExecutionException, InterruptedException;

      /**
       * Called only when caching is enabled and callApi returned normally, while the lock is still
       * held.
       */
      abstract void updateCache(T update);
   }

   // using method object to handle exceptions
   <T> T updateOperation(UpdateOperation<T> func, Lock lock)
         throws AuthorizationClientException, NotFoundFault {

      // With caching on, this throws IllegalStateException before init() has finished or after
      // shutDown().
      isInValidState();

      // Runs before the lock is taken, so bad input fails fast without blocking other writers; its
      // exceptions propagate unwrapped.
      func.preConditionChecks();

      if (_log.isDebugEnabled()) {
         _log.debug("Operation: " + func._operationName +
               ". Invoking server API. ");
      }

      // Acquire the lock first
      lock.lock();

      // Holding the lock across both the server call and the cache update means writes of the same
      // category from this client reach the cache in the order their server calls ran; finally
      // releases the lock on every exit.
      try {
         T result;

         try {
            result = func.callApi();
         } catch (InterruptedException e) {

            String msg = "Operation: " + func._operationName +
                  ". Update API call interrupted.";
            _log.warn(msg, e);
            throw new AuthorizationClientException(msg, e);

         } catch (ExecutionException e) {

            // NotFoundFault and SecurityError causes are rethrown as they are; any other cause is
            // wrapped; a missing cause wraps the ExecutionException itself.
            Throwable cause = e.getCause();

            if (cause == null) {
               throw new AuthorizationClientException(
                     "Unable to invole API. Not able to determine cause.. ", e);
            } else if (cause instanceof NotFoundFault) {
               throw (NotFoundFault) cause;
            } else if (cause instanceof SecurityError) {
               // Throwing SecurityError without declaring it means it is an unchecked exception.
               throw (SecurityError) cause;
            } else {

               String msg = "Operation: " + func._operationName
                     + ". Update API execution failed.";
               _log.warn(msg, e);
               throw new AuthorizationClientException(msg, cause);
            }
         }

         // Without caching the result is only returned; with caching the cache is updated before
         // the lock is released.
         if (_enableCaching) {
            if (_log.isDebugEnabled()) {
               _log.debug("Operation: " + func._operationName +
                     ". Updating local cache " +
                     "with the result " + result);
            }

            func.updateCache(result);
         }
         return result;
      } finally {
         lock.unlock();
      }
   }

   /**
    * Exactly one of getResultFromCache and callApi runs for each read, chosen by _enableCaching.
    */
   private abstract class ReadOperation<T> {

      private final String _operationName;

      ReadOperation(String operationName) {
         _operationName = operationName;
      }

      /**
       * Does nothing by default; overrides throw IllegalArgumentException before either path runs.
       */
      void preConditionChecks() {
      }

      abstract T callApi() throws ExecutionException, InterruptedException;

      abstract T getResultFromCache() throws AuthorizationClientException;
   }

   /**
    * Strips the prefix case-insensitively; with the default prefix, LOCALOS\bob and localos\bob
    * both become bob, and DOMAIN\bob stays as it is. Names shorter than the prefix never match.
    */
   private String trimLocalOSDomainName(String username) {
      if (username.regionMatches(true, 0, _localOSDomainName, 0,
            _localOSDomainName.length())) {
         return username.substring(_localOSDomainName.length());
      }
      return username;
   }

   private Set<String> trimLocalOSDomainName(Set<String> groups) {
      // Builds a new set, so names that differ only by the prefix collapse into one entry; for
      // example {LOCALOS\admins, admins} becomes {admins}.
      Set<String> result = new HashSet<String>();
      for (String name : groups) {
         result.add(trimLocalOSDomainName(name));
      }

      return result;
   }

   /**
    * With caching disabled every state is accepted, so init() and shutDown() have no effect on
    * reads or writes.
    */
   private void isInValidState() {

      if (!_enableCaching) { return; }

      if (!_initialized.get()) {
         throw new IllegalStateException(
               "Caching is enabled must be initialized.");
      }

      if (_shutdown.get()) { throw new IllegalStateException("Shutdown"); }
   }

   // using method object to handle exceptions
   private <T> T readOperation(ReadOperation<T> func)
         throws AuthorizationClientException {

      // Rejects calls made before init() or after shutDown() while caching is enabled.
      isInValidState();

      func.preConditionChecks();

      // The cache path never falls back to the server; exceptions from the cache propagate
      // unchanged.
      if (_enableCaching) {

         if (_log.isDebugEnabled()) {
            _log.debug("Operation: " + func._operationName +
                  ". Reading result from cache. ");
         }

         return func.getResultFromCache();
      } else {

         if (_log.isDebugEnabled()) {
            _log.debug("Operation: " + func._operationName +
                  ". Invoking server API. ");
         }

         try {
            return func.callApi();
         } catch (InterruptedException e) {

            String msg = "Operation: " + func._operationName +
                  ". Read API call interrupted.";
            _log.warn(msg, e);
            throw new AuthorizationClientException(msg, e);

         } catch (ExecutionException e) {

            // Unlike updates, a NotFoundFault cause is not rethrown as such; only SecurityError
            // passes through, and everything else is wrapped.
            Throwable cause = e.getCause();
            if (cause == null) {
               throw new AuthorizationClientException(
                     "Unable to invole API. Not able to determine cause.. ", e);
            } else if (cause instanceof SecurityError) {

               throw (SecurityError) cause;
            } else {

               String msg = "Operation: " + func._operationName +
                     ". Read API execution failed.";
               _log.warn(msg, e);
               throw new AuthorizationClientException(msg, cause);
            }

         }
      }
   }

   /**
    * The client is marked shut down only when a cache existed. The cache reference is kept so
    * operations already past the state check can finish; a second call finds the flag set and does
    * nothing.
    */
   @Override
   public synchronized void shutDown() {

      // With caching disabled _cache is null, so the shutdown flag is never set; synchronized
      // makes the check and flip atomic for concurrent callers.
      if (_cache != null && !_shutdown.get()) {
         _shutdown.flip();
         _cache.shutdown();
      }
   }

   /**
    * A blank name is rejected and a backslash is appended; for example, CORP makes corp\alice
    * match and be checked as alice.
    */
   @Override
   public void setLocalOSDomainName(String localOSDomainName) {
      preConditionNullOrEmptyString(
            "localOSDomainName cannot be null.", localOSDomainName);
      _localOSDomainName = localOSDomainName + "\\";
   }

   /**
    * The state check runs first, so sync fails before init() or after shutDown(); with caching off
    * it returns at once, otherwise the cache's sync may throw TimeoutException.
    */
   @Override
   public void sync(long timeout)
         throws TimeoutException, InterruptedException {
      isInValidState();
      if (!_enableCaching) { return; }
      _cache.sync(timeout);
   }

   /**
    * With caching on this needs init() to have run, since the validator is created there; with
    * caching off the plugin is ignored.
    */
   @Override
   public void setDocHierarchyPlugin(DocHierarchyPlugin docHierarchyPlugin) {

      // Note:- It can de initialized only after init() has been called.
      // (i.e. after object creation)
      if (!_enableCaching) { return; }
      _aclPrivilegeValidator.setHierarchyPlugin(docHierarchyPlugin);
   }

   @Override
   public void registerClientCacheNotification(ClientCacheListener listener) {

      // Stored in all cases so that a later init() attaches it to the cache.
      _clientCacheListener = listener;

      // After init() the cache already exists, so the new listener is attached immediately.
      if (_enableCaching && _initialized.get()) {
         _cache.setClientCacheListener(listener);
      }
   }

}
