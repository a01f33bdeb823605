/*
 * Builds a lookup-service-based ServiceLocator from the service configuration, feature states,
 * configuration service and EVDATIX context. The lookup service registration is not fetched at
 * creation time: it is wrapped in a Provider, so the locator gets it from the client factory
 * whenever get is called. The local host id, by contrast, is read from lookupService once, when
 * the locator is built.
 */
package com.vmware.cis.data.service.impl;

import com.vmware.cis.data.config.ServiceConfiguration;
import com.vmware.cis.data.internal.adapters.lookup.LsBasedServiceLocator;
import com.vmware.cis.data.internal.adapters.lookup.ServiceLocator;
import com.vmware.cis.data.provider.feature.FeatureStates;
import com.vmware.cis.data.service.LookupServiceClientFactory;
import com.vmware.vim.binding.lookup.ServiceRegistration;
import com.vmware.vim.vmomi.core.types.VmodlContext;
import com.vmware.vise.util.client.configuration.ConfigurationService;
import com.vmware.vise.vim.lookup.LookupService;

import javax.inject.Provider;

public final class LocatorFactory {

   public static ServiceLocator createServiceLocator(
         final ServiceConfiguration serviceConfiguration,
         final LookupServiceClientFactory lsClientFactory,
         final ConfigurationService configurationService,
         final FeatureStates featureStates, final LookupService lookupService,
         final VmodlContext evdatixContext) {

      // Each get call asks the client factory again, so this factory keeps no registration of its
      // own.
      Provider<ServiceRegistration> lsProvider = new Provider<ServiceRegistration>() {
         @Override
         public ServiceRegistration get() {
            return lsClientFactory.getLookupService();
         }
      };
      return new LsBasedServiceLocator(lsProvider, serviceConfiguration,
                                       lookupService.getLocalHostId(),
                                       featureStates, configurationService, evdatixContext,
                                       false);
   }

}
