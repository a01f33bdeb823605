package com.vmware.cis.data.internal.adapters.property;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The back-compat providers by the properties they handle.
 */
public final class BackCompatPropertyProviderRepository<T extends BackCompatProvider> {

   private final Map<String, T> _providerByProperty;

   private BackCompatPropertyProviderRepository(Map<String, T> providerByProperty) {
      _providerByProperty = providerByProperty;
   }

   /**
    * @throws IllegalArgumentException if two providers handle the same property
    */
   public static <T extends BackCompatProvider> BackCompatPropertyProviderRepository<T> forProviders(
         Collection<T> providers) {
      Map<String, T> providerByProperty = new LinkedHashMap<>();
      for (T provider : providers) {
         for (String property : provider.getProperties()) {
            if (providerByProperty.put(property, provider) != null) {
               throw new IllegalArgumentException("Two providers for property " + property);
            }
         }
      }
      return new BackCompatPropertyProviderRepository<>(providerByProperty);
   }

   /** The properties handled, in registration order. */
   public Set<String> getProperties() {
      return Collections.unmodifiableSet(_providerByProperty.keySet());
   }

   /** The provider of the property, {@code null} if none handles it. */
   public T getProviderForProperty(String property) {
      return _providerByProperty.get(property);
   }
}
