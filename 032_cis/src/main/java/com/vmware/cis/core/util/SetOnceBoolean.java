package com.vmware.cis.core.util;

/**
 * A flag that starts false and can be set to true once.
 */
public final class SetOnceBoolean {
   private volatile boolean _value;

   public boolean get() {
      return _value;
   }

   /**
    * Sets the flag.
    *
    * @throws IllegalStateException when it was already set
    */
   public synchronized void flip() {
      if (_value) {
         throw new IllegalStateException("Already set");
      }
      _value = true;
   }
}
