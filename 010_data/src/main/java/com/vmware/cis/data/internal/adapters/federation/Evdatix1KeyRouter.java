package com.vmware.cis.data.internal.adapters.federation;

import com.vmware.cis.data.internal.util.PropertyUtil;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Internal router that implements EVDATIX 1 keys routing: model keys that are managed object
 * references belong to the instance their server GUID names.
 */
public final class Evdatix1KeyRouter extends AbstractKeyRouter {

   @Override
   protected Collection<Object> tryGetKeysForInstanceId(String property,
         Collection<Object> values, String targetInstanceId) {
      if (!PropertyUtil.isModelKey(property)) {
         return null;
      }
      // The references of the instance (or of the global server); null if a value is not a
      // reference with a server GUID.
      List<Object> keys = new ArrayList<>(values.size());
      for (Object value : values) {
         if (!(value instanceof ManagedObjectReference)
               || ((ManagedObjectReference) value).getServerGuid() == null) {
            return null;
         }
         String serverGuid = ((ManagedObjectReference) value).getServerGuid();
         if (targetInstanceId.equals(serverGuid) || isGlobalResource(serverGuid)) {
            keys.add(value);
         }
      }
      return keys;
   }
}
