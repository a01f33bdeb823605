package com.vmware.cis.data.internal.adapters.federation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Internal router that implements EVDATIX 2 keys routing.
 * <p>
 * Keys that belong to a global resource are returned as part of any filtered set.
 */
public final class Evdatix2KeyRouter extends AbstractKeyRouter {

   /* ------------------------------------------------------------------------------------------
    *                                      I N S T   F I E L D S
    * ------------------------------------------------------------------------------------------ */

   private final InstanceUuidResolver _instanceUuidResolver;

   /* ------------------------------------------------------------------------------------------
    *                          C O N S T R U C T O R   &   I N I T
    * ------------------------------------------------------------------------------------------ */

   /**
    * Creates a new key router. The router requires an 'InstanceUuidResolver' in order to determine
    * the instanceUuid of each key.
    */
   public Evdatix2KeyRouter(InstanceUuidResolver instanceUuidResolver) {
      // Only an assertion guards this, so with assertions disabled a null resolver is stored and
      // fails later at the first lookup.
      assert instanceUuidResolver != null;
      _instanceUuidResolver = instanceUuidResolver;
   }

   /* ------------------------------------------------------------------------------------------
    *                            O V E R R I D E   M E T H O D S
    * ------------------------------------------------------------------------------------------ */

   @Override
   protected final Collection<Object> tryGetKeysForInstanceId(String propertyName,
         Collection<Object> keys, String instanceUuid) {
      assert propertyName != null;
      assert keys != null;
      assert instanceUuid != null;

      List<Object> keysForService = new ArrayList<>(keys.size());
      for (Object key : keys) {
         // One unresolvable key makes the whole call return null rather than a partial list; keys
         // gathered so far are discarded.
         String keyInstanceUuid = _instanceUuidResolver.getInstanceUuid(key);

         // Instance id cannot be extracted
         if (keyInstanceUuid == null) {
            return null;
         } else if (instanceUuid.equals(keyInstanceUuid) || isGlobalResource(keyInstanceUuid)) {
            // Global-resource keys pass for every instance uuid, so one key can appear in the
            // filtered sets of several instances.
            keysForService.add(key);
         }
      }
      return keysForService;
   }
}
