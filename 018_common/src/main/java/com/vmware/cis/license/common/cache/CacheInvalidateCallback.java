/*
 * Callback interface whose one method is handed a value of type V when a cache value is
 * invalidated.
 */
package com.vmware.cis.license.common.cache;

public interface CacheInvalidateCallback<V> {

   public void cacheValueInvalidated(final V primaryKey);
}
