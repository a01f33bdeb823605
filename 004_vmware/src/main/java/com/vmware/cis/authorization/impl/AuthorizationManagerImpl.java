package com.vmware.cis.authorization.impl;

import com.google.common.collect.Sets;
import com.vmware.cis.authorization.PrincipalLifecycleManager;
import com.vmware.cis.authorization.VcAuthorizationManager;
import com.vmware.cis.authorization.client.DocHierarchyPlugin;
import com.vmware.vim.query.core.AuthFilterInfo;
import com.vmware.cis.core.Permission;
import com.vmware.cis.core.Principal;
import com.vmware.cis.core.RoleData;
import com.vmware.cis.core.exception.AuthorizationException;
import com.vmware.cis.core.util.AclConstants;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Default implementation of the authorization manager. Keeps per-principal
 * user data together with a session reference count, limited by the maximum
 * usage per principal.
 */
public class AuthorizationManagerImpl implements VcAuthorizationManager, PrincipalLifecycleManager
{
   private static final Log _log =
      LogFactory.getLog(AuthorizationManagerImpl.class);

   // Default maximum number of sessions per principal
   private static final int DEFAULT_MAX_USAGE = 60;

   /**
    * Concurrent map so isAllowed and isSuperuser can read entries without the lock that notifyAdd,
    * notifyRemove and the reset path hold while they replace or remove entries.
    */
   private ConcurrentHashMap<Principal, UserData> _users;
   /**
    * Used without a null check by every check and lookup, so setDataProvider must run before any
    * of them.
    */
   private DataProvider _prov;

   private boolean _usedByClient = false;
   /**
    * Where a main parent chain ends when no parent is found, and the object isAllowedOnRoot
    * checks; setUsedByClient switches it.
    */
   private String _globalDocId = AclConstants.GLOBAL_PERMISSIONS_DOC_ENCODED;
   /**
    * A principal may hold at most this many counted sessions; notifyAdd rejects the next one.
    */
   private int _maxUsagePerPrincipal = DEFAULT_MAX_USAGE;

   /**
    * Optional; when null, only the data provider supplies owning objects and parents.
    */
   private DocHierarchyPlugin _hierarchyPlugin = null;


   public AuthorizationManagerImpl() throws AuthorizationException
   {
      _users = new ConcurrentHashMap<Principal, UserData>();

      if (_log.isInfoEnabled()) {
         _log.info("Created new AuthorizeMgr instance");
      }
   }

   /**
    * The provider gets a callback bound to this instance, so its invalidations go to this manager.
    * A null provider fails here.
    */
   public void setDataProvider(DataProvider provider)
   {
      _prov = provider;
      // Wire DataProvider callback so that invalidations reach this manager.
      _prov.setInvalidationCallback(new InvalidationCallbackImpl(this));
   }

   /**
    * Client use switches the global document id to the unencoded URN. This changes where parent
    * walks stop and what isAllowedOnRoot checks.
    */
   public void setUsedByClient(boolean usedByClient)
   {
      _usedByClient = usedByClient;
      if (_usedByClient) {
         _globalDocId = "urn:acl:global:permissions";
      }
      else {
         _globalDocId = AclConstants.GLOBAL_PERMISSIONS_DOC_ENCODED;
      }
   }

   public void setMaxUsagePerPrincipal(int count)
   {
      _maxUsagePerPrincipal = count;
   }

   public void init() throws AuthorizationException
   {
   }

   /**
    * Invalidate all cache data. Not synchronized: only individual user data
    * entries are marked invalid.
    */
   public void invalidateAll()
   {
      // Entries are only flagged, not removed or rebuilt. Each one is rebuilt lazily by the next
      // isAllowed or notifyAdd for that principal, keeping its session count.
      for (Principal p : _users.keySet()) {
         UserData data = _users.get(p);

         if (data != null && !data.isInvalid()) {
            data.setInvalid(true);

            if (_log.isInfoEnabled()) {
              _log.info("Invalidating permission cache for principal:" + p.getName());
            }
         }
      }
   }

   //TODO: This needs to be implemented
   public void invalidate(String objectId)
   {
   }

