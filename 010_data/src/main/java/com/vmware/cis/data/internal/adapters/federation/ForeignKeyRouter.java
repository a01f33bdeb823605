package com.vmware.cis.data.internal.adapters.federation;

import com.vmware.cis.data.internal.util.PropertyUtil;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Routes predicates on foreign keys (properties other than the special ones): a key belongs to
 * the instance its server GUID names, or else the one the resolver gives.
 */
public final class ForeignKeyRouter extends AbstractKeyRouter {

   private final InstanceUuidResolver _instanceUuidResolver;

   public ForeignKeyRouter(InstanceUuidResolver instanceUuidResolver) {
      assert instanceUuidResolver != null;
      _instanceUuidResolver = instanceUuidResolver;
   }

   @Override
   protected Collection<Object> tryGetKeysForInstanceId(String property,
         Collection<Object> values, String targetInstanceId) {
      if (PropertyUtil.isSpecialProperty(property)) {
         return null;
      }
      List<Object> keys = new ArrayList<>(values.size());
      for (Object value : values) {
         String instanceUuid = value instanceof ManagedObjectReference
               ? ((ManagedObjectReference) value).getServerGuid()
               : _instanceUuidResolver.getInstanceUuid(value);
         if (instanceUuid == null) {
            // Not a key: the predicate is kept as it is.
            return null;
         }
         if (targetInstanceId.equals(instanceUuid) || isGlobalResource(instanceUuid)) {
            keys.add(value);
         }
      }
      return keys;
   }
}
