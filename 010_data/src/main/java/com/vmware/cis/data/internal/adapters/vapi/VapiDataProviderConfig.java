package com.vmware.cis.data.internal.adapters.vapi;

import com.vmware.cis.data.internal.adapters.tagging.TaggableEntityReferenceConverter;
import com.vmware.vapi.std.DynamicID;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;

import java.util.Locale;

/**
 * Configuration of the vAPI data providers: how to reach the endpoints, the locale and read
 * timeout of the calls, and how values are converted.
 */
public final class VapiDataProviderConfig {

   private final VapiApiProviderFactory _vapiApiProviderFactory;
   private final int _readTimeout;
   private final Locale _locale;
   private final VapiPropertyValueConverter _propertyValueConverter;
   private final TaggableEntityReferenceConverter _taggableEntityReferenceConverter;

   private VapiDataProviderConfig(Builder builder) {
      _vapiApiProviderFactory = builder._vapiApiProviderFactory;
      _readTimeout = builder._readTimeout;
      _locale = builder._locale;
      _propertyValueConverter = new VapiPropertyValueConverter.DefaultConverter();
      _taggableEntityReferenceConverter = new ManagedObjectReferenceConverter();
   }

   public VapiApiProviderFactory getVapiApiProviderFactory() {
      return _vapiApiProviderFactory;
   }

   /** The read timeout of the calls, in milliseconds. */
   public int getReadTimeout() {
      return _readTimeout;
   }

   public Locale getLocale() {
      return _locale;
   }

   public VapiPropertyValueConverter getPropertyValueConverter() {
      return _propertyValueConverter;
   }

   /** Converts tagged entities: managed object references to and from vAPI dynamic ids. */
   public TaggableEntityReferenceConverter getTaggableEntityReferenceConverter() {
      return _taggableEntityReferenceConverter;
   }

   /**
    * Builds a {@link VapiDataProviderConfig}.
    */
   public static final class Builder {
      private final VapiApiProviderFactory _vapiApiProviderFactory;
      private final int _readTimeout;
      private final Locale _locale = Locale.getDefault();

      private Builder(VapiApiProviderFactory vapiApiProviderFactory, int readTimeout) {
         _vapiApiProviderFactory = vapiApiProviderFactory;
         _readTimeout = readTimeout;
      }

      /**
       * @param vapiApiProviderFactory makes the API providers of the endpoints; required
       * @param readTimeout the read timeout of the calls in milliseconds; positive
       */
      public static Builder create(VapiApiProviderFactory vapiApiProviderFactory, int readTimeout) {
         if (vapiApiProviderFactory == null) {
            throw new IllegalArgumentException("A vAPI API provider factory is required.");
         }
         if (readTimeout <= 0) {
            throw new IllegalArgumentException("The read timeout must be positive: " + readTimeout);
         }
         return new Builder(vapiApiProviderFactory, readTimeout);
      }

      public VapiDataProviderConfig build() {
         return new VapiDataProviderConfig(this);
      }
   }

   /**
    * A tagged vCenter entity is a managed object reference; the tagging service names it by a
    * dynamic id of the same type and id.
    */
   private static final class ManagedObjectReferenceConverter
         implements TaggableEntityReferenceConverter {
      @Override
      public DynamicID convertComparableValue(Object value) {
         if (!(value instanceof ManagedObjectReference)) {
            throw new IllegalArgumentException("Expected a ManagedObjectReference: " + value);
         }
         ManagedObjectReference ref = (ManagedObjectReference) value;
         return new DynamicID(ref.getType(), ref.getValue());
      }

      @Override
      public Object convertPropertyValue(DynamicID id, String typeName) {
         return new ManagedObjectReference(id.getType(), id.getId());
      }
   }
}
