/*
 * Wraps another capability factory with a 100-entry LRU cache keyed by capability id, add-on
 * features and end-user date. On a miss, the wrapped factory builds the capability and the result
 * is stored. On a hit, the cached object is returned, and if the DLF data carries an expiration
 * date its expiration properties are replaced in place, so every holder of that cached instance
 * sees the change.
 */
package com.vmware.cis.license.embedded.server.core.serialkey.decode.impl;

import com.vmware.cis.license.common.cache.Cache;
import com.vmware.cis.license.common.cache.impl.LruCacheImpl;
import com.vmware.cis.license.common.misc.Util;
import com.vmware.cis.license.embedded.server.core.dlf.DlfLicenseData;
import com.vmware.cis.license.embedded.server.core.misc.ExpirationUtil;
import com.vmware.cis.license.embedded.server.core.serialkey.decode.LicenseProductCapabilityFactory;
import com.vmware.vim.binding.cis.license.LicenseProductCapability;
import com.vmware.vim.binding.vmodl.KeyAnyValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class CacheLicenseProductCapabilityFactoryImpl implements LicenseProductCapabilityFactory {

   /**
    * Called only on a cache miss.
    */
   private final LicenseProductCapabilityFactory _capabilityFactory;
   private final Cache<String, LicenseProductCapability> _dlfIdToProductCapabilityCache;

   public CacheLicenseProductCapabilityFactoryImpl(
         LicenseProductCapabilityFactory capabilityFactory) {
      _dlfIdToProductCapabilityCache = new LruCacheImpl<String, LicenseProductCapability>(100);
      _capabilityFactory = capabilityFactory;
   }

   @Override
   public LicenseProductCapability createProductCapability(DlfLicenseData dlfData, Calendar endUserDate) {
      boolean isNewCapability = false;
      String cacheId = getCacheKey(dlfData, endUserDate);
      LicenseProductCapability capability = _dlfIdToProductCapabilityCache.get(cacheId);
      if (capability == null) {
         capability = _capabilityFactory.createProductCapability(dlfData, endUserDate);
         _dlfIdToProductCapabilityCache.put(cacheId, capability);
         isNewCapability = true;
      }

      // If it is new capability we have already updated it with the
      // expiration
      if (!isNewCapability && dlfData.getExpirationDate() != null) {
         // Rebuilds the property array by copying the current properties, dropping the existing
         // expiration entries and then appending entries built from the DLF expiration date, so
         // repeated hits do not pile up duplicate expiration entries.
         ArrayList<KeyAnyValue> properties = new ArrayList<KeyAnyValue>();
         if (!Util.isNullOrEmpty(capability.getProperties())) {
            properties.addAll(Arrays.asList(capability.getProperties()));
         }
         ExpirationUtil.removeExpirationProperties(properties);
         properties.addAll(ExpirationUtil
               .getExpirationProperties(dlfData.getExpirationDate()));

         capability.setProperties(properties.toArray(new KeyAnyValue[properties.size()]));
      }

      return capability;
   }

   /**
    * Concatenates the capability id, every add-on feature and the end-user date in milliseconds,
    * with no separators. For example, id "C", add-ons ["a","b"] and a date of 1000 ms give
    * "Cab1000". With no add-ons and no date, the key is the id alone.
    */
   private String getCacheKey(DlfLicenseData data, Calendar endUserDate) {
      String cacheId = data.getProductCapabilityId();
      List<String> addonFeatures = data.getAddonFeatures();
      if (!Util.isNullOrEmpty(addonFeatures)) {
         StringBuilder builder = new StringBuilder();
         for (String feature : addonFeatures) {
            builder.append(feature);
         }
         cacheId += builder.toString();
      }
      if (endUserDate != null) {
         cacheId += endUserDate.getTimeInMillis();
      }
      return cacheId;
   }

}
