package com.vmware.cis.authorization.impl;

/**
 * A cache of data read from a store, with its lifecycle and the changes since a version.
 *
 * @param <T> the cached data
 */
public interface StoreCache<T> {
   void init() throws Exception;

   void setInvalidationCallback(InvalidationCallback callback);

   /**
    * The current data.
    */
   T get();

   /**
    * The data changed since the given version (all of it when the version is null or unknown).
    */
   Delta<T> getDelta(String version);

   void shutdown() throws Exception;

   /**
    * Data with the version it brings the reader to, and whether it holds only the changes.
    */
   interface Delta<T> {
      T get();

      String getVersion();

      boolean isDelta();
   }
}
