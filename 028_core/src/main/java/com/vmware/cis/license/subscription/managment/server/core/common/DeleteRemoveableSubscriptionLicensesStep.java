/*
 * Removes subscription licenses that are not bound to any scope. execute gets the candidates from
 * findAllRemoveableSubscriptionLicenseIds. That method queries every license entity of type
 * "SubscriptionLicense" and collects their ids into a set. It then subtracts the ids of the
 * entities in the scope-to-license map and converts the remaining ids into license URIs. The URIs
 * go to the system manager in a single removal call. Storage failures are rethrown as
 * ExecutionException, and other management failures as TerminalException.
 */
package com.vmware.cis.license.subscription.managment.server.core.common;

import com.vmware.cis.license.embedded.server.core.management.SystemManager;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.LicenseEntity;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.SubscriptionCisLicenseStorageDaoQueryHelper;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.SubscriptionLicenseEntity;
import com.vmware.cis.license.embedded.server.core.management.exception.ManagementException;
import com.vmware.cis.license.embedded.server.core.management.exception.StorageException;
import com.vmware.cis.license.embedded.server.core.management.helpers.UriUtil;
import com.vmware.cis.license.subscription.managment.server.core.process.ProcessContext;
import com.vmware.cis.license.subscription.managment.server.core.process.ProcessStep;
import com.vmware.cis.license.subscription.managment.server.core.process.configuration.ProcessConfiguration;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This implementation deletes all licenses that are subscriptions and are not assigned to any asset.
 */
public class DeleteRemoveableSubscriptionLicensesStep extends ProcessStep<ProcessContext<? extends ProcessConfiguration>> {

   private static final Logger _logger =
         LoggerFactory.getLogger(DeleteRemoveableSubscriptionLicensesStep.class);

   private final SystemManager _systemManager;
   private final SubscriptionCisLicenseStorageDaoQueryHelper _subscriptionStorageQueryHelper;


   public DeleteRemoveableSubscriptionLicensesStep(SystemManager systemManager,
         SubscriptionCisLicenseStorageDaoQueryHelper subscriptionStorageQueryHelper) {
      _systemManager = systemManager;
      _subscriptionStorageQueryHelper = subscriptionStorageQueryHelper;
   }

   @Override
   public void execute(ProcessContext<? extends ProcessConfiguration> context)
         throws ExecutionException, TerminalException {
      try {
         Collection<URI> removeableSubscriptionLicenseIds = findAllRemoveableSubscriptionLicenseIds();

         // Returning early here means removeLicenses is never called with an empty array.
         if (removeableSubscriptionLicenseIds.isEmpty()) {
            _logger.info("No subscription licenses need to be removed.");

            return;
         }

         _logger.info("Removing licenses: {}", removeableSubscriptionLicenseIds);

         // toArray(new URI[0]) lets the collection allocate an array of its exact size, so all
         // removals go through one call.
         _systemManager.removeLicenses(removeableSubscriptionLicenseIds.toArray(new URI[0]));
      } catch (StorageException e) {
         throw new ExecutionException("Deleting removable licenses was unsuccesful.", e);
      } catch (ManagementException e) {
         throw new TerminalException("Deleting removable licenses is not possible.", e);
      }
   }

   private Collection<URI> findAllRemoveableSubscriptionLicenseIds() throws StorageException {
      // Licenses are matched by the literal entity type name, and an empty result returns before
      // the assignment map is queried.
      List<LicenseEntity> allSubscriptionLicenseEntities =
            _subscriptionStorageQueryHelper.queryLicenseEntitiesByType("SubscriptionLicense");

      if (allSubscriptionLicenseEntities.isEmpty()) {
         return Collections.emptyList();
      }

      Collection<String> subscriptionLicenseEntitiesIds =
            getLicenseEntitiesIds(allSubscriptionLicenseEntities);
      // Only the values of the scope-id map are used, and each value's id marks that license as in
      // use; for example, stored ids {a, b, c} with map entries for a and c leave {b} to remove.
      Collection<SubscriptionLicenseEntity> assignedSubscriptionLicenseEntities =
            _subscriptionStorageQueryHelper.getScopeIdToSubscriptionLicenseEntity().values();
      Collection<String> assignedSubscriptionLicenseEntitiesIds =
            getLicenseEntitiesIds((Collection) assignedSubscriptionLicenseEntities);
      // removeAll changes only the fresh HashSet built by getLicenseEntitiesIds, not the lists
      // returned by the query helper.
      subscriptionLicenseEntitiesIds.removeAll(assignedSubscriptionLicenseEntitiesIds);

      return createLicenseIdsFromLicenseEntitiesIds(subscriptionLicenseEntitiesIds);
   }

   private static Collection<String> getLicenseEntitiesIds(
         Collection<? extends LicenseEntity> licenseEntities) {
      // A HashSet collapses duplicate ids, such as one license bound to several scopes, and lets
      // removeAll do a hashed lookup for each element.
      Collection<String> licenseEntitiesIds = new HashSet<>();

      for (LicenseEntity licenseEntity : licenseEntities) {
         licenseEntitiesIds.add(licenseEntity.getId());
      }

      return licenseEntitiesIds;
   }

   private static Collection<URI> createLicenseIdsFromLicenseEntitiesIds(
         Collection<String> licenseStringIds) {
      // Empty input returns an immutable empty list, which is fine because callers only read the
      // result.
      if (licenseStringIds.isEmpty()) {
         return Collections.emptyList();
      }

      Collection<URI> licenseIds = new ArrayList<>();

      for (String singleLicenseStringId : licenseStringIds) {
         // UriUtil turns each string id into a license URI; the output order follows HashSet
         // iteration and is therefore unspecified.
         licenseIds.add(UriUtil.createLicenseUri(singleLicenseStringId));
      }

      return licenseIds;
   }
}
