/*
 * Builds the license storage DAO used for subscription licensing. Each call layers a subscription
 * wrapper, which also receives the decoder and resolver given at construction, over a DAO that
 * works against the repository.
 */
package com.vmware.cis.license.embedded.server.core.management.dao.licstorage.impl;

import com.vmware.cis.license.embedded.server.common.repository.Repository;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.CisLicenseStorageDao;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.CisLicenseStorageDaoFactory;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.SubscriptionCisLicenseStorageDao;
import com.vmware.cis.license.embedded.server.core.subscription.decode.SubscriptionLicenseDecoder;
import com.vmware.cis.license.server.common.vc.VcLduResolver;

public class SubscriptionCisLicenseStorageDaoFactory implements
   CisLicenseStorageDaoFactory {
   /**
    * Shared by every DAO this factory returns; the factory keeps no other state.
    */
   private final Repository _repository;
   private final SubscriptionLicenseDecoder _subscriptionLicenseDecoder;
   private final VcLduResolver _vcLduResolver;

   public SubscriptionCisLicenseStorageDaoFactory(
      Repository repository,
      SubscriptionLicenseDecoder subscriptionLicenseDecoder,
      VcLduResolver vcLduResolver) {
      _repository = repository;
      _subscriptionLicenseDecoder = subscriptionLicenseDecoder;
      _vcLduResolver = vcLduResolver;
   }

   /**
    * Returns a subscription-aware wrapper around a repository based
    * cisLicenseStorageDao
    */
   @Override
   public SubscriptionCisLicenseStorageDao getCisLicenseStorageDao() {
      // A new repository DAO and wrapper are made on each call, so callers never share a DAO
      // instance, though all of them share the one repository.
      CisLicenseStorageDao cisLicenseStorageDao = 
         new RepositoryCisLicenseStorageDaoImpl(_repository);
      return new SubscriptionCisLicenseStorageDaoWrapperImpl(
         cisLicenseStorageDao, 
         _subscriptionLicenseDecoder,
         _vcLduResolver);
   }
}
