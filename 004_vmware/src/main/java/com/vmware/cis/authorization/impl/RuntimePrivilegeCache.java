package com.vmware.cis.authorization.impl;

import com.vmware.cis.core.Principal;

/**
 * This interface provides a way to check whether a given user has
 * a given privilege on an object, including privileges that are only
 * implied for that object.
 */
public interface RuntimePrivilegeCache {
   
   /**
    * K is the type of the hint passed to the listener.
    */
   public interface ChangeListener<K> {
      public void notifyListener(K hint);
   }

   /**
    * AuthorizationProvider calls this with the privilege id "System.View".
    */
   public boolean hasPrivilege (final String objectId, final Principal user, final String privId);

   public void setInvalidationCallback (final InvalidationCallback cb);

   public void addListener (final ChangeListener listener);

}