   /**
    * Is the given object allowed for the given privilege?
    *
    * @param principal
    *           the user or group
    * @param objectId
    *           the object id
    * @param priv
    *           the privilege
    * @return true if allowed
    * @throws AuthorizationException
    */
   @Override
   public boolean isAllowed(Principal principal, String objectId, String priv)
      throws AuthorizationException
   {
      return isAllowed(principal, objectId, Collections.singletonList(priv));
   }

   /**
    * Is the given object allowed for the given privileges?
    *
    * @param principal
    *           the user or group
    * @param objectId
    *           the object id
    * @param privs
    *           the privileges
    * @return true if allowed
    * @throws AuthorizationException
    */
   @Override
   public boolean isAllowed(
      Principal principal, String objectId, final Collection<String> privs)
         throws AuthorizationException
   {
      // A principal with no entry is always denied. Entries exist only between notifyAdd and the
      // final notifyRemove.
      UserData data = _users.get(principal);

      if (data == null) {
         if (_log.isInfoEnabled()) {
            _log.info("No user data: authorization denied. "
              + "Did you invoke notifyAdd to trigger UserData creation?");
         }

         return false;
      }

      // Full access is checked before validity, so a full-access principal is allowed even while
      // its entry is invalid.
      if (data.isFullAccess()) {
        return true;
      }

      if (data.isInvalid()) {
         // This branch runs only when full access is false, so the rebuilt entry is always a
         // non-full-access one.
         data = resetUserData(principal, data.isFullAccess());

         // Reset fails when the principal cannot be refreshed
         if (data == null) {
            return false;
         }
      }

      // A copy, so removing found privileges never changes the caller's collection. An empty
      // request, or one holding only System.Anonymous, ends up empty and is allowed.
      final Set<String> privilegeSet = new HashSet<String>(privs);

      // Remove system anonymous privilege as that is not required and even
      // if requested not available.
      privilegeSet.remove("System.Anonymous");

      // Process permissions and keep finding given privilege set till
      // non-empty. If privilege set is empty at the end that means user has
      // needed privileges.
      processPermissions(data.getPrincipal(), objectId,
            new ProcessPrivilegesFunctions()
      {
         @Override
         public boolean isDone()
         {
            return privilegeSet.isEmpty();
         }

         @Override
         public void processPrivileges(Set<String> privileges)
         {
            privilegeSet.removeAll(privileges);
         }
      });

      // Only true when every requested privilege was found along the path that processPermissions
      // took.
      return privilegeSet.isEmpty();
   }

   /**
    * Returns set of privileges for given user on given object. The set returned
    * is clone of the set internal to the authorization manager and callers are
    * free to modify it.
    *
    *
    * @param principal User object
    * @param objectId Object ID for which to obtain privileges
    *
    * @return Set of privileges for given user on given object.
    */
   @Override
   public Set<String> getUserPrivileges(
      Principal principal, String objectId)
         throws AuthorizationException
   {
      final Set<String> result = new HashSet<String>();

      // The walk never reports done, so privileges from every level it reaches are merged. A
      // direct assignment on the object still ends the walk early. No user data lookup happens
      // here, so the principal is used as passed.
      processPermissions(principal, objectId,
            new ProcessPrivilegesFunctions()
      {
         @Override
         public void processPrivileges(Set<String> privileges)
         {
            result.addAll(privileges);
         }

         @Override
         public boolean isDone()
         {
            return false;
         }
      });

      return result;
   }

   /**
    * Is the given privilege allowed for the given VC root or server object?
    *
    * @param principal
    *           the user or group
    * @param privilege
    *           the privilege
    * @return true if allowed
    * @throws AuthorizationException
    */
   @Override
   public boolean isAllowedOnVcRoot(Principal principal, String privilege)
      throws AuthorizationException
   {
      return isAllowedOnVcRoot(principal, Collections.singletonList(privilege));
   }

