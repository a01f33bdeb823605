package com.vmware.cis.authorization.impl;

/**
 * Told by the caches when the data an authorization decision rests on has changed.
 */
public interface InvalidationCallback {
   /**
    * The data of one object (by id) changed.
    */
   void invalidate(String objectId);

   /**
    * Any data may have changed.
    */
   void invalidateAll();
}
