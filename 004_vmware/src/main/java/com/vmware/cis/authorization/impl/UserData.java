/*
 * Wraps a principal with a thread-safe reference count, a full-access flag fixed at construction
 * and an invalid flag. incRef and decRef adjust the count, and decRef tells the caller when the
 * last reference is gone.
 */
package com.vmware.cis.authorization.impl;

import com.vmware.cis.core.Principal;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * This class basically wraps a user object along with a reference count.
 * 
 */
class UserData
{   
   private final Principal _principal;
   private final AtomicInteger _refCount;
   private final boolean _fullAccess;
   /**
    * Volatile, so a flag set by one thread is seen by readers on other threads without locking.
    */
   private volatile boolean _invalid;

   public UserData(Principal principal, boolean fullAccess) {
      _principal = principal;
      _refCount = new AtomicInteger(0);
      _fullAccess = fullAccess;
      _invalid = false;
   }
   
   public void setInvalid(boolean invalid) {
      _invalid = invalid;
   }

   public boolean isInvalid() {
      return _invalid;
   }
   
   public Principal getPrincipal() {
      return _principal;
   }
   
   public boolean isFullAccess(){
      return _fullAccess;
   }
   
   public int getRef() {
      return _refCount.get();
   }
   
   /**
    * Overwrites the count outright, unlike the atomic increment and decrement.
    */
   public void setRef(int ref) {
      _refCount.set(ref);
   }
   
   public void incRef() {
      _refCount.incrementAndGet();
   }
   
   public boolean decRef() {
      // return true if the ref count drops to 0
      return _refCount.decrementAndGet() == 0;
   }
}