   /**
    * Is any of the privileges allowed for the given VC root or server object?
    *
    * @param principal
    *           the user or group
    * @param privileges
    *           the privileges to check
    * @return true if allowed
    * @throws AuthorizationException
    */
   @Override
   public boolean isAllowedOnVcRoot(Principal principal, Collection<String> privileges)
      throws AuthorizationException
   {
      String vcRoot = getVcRoot();

      if (vcRoot == null) {
         if (_log.isErrorEnabled()) {
            _log.error("VC Root object not found - unable to check privilege on root");
         }
         return false; // TODO: throw exception
      }

      // Goes through isAllowed, so every given privilege must be held on the root object.
      return isAllowedOnAny(principal, privileges, Collections.singleton(vcRoot));
   }

   /**
    * Is any of the privileges allowed for the given set of objects?
    *
    * @param principal
    *           the user or group
    * @param privileges
    *           the privileges to check
    * @return true if allowed
    * @throws AuthorizationException
    */
   private boolean isAllowedOnAny(Principal principal, Collection<String> privileges, Collection<String> objects)
      throws AuthorizationException
   {
      // True as soon as one object grants all the privileges together. Null ids are skipped; an
      // empty collection gives false.
      for (String objId : objects) {
         if (objId == null) {
            continue;
         }

         if (isAllowed(principal, objId, privileges)) {
            return true;
         }
      }
      return false;
   }

   /**
    * This method processes direct and indirect permissions on given object.
    *
    * @param principal Security principal
    * @param objectId Object identifier of resource being accessed
    * @param functions Collection of functions to process privileges assigned.
    * It allows this method to be reused from methods that check privileges and
    * methods that return privileges.
    *
    * @throws AuthorizationException
    */
   private <T> void processPermissions(Principal principal,
         String objectId, ProcessPrivilegesFunctions functions)
            throws AuthorizationException
   {
      // Checks happen on the owning object. Both the direct lookup and the parent walks start from
      // that id.
      objectId = getOwningObjectId(objectId);
      AuthFilterInfo authInfo = _prov.getAuthInfo(objectId);

      // Direct permission overrides all propagating permissions irrespective
      // of their depth in chain. So at each point we need processDirectAssignment
      // to get first chance.
      if (processDirectAssignment(
            principal, objectId, false /* onlyCheckPropagating */, functions)) {
         // Any matching role on the object itself ends the search, even if privileges are still
         // missing. Inherited permissions are never merged with a direct one.
         return;
      }

      // Process parent chain (main parent, not virtual parent) for propagating privileges
      processParentChain(objectId, authInfo, principal, false, functions);

      if (functions.isDone()) {
         return;
      }

      // Process virtual parent  for propagating privileges
      processParentChain(objectId, authInfo, principal, true, functions);

      if (functions.isDone()) {
         return;
      }

      // Process Implied System.View privilege
      processImpliedSystemViewPrivilege(objectId, principal, functions);
   }

   @Override
   public boolean isLoginAllowed(Principal principal) throws AuthorizationException
   {
      // System.View on any root object lets user login
      return isAllowedOnAny(principal, Collections.singleton("System.View"), getAllRootObjectIds());
   }

   /**
    * Last resort: reached only when the direct assignment and both parent walks left the functions
    * unfinished.
    */
   private <T> void processImpliedSystemViewPrivilege(
         String objectId, Principal principal, ProcessPrivilegesFunctions functions) throws AuthorizationException
   {
      // Temporary set used to pass the implied System.View privilege
      Set<String> sysviewPrivs = new HashSet<String>();

      // Check if principal gets System.View implicitly on this object
      if (_prov.hasImpliedSysViewPrivilege(objectId, principal)) {
         sysviewPrivs.add("System.View");

         functions.processPrivileges(sysviewPrivs);
      }
   }

