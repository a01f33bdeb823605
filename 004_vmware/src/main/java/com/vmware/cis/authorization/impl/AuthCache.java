/*
 * Declares lookups keyed by document id for parent and alternate-parent chains, auth objects,
 * ancestry and filter info, plus hooks for invalidation and change listeners.
 */
package com.vmware.cis.authorization.impl;

import com.vmware.vim.query.core.AuthFilterInfo;

import java.util.Collection;
import java.util.List;
import java.util.Set;

public interface AuthCache {
    public List<String> getAltParentChain(String docId);
    
    public String getAuthObject(String docId);

    public List<String> getParentChain(String docId);
    
    public void setInvalidationCallback(InvalidationCallback callback);

    public boolean isDescendantOf(String docId, Set<String> ancestors);
    
    public Collection<ProviderInfo> getAllProviderInfo();
    
    public AuthFilterInfo getAuthFilterInfo(String docId);
    
    public void addListener(AuthCacheChangeListener listener);
    
    public interface AuthCacheChangeListener <K,T>{
        /**
         * Passes ancestor lists from before and after a change alongside the key and new value.
         */
        void notifyListener(K key, T newValue, List oldAncestors, List newAncestors);
    }
}
