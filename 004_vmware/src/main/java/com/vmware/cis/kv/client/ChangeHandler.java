package com.vmware.cis.kv.client;

import java.util.List;

/**
 * Receives the changes of a subscription of a client cache.
 */
public interface ChangeHandler {
   void onPut(String key, ClientValue oldCacheValue, ClientValue newValue);

   void onDelete(String key, ClientValue oldCacheValue);

   void onConflict(String key, ClientValue currentValue, List<ClientValue> conflicts);

   void onError(String subID, Throwable throwable, boolean isSubscriptionInvalid);
}