   private <T> void processParentChain(
         String objectId, AuthFilterInfo authInfo, Principal principal, boolean altParent,
         ProcessPrivilegesFunctions functions)
            throws AuthorizationException
   {
      // Each call walks upward from objectId. With altParent, only the first step follows the
      // virtual parent; after that, main parents are used.
      Set<String> visited = new HashSet<String>();
      visited.add(objectId);

      // Process parents in chain till function finds all required privileges
      while (objectId != null) {
         String parent = authInfo != null
               ? (altParent ? authInfo.getAltParentId() : authInfo.getParentId()) : null;

         if (parent == null && _hierarchyPlugin != null) {
            parent = getParentFromPlugin(objectId, altParent);
         }

         if (parent != null) {
            parent = getOwningObjectId(parent);
         }
         else {
            // A virtual chain with no parent just ends. A main chain without a parent falls back
            // to the global document once; at the global document itself it stops.
            if (altParent || objectId.equals(_globalDocId)) {
               break;
            }
            parent = _globalDocId;
         }

         // The visited set stops cyclic hierarchies, and also stops a second visit to the global
         // document.
         if (visited.contains(parent)) {
            if (_log.isDebugEnabled()) {
               _log.debug("Object " + objectId + " parent chain is cyclic " + visited);
            }
            break;
         }

         // The nearest ancestor with a matching propagating role ends the walk. Farther ancestors
         // are not consulted even if privileges remain missing.
         if (processDirectAssignment(
               principal, parent, true /* onlyCheckPropagating */, functions)) {
            break;
         }

         visited.add(parent);
         authInfo = _prov.getAuthInfo(parent);
         objectId = parent;
         altParent = false; // To avoid looping once we have gone beyond virtual parent
      }
   }

   /**
    * Get owning object id. The data provider is asked first; if it has no
    * answer, the plugin (if any) is given a chance. Otherwise the object id
    * itself is returned.
    *
    * @param objectId
    */
   private String getOwningObjectId(String objectId)
   {
      // Provider first, then plugin, then the id itself. Callers therefore always get a non-null
      // id for a non-null input.
      try {
         String owningObjectId = _prov.getAuthObject(objectId);

         if ( owningObjectId == null) {
            if (_hierarchyPlugin != null) {
               URI owningObject = _hierarchyPlugin.getOwningDoc(new URI(objectId));
               if (owningObject != null) {
                  owningObjectId = owningObject.toString();
               }
            }

            if (owningObjectId == null) {
               owningObjectId = objectId;
            }
         }

         return owningObjectId;
      }
      catch (Exception e) {
         // Any failure, including an id that is not a valid URI, falls back to the id unchanged.
         return objectId;
      }
   }

   /**
    * Gets parent (virtual or main) from {@link DocHierarchyPlugin DocHierarchyPlugin}
    *
    * @param objectId
    * @param altParent
    * @return null if the plugin couldn't find a parent
    */
   private String getParentFromPlugin(String objectId, boolean altParent) {
      if (_hierarchyPlugin == null) {
         return null;
      }

      URI parent = null;
      try {
         URI objectIdUri = new URI(objectId);

         if (altParent) {
            parent = _hierarchyPlugin.getAlternativeParentDoc(objectIdUri);
         }
         else {
            parent = _hierarchyPlugin.getParentDoc(objectIdUri);
         }
      }
      catch (Exception e) {
         // Plugin or URI failures count as having no parent, which lets the main chain fall back
         // to the global document.
         parent = null;
      }

      if (parent != null) {
         return parent.toString();
      }

      return null;
   }


   /**
    * Processes the privileges of all roles the given principal has on the
    * given object.
    *
    * @param userPrincipal Principal to check permissions for.
    * @param objectId The object Id.
    * @param onlyCheckPropogating Whether only propagating permissions count.
    * @param functions Functions processing the privileges found.
    * @return True if an existing role was found, false otherwise.
    *
    * @throws AuthorizationException
    */
   private <T> boolean processDirectAssignment(Principal userPrincipal, String objectId,
         boolean onlyCheckPropogating, ProcessPrivilegesFunctions functions)
            throws AuthorizationException
   {
      // Returns true when at least one matching role exists, even if none of its privileges helps.
      // That result is what stops the enclosing walk.
      Set<Long> roles = getMatchingRoles(objectId, userPrincipal, onlyCheckPropogating);

      if (roles.isEmpty()) {
         return false;
      }

      // Copy all roles to a list
      List<RoleData> roleDataList = new ArrayList<RoleData>();

      for (Long roleId : roles) {
         RoleData roleData = _prov.getRoles().get(roleId);

         if (roleData == null) {
            if (_log.isDebugEnabled()) {
               _log.debug("Role with ID " + roleId + " does not exist");
            }
         }
         else {
            roleDataList.add(roleData);
         }
      }

      // If every matched role id is unknown, the assignment counts as absent and the walk
      // continues to parents.
      if (roleDataList.isEmpty()) {
         return false;
      }

      // Accumulate privileges
      for (RoleData roleData : roleDataList) {
         Set<String> rolePrivileges = roleData.getPrivilegeIds();

         if (rolePrivileges.isEmpty()) {
            continue;
         }

         functions.processPrivileges(rolePrivileges);

         if (functions.isDone()) {
            break;
         }
      }

      // Roles with empty privilege sets are skipped here but still count as an assignment.
      return true;
   }

