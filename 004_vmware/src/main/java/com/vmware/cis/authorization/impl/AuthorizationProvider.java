/*
 * Answers authorization-data queries by delegating to three injected caches: a parent-chain cache
 * for provider roots, object hierarchy and auth filter info; a grouped cache for permissions,
 * roles and privileges; and a cache for the implied System.View privilege. All three setters must
 * run before queries, because no query method checks its cache for null. The only null guard
 * covers the System.View cache, and only when registering the invalidation callback. Root-object
 * lookups scan every provider info and match either the product name or the provider UUID,
 * ignoring case.
 */
package com.vmware.cis.authorization.impl;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.vmware.vim.query.core.AuthFilterInfo;
import com.vmware.cis.core.Permission;
import com.vmware.cis.core.Principal;
import com.vmware.cis.core.PrivilegeData;
import com.vmware.cis.core.RoleData;
import com.vmware.cis.core.exception.AuthorizationException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AuthorizationProvider implements DataProvider {
   
    /**
     * Parent-chain cache: provider infos and roots, parent and alternate parent chains, auth
     * objects and auth filter info.
     */
    private AuthCache     _cache;
    private Caches        _caches;
    /**
     * May stay unset without breaking setInvalidationCallback, but hasImpliedSysViewPrivilege
     * calls it unconditionally.
     */
    private RuntimePrivilegeCache _systemViewPrivCache;

    public AuthorizationProvider() {
    }
    
    public void setParentChainCache(AuthCache cache) {
        _cache = cache;
    }
    
    public void setCaches(Caches caches) {
        _caches = caches;
    }
    
    public void setSystemViewPrivCache(RuntimePrivilegeCache cache) {
        _systemViewPrivCache = cache;
    }

    @Override
    public Map<String, Collection<Permission>> getPermissions() {
        // Returns the whole permission map keyed by object id, as the cache holds it;
        // getPermissions(String) reads one entry of this same map.
        return _caches.getPermissionsCache().get();
    }

    @Override
    public synchronized Collection<String> getAllRootObjectIds() {
        // Keeps only providers whose product is "vpx" or "SRM", ignoring case, so "VPX" and "srm"
        // also match; Collections2.filter gives a filtered view that is iterated once below.
        Collection<ProviderInfo> col =       
            Collections2.filter(_cache.getAllProviderInfo(),
                                new Predicate<ProviderInfo> () {
                                    public boolean apply(ProviderInfo info) 
                                    {
                                        if ("vpx".equalsIgnoreCase(info.getProvider().getProduct())) {
                                            return true;
                                        }
                                        if ("SRM".equalsIgnoreCase(info.getProvider().getProduct())) {
                                            return true;
                                        }
                                        return false;
                                    }               
                                });
        
        // The result always begins with NON_VPX_ROOT, so with no matching providers it still has
        // one element; one vpx and one SRM provider give three ids.
        List<String> result = new ArrayList<String>();
        // The non-VPX root is not among the provider roots, so add it explicitly
        result.add(Products.NON_VPX_ROOT);
        for (ProviderInfo info : col) {
            result.add(info.getRoot());
        }
        return result;
    }
    
    @Override
    public String getVcRootObjectId() throws AuthorizationException {
        // Returns the root of the first vpx provider in iteration order, skipping null entries,
        // and null when there is none.
        for (ProviderInfo info : _cache.getAllProviderInfo()) {
            if (info != null && "vpx".equalsIgnoreCase(
                            info.getProvider().getProduct())) {
                return info.getRoot();
            }
        }
        return null;
    }
    
    @Override
    public void setInvalidationCallback(InvalidationCallback cb) 
    {
        // One callback goes to every cache, so an invalidation from any of them reaches the same
        // listener.
        _cache.setInvalidationCallback(cb);
        _caches.setInvalidationCallback(cb);
        if (_systemViewPrivCache != null) {
            _systemViewPrivCache.setInvalidationCallback(cb);
        }
    }

    @Override
    public String getAuthObject(String objectId) {
       return _cache.getAuthObject(objectId);
    }
   
    @Override
    public ParentChainMap getParentChains(Collection<String> entities, boolean includeAlternates) 
    {
        // Each entity gets its primary chain with the flag true; its alternate chain is stored
        // with false only when alternates are requested and the cache has one.
        ParentChainMap map = new ParentChainMap();      
        for (String entity : entities) {            
            List<String> pc = _cache.getParentChain(entity);
            List<String> apc = _cache.getAltParentChain(entity);
            map.setParentList(entity, pc, true);
            if (includeAlternates) {           
                 if (apc != null) {                 
                     map.setParentList(entity, apc, false);
                 }
            }       
        }
        return map;
    }

    @Override
    public ParentChainMap getParentChains(String entity, boolean includeAlternates) 
    {
        return getParentChains(Collections.singletonList(entity), includeAlternates);
    }

    @Override
    public boolean isDescendantOf(String objectId, Set<String> parentIds)
    {
        return _cache.isDescendantOf(objectId, parentIds);
    }
   
    
    @Override
    public AuthFilterInfo getAuthInfo(String objectId) 
    {
        return _cache.getAuthFilterInfo(objectId);
    }

    @Override
    public Collection<Permission> getPermissions(String objectId) throws AuthorizationException 
    {                
        // An object id with no permissions gives an empty immutable list instead of null, so
        // callers need no null check but must not add to it.
        Collection<Permission> result = _caches.getPermissionsCache().get().get(objectId);
        if (result == null) {
            return Collections.emptyList();
        }
        return result;
    }
    
    @Override
    public String getProviderRootObjectId(String providerUuid)
            throws AuthorizationException {
        // providerUuid must be non-null, since equalsIgnoreCase is called on it; the first
        // provider with a matching UUID wins, otherwise null.
        for (ProviderInfo info : _cache.getAllProviderInfo()) {
            if (info != null && providerUuid.equalsIgnoreCase(
                            info.getProvider().getProviderUuid())) {
                return info.getRoot();
            }
        }
        return null;
    }

    @Override
    public Map<Long, RoleData> getRoles() {
        return _caches.getRolesCache().get();
    }

    @Override
    public Map<String, PrivilegeData> getPrivileges() {
        return _caches.getPrivilegesCache().get();
    }

    @Override
    public boolean hasImpliedSysViewPrivilege(String objectId,
            Principal principal) {
        // The privilege id is fixed, so this answers only whether the principal holds System.View
        // on the object.
        return _systemViewPrivCache.hasPrivilege(objectId, principal,
                                                 "System.View");
    }

}
