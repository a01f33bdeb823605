/*
 * Holds the settings that the VMOMI data providers share: a required vmodl context, an HTTP
 * configuration factory, an authenticator factory built from both, and a property value converter.
 * The builder collects the settings, build checks them, and the config keeps them fixed
 * afterwards. The authenticator factory and the converter are always the defaults made in the
 * constructor.
 */
package com.vmware.cis.data.internal.adapters.vmomi;

import com.vmware.cis.data.internal.adapters.vmomi.impl.DefaultVmomiAuthenticatorFactory;
import com.vmware.cis.data.internal.adapters.vmomi.impl.DefaultVmomiPropertyValueConverter;
import com.vmware.cis.data.internal.adapters.vmomi.impl.HttpConfigurationFactory;
import com.vmware.cis.data.internal.adapters.vmomi.impl.SharedHttpConfigurationFactory;
import com.vmware.vim.vmomi.core.types.VmodlContext;

/**
 * Configuration of the VMOMI data providers: the vmodl context, how HTTP connections and logins
 * are made, and how property values are converted.
 */
public final class VmomiDataProviderConfig {

   private final VmodlContext _evdatixContext;
   private final HttpConfigurationFactory _vlsiHttpConfigFactory;
   private final VmomiAuthenticatorFactory _authenticatorFactory;
   private final VmomiPropertyValueConverter _propertyValueConverter;

   private VmomiDataProviderConfig(Builder builder) {
      _evdatixContext = builder._evdatixContext;
      // If the builder got no factory, a new SharedHttpConfigurationFactory is created for each
      // config.
      _vlsiHttpConfigFactory = builder._httpConfigFactory != null
            ? builder._httpConfigFactory : new SharedHttpConfigurationFactory();
      // Built after the HTTP factory is chosen, so logins use the same factory that
      // getVlsiHttpConfigFactory returns.
      _authenticatorFactory = new DefaultVmomiAuthenticatorFactory(_evdatixContext,
            _vlsiHttpConfigFactory, null);
      _propertyValueConverter = new DefaultVmomiPropertyValueConverter();
   }

   public VmodlContext getEvdatixContext() {
      return _evdatixContext;
   }

   public HttpConfigurationFactory getVlsiHttpConfigFactory() {
      return _vlsiHttpConfigFactory;
   }

   /** Logs in to vCenter endpoints with the caller's token. */
   public VmomiAuthenticatorFactory getAuthenticatorFactory() {
      return _authenticatorFactory;
   }

   public VmomiPropertyValueConverter getPropertyValueConverter() {
      return _propertyValueConverter;
   }

   /**
    * Builds a {@link VmomiDataProviderConfig}; the vmodl context is required.
    */
   public static final class Builder {
      private VmodlContext _evdatixContext;
      private HttpConfigurationFactory _httpConfigFactory;

      private Builder() {
      }

      public static Builder create() {
         return new Builder();
      }

      /**
       * Required; leaving it unset makes build throw.
       */
      public Builder withEvdatixContext(VmodlContext evdatixContext) {
         _evdatixContext = evdatixContext;
         return this;
      }

      /** Defaults to a {@link SharedHttpConfigurationFactory}. */
      public Builder withHttpConfigurationFactory(HttpConfigurationFactory httpConfigFactory) {
         _httpConfigFactory = httpConfigFactory;
         return this;
      }

      public VmomiDataProviderConfig build() {
         // The context is checked only when building; the setters accept any value, including
         // null.
         if (_evdatixContext == null) {
            throw new IllegalArgumentException("A vmodl context is required.");
         }
         return new VmomiDataProviderConfig(this);
      }
   }
}