   @Override
   public boolean isSuperuser(Principal principal)
   {
      if (principal == null) {
         if (_log.isErrorEnabled()) {
            _log.error("Principal null. Returning false.");
         }
         return false;
      }

      UserData data = _users.get(principal);

      boolean result = true;
      // True only when the principal has user data and that data grants full access.
      if ( (data == null) || !data.isFullAccess()) {
         result = false;
      }
      return result;
   }

   @Override
   synchronized public void notifyAdd(Principal principal, boolean hasFullAccess)
      throws AuthorizationException
   {
      String name = principal.getName();

      if (_log.isDebugEnabled()) {
        _log.debug("Got notifyAdd call for user: " + name);
      }

      // Conditionally rebuild (to ensure principal and userdata are valid)
      // NOTE: we need this first call to obtain the reference count
      // (this is not related to conditional rebuild).
      UserData data = getUserData(principal, hasFullAccess);

      if (data == null) {
         throw new AuthorizationException("User data could not be retrieved for user: " + name);
      }

      // Checked before incrementing. With the default of 60, the session that takes the count from
      // 59 to 60 is accepted and the next call throws.
      if (data.getRef() >= _maxUsagePerPrincipal) {
        if (_log.isWarnEnabled()) {
           _log.warn("Session limit reached for user: "+name+" with "+
                    data.getRef()+" sessions.");
        }

        throw new AuthorizationException("Too many sessions for user: " + name +
           " with " + data.getRef() + " sessions.");
      }

      // We conditionally refresh data (rebuild) and increment usage counter
      // in one method.
      data = getUserDataAndIncrementUsage(principal, hasFullAccess);

      if (_log.isInfoEnabled()) {
         _log.info(String.format("Session count for user [after add]: %1$s is %2$s", name, data.getRef()));
      }
   }

   @Override
   synchronized public void notifyRemove(Principal principal)
   {
      UserData data = _users.get(principal);
      String name = principal.getName();

      if (_log.isDebugEnabled()) {
        _log.debug("Got notifyRemove call for user: " + name);
      }

      if (data == null) {
         if (_log.isWarnEnabled()) {
          _log.warn("Unable to find user data for user: " + name);
         }
         return;
      }

      // The entry is dropped and the stored principal closed only when decRef returns true.
      // Otherwise the count just drops.
      if (data.decRef()) {
         _users.remove(principal);

         // Close the principal that we have.
         data.getPrincipal().close();

         if (_log.isInfoEnabled()) {
            _log.info("Removed user data for: " + name);
         }
      }

      if (_log.isInfoEnabled()) {
         _log.info(String.format("Session count for user [after remove]: %1$s is %2$s", name, data.getRef()));
      }
   }

   private synchronized UserData getUserDataAndIncrementUsage(Principal principal, boolean fullAccess)
      throws AuthorizationException
   {
      UserData data = getUserData(principal, fullAccess);
      if (data != null) {
         data.incRef();
      }
      return data;
   }

   private synchronized UserData getUserData(Principal principal, boolean fullAccess)
      throws AuthorizationException
   {
      // Missing entries are created and invalid ones rebuilt. Null means the entry could not be
      // made valid.
      UserData data = _users.get(principal);

      if (data == null) {
         data = createUserData(principal, fullAccess);
      }
      else if (data.isInvalid()) {
         data = resetUserData(principal, fullAccess);
      }

      // NOTE: userdata might still be invalid in case of exception in reset
      // (can also happen if reset fails to refresh user token, which falls
      // back on not rebuilding user data).

      if (data == null || data.isInvalid()) {
         // TODO: Create an authorization exception call?
         _log.fatal("UserData was not retrieved for principal.");
         // Callers that use the result without a null check fail on a principal that could not be
         // refreshed.
         return null;
      }

      return data;
   }

