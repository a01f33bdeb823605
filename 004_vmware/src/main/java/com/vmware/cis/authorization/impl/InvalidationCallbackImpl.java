/*
 * Forwards each invalidation, for one object or for everything, unchanged to the authorization
 * manager it was built with, and keeps no state of its own.
 */
package com.vmware.cis.authorization.impl;

/**
 * Hands cache invalidations on to an authorization manager.
 */
public class InvalidationCallbackImpl implements InvalidationCallback {
   private final AuthorizationManagerImpl _authMgr;

   public InvalidationCallbackImpl(AuthorizationManagerImpl authMgr) {
      // There is no null check, so a null manager fails on the first invalidation, not here.
      _authMgr = authMgr;
   }

   @Override
   public void invalidate(String objectId) {
      // The object id is passed on as given, null included.
      _authMgr.invalidate(objectId);
   }

   @Override
   public void invalidateAll() {
      _authMgr.invalidateAll();
   }
}