   private synchronized UserData resetUserData(Principal principal, boolean fullAccess)
      throws AuthorizationException
   {
      // Synchronized and re-checked below, so concurrent resets rebuild the entry once; a later
      // caller gets the already rebuilt entry.
      UserData data = _users.get(principal);

      if (data == null) {
         _log.fatal("Cannot reset null data");
         return null;
      }

      // Keep this extra check here in case we have queueing during two
      // concurrent calls to reset.
      if (!data.isInvalid()) {
         return data;
      }

      // Explicitly refresh principal to get its latest group ids.
      if ( ! principal.refresh() ) {
         // The old invalid entry stays in the map, so the next call for this principal tries the
         // refresh again.
         if (_log.isErrorEnabled()) {
            _log.error("Unable to refresh principal " + principal.getName());
         }
         // We return a null object here and let the processing (after reset) deal
         // with the null object appropriately.
         return null;
      }

      UserData oldData = data;
      // createUserData replaces the map entry, so the session count has to be copied over from the
      // old entry.
      data = createUserData(principal, fullAccess);

      // Keep session/use/ref count the same across rebuilds
      data.setRef(oldData.getRef());

      return data;
   }

   private synchronized UserData createUserData(Principal principal, boolean fullAccess)
      throws AuthorizationException
   {
      UserData data = new UserData(principal, fullAccess);

      // Overwrites any existing entry for the principal, including its session count.
      _users.put(principal, data);

      return data;
   }

   @Override
   public LinkedHashMap<String, Collection<Permission>> getPermission(String objectId)
      throws AuthorizationException
   {
      // Insertion order gives the object first, then its main parent chain, then its virtual
      // chain. An id reached twice keeps only its last permissions.
      LinkedHashMap<String, Collection<Permission>> result =
         new LinkedHashMap<String, Collection<Permission>>();

      // passing selectPropagating false
      fillPermissions(objectId, result, false);

      ParentChainMap pcmap = _prov.getParentChains(
            Collections.singleton(objectId), true);

      // get parent list with all parents and alternative parents
      List<String> parentList = pcmap.getParentList(objectId, true);
      List<String> altParentList = pcmap.getParentList(objectId, false);

      // The plugin is consulted only when the provider returned neither chain. If just one is
      // missing, that one stays empty.
      if (parentList == null && altParentList == null) {
         // Both sets of parents were unavailable from the data provider. Check to see
         // if we can pick them up from the plugin.
         parentList = getParentChainFromPlugin(objectId, true);
         altParentList = getParentChainFromPlugin(objectId, false);
      }

      // traverse the parent chain and fill the result
      traveseParentChain(result, parentList);
      traveseParentChain(result, altParentList);
      return result;
   }

   /**
    * Obtain the parent (or alternate parent) chain of a given object.
    *
    * @param objectId {@link URI}-fied identifier of the object whose parent we'd like.
    * @param usePrimaryParent True if the primary parent should be returned. False
    *                         if the alternate parent should be returned.
    * @return The parent chain - if any - from the given plugin, or null if there
    *         is no plugin. The parent chain does NOT include objectId so the list
    *         can be empty.
    */
   List getParentChainFromPlugin(String objectId, boolean usePrimaryParent) {
      if (_hierarchyPlugin == null) {
         return null;
      }

      // The owning document comes first when it differs from the object, then its parents. Loops
      // end the walk at the repeated id.
      List<String> parentChain = new ArrayList<String>();

      Set<String> visited = new HashSet<String>();
      visited.add(objectId);

      // Attempt to get the parent and loop while we have a parent to process
      try {
         URI objectUri = new URI(objectId);
         URI owningDoc = _hierarchyPlugin.getOwningDoc(objectUri);
         if (owningDoc != null && !objectUri.equals(owningDoc)) {
            visited.add(owningDoc.toASCIIString());
            parentChain.add(owningDoc.toASCIIString());
            objectUri = owningDoc;
         }

         URI parentDoc;
         while (objectUri != null) {
            if (usePrimaryParent) {
            parentDoc = _hierarchyPlugin.getParentDoc(objectUri);
            }
            else {
               parentDoc = _hierarchyPlugin.getAlternativeParentDoc(objectUri);
            }

            if (parentDoc != null) {
               if (visited.contains(parentDoc.toASCIIString())) {
                  if (_log.isErrorEnabled()) {
                     _log.error("Detected loop while obtaining parent chain from the hierarchy plugin.");
                  }
                  break;
               }

               parentChain.add(parentDoc.toASCIIString());
               visited.add(parentDoc.toASCIIString());
            }

            objectUri = parentDoc;
         }
      }
      catch (URISyntaxException e) {
         // On failure the chain collected so far is returned, not null.
         if (_log.isErrorEnabled()) {
            _log.error("Invalid object id detected while applying hierarchy plugin", e);
         }
      }
      catch (Exception e) {
         if (_log.isErrorEnabled()) {
            _log.error("Exception encountered while applying hierarchy plugin", e);
         }
      }

      return parentChain;
   }

   private void traveseParentChain(Map<String, Collection<Permission>> result,
      List<String> parentList) throws AuthorizationException
   {
      if (parentList == null || parentList.isEmpty()) {
         return;
      }

      for (String id : parentList) {
         //Fill permissions considering only propagating permissions
         fillPermissions(id, result, true);
      }
   }

   private void fillPermissions(String objectId, Map<String, Collection<Permission>> result,
                                boolean selectPropogting)
            throws AuthorizationException
   {
      final Collection<Permission> permissions = _prov.getPermissions(objectId);

      if (permissions.isEmpty()) {
         return;
      }

      // Select all permissions for given object
      if (!selectPropogting) {
        // All permissions of the object itself count, propagating or not; parents contribute only
        // propagating ones.
        result.put(objectId, permissions);
        return;
      }

      // Select only propagating permissions
      List<Permission> list = new ArrayList<Permission>();
      for (Permission p : permissions) {
         if (p.getPropagate()) {
            list.add(p);
         }
      }

      if (!list.isEmpty()) {
         result.put(objectId, list);
      }
   }

   /*
    * Get all the objects considered as root.
    *
    * @return Set of root objects
    */
   private Collection<String> getAllRootObjectIds()
      throws AuthorizationException
   {
      return new HashSet<String>(_prov.getAllRootObjectIds());
   }

   /*
    * Get the VC object representing the VC server.
    *
    * @return VC root object id
    */
   private String getVcRoot() throws AuthorizationException
   {
      return _prov.getVcRootObjectId();
   }

   @Override
   public boolean isDescendantOf(String objectId, Set<String> parentIds) {
      return _prov.isDescendantOf(objectId, parentIds);
   }

   @Override
   public AuthFilterInfo getAuthInfo(String objectId) {
      return _prov.getAuthInfo(objectId);
   }

   @Override
   public boolean isAllowedOnRoot(Principal principal, Collection<String> privileges)
      throws AuthorizationException
   {
      // Checks the privileges on the global permissions document
      return isAllowed(principal, _globalDocId, privileges);
   }

   private <T> void processVcdPermissions(String objectId, AuthFilterInfo authInfo,
         Principal principal, ProcessPrivilegesFunctions functions)
            throws AuthorizationException
   {
      // Process VC root permissions
      if (authInfo.getProviderUuid() == null) {
         _log.warn("Object " + objectId + " does not have provider information.");
         return;
      }

      // Get VC root objectID
      String root = _prov.getProviderRootObjectId(authInfo.getProviderUuid());

      if (root == null) {
         _log.warn("Object " + objectId + " does not have root information.");
         return;
      }

      // First obtain root access
      Set<String> rootAccess = getUserPrivilegesInternal(principal, root);

      if (rootAccess.isEmpty()) {
         return;
      }

      // If current user is the owner then root access trumps
      if (authInfo.getOwner() != null && principal.matches(authInfo.getOwner())) {
         functions.processPrivileges(rootAccess);
         return;
      }

      // Get direct access to object
      Set<String> directAccess = getUserPrivilegesInternal(principal, objectId);

      if (directAccess.isEmpty()) {
         return;
      }

      // Find intersection as root access is allowed only if direct allows.
      Sets.SetView<String> intersection = Sets.intersection(rootAccess, directAccess);

      functions.processPrivileges(intersection);
   }

   private Set<String> getUserPrivilegesInternal(Principal principal, String objectId)
      throws AuthorizationException
   {
      Set<Long> roles = getMatchingRoles(objectId, principal, false);

      if (roles.isEmpty()) {
         return Collections.<String>emptySet();
      }

      Set<String> result = new HashSet<String>();

      // Copy all role privileges to result set
      for (Long roleId : roles) {
         RoleData roleData = _prov.getRoles().get(roleId);

         if (roleData == null) {
            if (_log.isDebugEnabled()) {
               _log.debug("Role with ID " + roleId + " does not exist");
            }
         }
         else {
            result.addAll(roleData.getPrivilegeIds());
         }
      }

      if (result.isEmpty()) {
         return Collections.<String>emptySet();
      }

      return result;
   }

   private Set<Long> getMatchingRoles(
      String objectId, Principal principal, boolean propogatingOnly)
         throws AuthorizationException
   {
      // With propogatingOnly, non-propagating permissions are ignored. Group permissions that
      // match are accumulated.
      Collection<Permission> permissions = _prov.getPermissions(objectId);

      if (permissions.isEmpty()) {
         return Collections.emptySet();
      }

      Set<Long> roles = new HashSet<Long>();

      for (Permission p : permissions) {
         if (propogatingOnly && !p.getPropagate()) {
            continue;
         }

         if (!principal.matches(p.getPrincipal())) {
            continue;
         }

         // Is permission direct?
         if (!p.getPrincipal().isGroup() && !principal.isGroup()) {
            // A direct user permission replaces roles accumulated from groups
            roles.clear();
            // A permission between a non-group principal and a non-group grantee wins outright:
            // roles gathered from earlier groups are dropped and later entries are not read.
            roles.addAll(p.getRoleIds());
            break;
         }

         // accumulate roles from each group matching
         roles.addAll(p.getRoleIds());
      }

      // An empty result is always the shared empty set, so callers must not add to it.
      return roles.isEmpty() ? Collections.<Long>emptySet() : roles;
   }

   public Set<String> getAdminPrivileges() {
      // A missing built-in role gives an empty set instead of failing, which is what client
      // library use runs into.
      RoleData adminRole = _prov.getRoles().get(-1L);

      if (adminRole == null) {
         _log.warn("Built in admin role is not initialized. If it is not client " +
         		"library code then it is a serious error. In case of client library " +
         		"code, user may not have required privileges to perform client side " +
         		"validation effectively.");
         return Collections.<String>emptySet();
      }

      return adminRole.getPrivilegeIds();
   }

   public Set<String> getViewPrivileges() {
      RoleData viewRole = _prov.getRoles().get(-3L);

      if (viewRole == null) {
         _log.warn("Built in view role is not initialized. If it is not client " +
            "library code then it is a serious error. In case of client library " +
            "code, user may not have required privileges to perform client side " +
            "validation effectively.");
         return Collections.<String>emptySet();
      }

      return viewRole.getPrivilegeIds();
   }

   /**
    * Interface to allow a processXXX method to be re-used by passing
    * a set of functions.
    */
   private static interface ProcessPrivilegesFunctions {
      /**
       * Method to process the privileges in some method defined by the implementing
       * class.
       *
       * @param privileges
       */
      public void processPrivileges(Set<String> privileges);

      /**
       * Check to see if we have all the information we need.
       * @return True if we're done, false otherwise.
       */
      public boolean isDone();
   }

   /**
    * May be set after construction. The parent walks read the field each time they run, so it
    * takes effect for later checks.
    */
   @Override
   public void setHierarchyPlugin(DocHierarchyPlugin plugin) { _hierarchyPlugin = plugin; }
}
