package com.vmware.cis.license.vpx.server.core.oldmanagement.impl;

import com.vmware.cis.license.common.misc.Pair;
import com.vmware.cis.license.common.misc.Util;
import com.vmware.cis.license.embedded.server.core.management.helpers.IdUtil;
import com.vmware.cis.license.vpx.server.core.oldmanagement.LicenseAssignmentManager;
import com.vmware.cis.license.vpx.server.core.oldmanagement.LicenseAssignmentManagerException;
import com.vmware.cis.license.vpx.server.core.oldmanagement.dao.licstorage.LicenseEntity;
import com.vmware.cis.license.vpx.server.core.oldmanagement.dao.licstorage.LicenseEntityIdentification;
import com.vmware.cis.license.vpx.server.core.oldmanagement.dao.licstorage.LicenseStorageDao;
import com.vmware.cis.license.vpx.server.core.oldmanagement.dao.licstorage.LicenseStorageException;
import com.vmware.vim.binding.vim.LicenseManager;
import com.vmware.vim.binding.vmodl.KeyAnyValue;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The public methods parse and check entity ids and then hand off to the abstract *Int methods.
 * The final methods guarantee that subclasses only ever receive an identification that passed
 * checkAndThrowIfInvalidEntityId. unregisterEntity and updateUsage are not final, so an override
 * can bypass that check.
 */
public abstract class LicenseAssignmentManagerBaseImpl implements LicenseAssignmentManager {

   static final String ENTITYID_SCOPE_SEPARATOR = ":";

   private static final String EMPTY_SCOPE_ID = "";

   private static final Log _log = LogFactory.getLog(LicenseAssignmentManagerBaseImpl.class);

   protected final LicenseStorageDao _licenseStorageDao;

   /**
    * Constructor.
    *
    * @param licenseStorageDao
    *           - storage layer
    */
   public LicenseAssignmentManagerBaseImpl(LicenseStorageDao licenseStorageDao) {
      _licenseStorageDao = licenseStorageDao;
   }


   @Override
   public final LicenseManager.LicenseInfo updateAssignedLicense(String entityId, String licenseKey,
         String entityDisplayName)
         throws LicenseAssignmentManagerException {
      LicenseEntityIdentification entityIdentification = buildEntityIdentification(entityId);

      // The public update never allows a renewal license to be replaced by an evaluation one, and
      // always asks for the resulting LicenseInfo.
      LicenseManager.LicenseInfo result =
            updateAssignedLicenseInt(entityIdentification, licenseKey, entityDisplayName, false,
                  true);

      return result;
   }


   /**
    * {@inheritDoc}
    */
   @Override
   public final void removeAssignedLicense(String entityId)
         throws LicenseAssignmentManagerException {
      LicenseEntityIdentification entityIdentification = buildEntityIdentification(entityId);
      removeAssignedLicenseInt(entityIdentification);
   }


   /**
    * {@inheritDoc}
    */
   @Override
   public final List<com.vmware.vim.binding.vim.LicenseAssignmentManager.LicenseAssignment> queryAssignedLicenses(
         String entityId)
         throws LicenseAssignmentManagerException {
      LicenseEntityIdentification[] entityIdentifications;
      // A null or empty id means "all entities" and is passed on as a null array. A specific id is
      // first checked for existence, so a missing entity raises InvalidArgument instead of
      // returning an empty list.
      if (Util.isNullOrEmpty(entityId)) {
         entityIdentifications = null;
      } else {
         LicenseEntityIdentification entityIdentification = buildEntityIdentification(entityId);

         LicenseEntity licenseEntity =
               queryDaoLicenseEntityOrNullIfNotFound(entityIdentification, _licenseStorageDao);
         if (licenseEntity == null) {
            String entityIdentificationAsString =
                  getEntityIdentificationAsString(entityIdentification);
            throw new LicenseAssignmentManagerException.InvalidArgument(
                  LicenseAssignmentManagerException.InvalidArgument.ReasonType.ENTITY_ID_ERROR,
                  entityIdentificationAsString,
                  String.format("Not found entity id: %s", entityIdentificationAsString));
         }

         entityIdentifications = new LicenseEntityIdentification[] { entityIdentification };
      }

      List<com.vmware.vim.binding.vim.LicenseAssignmentManager.LicenseAssignment> assignments =
            queryAssignedLicensesInt(entityIdentifications, null, false);
      // Only the query-all form treats an empty result as NotFound. It is reported as
      // NO_REGISTERED_ASSETS.
      if (Util.isNullOrEmpty(entityId) && assignments.size() == 0) {
         throw new LicenseAssignmentManagerException.NotFound(
               LicenseAssignmentManagerException.NotFound.ReasonType.NO_REGISTERED_ASSETS, "",
               "Unable to query assignments, there are no registered assets");
      }
      return assignments;
   }


   @Override
   public final List<com.vmware.vim.binding.vim.LicenseAssignmentManager.LicenseAssignment> queryAssignedLicensesEx(
         String[] entityIds, String scope)
         throws LicenseAssignmentManagerException {
      LicenseEntityIdentification[] entityIdentifications;
      // Here ids are not split on the separator. The same scope argument is applied to every id,
      // and a null or empty array means all entities.
      if (Util.isNullOrEmpty(entityIds)) {
         entityIdentifications = null;
      } else {
         List<LicenseEntityIdentification> identifications = new ArrayList<>();
         for (String entityId : entityIds) {
            LicenseEntityIdentification entityIdentification =
                  buildEntityIdentification(entityId, scope);
            identifications.add(entityIdentification);
         }
         entityIdentifications =
               identifications.toArray(new LicenseEntityIdentification[identifications.size()]);
      }

      List<com.vmware.vim.binding.vim.LicenseAssignmentManager.LicenseAssignment> assignments =
            queryAssignedLicensesInt(entityIdentifications, scope != null ? scope : EMPTY_SCOPE_ID, false);
      return assignments;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public final com.vmware.vim.binding.vim.LicenseAssignmentManager.FeatureLicenseAvailability[] isFeatureAvailable(
         com.vmware.vim.binding.vim.LicenseAssignmentManager.EntityFeaturePair[] entityFeaturePairs)
         throws LicenseAssignmentManagerException {
      List<Pair<LicenseEntityIdentification, com.vmware.vim.binding.vim.LicenseAssignmentManager.EntityFeaturePair>> entityIdentificationToEntityFeaturePairs =
            new ArrayList<Pair<LicenseEntityIdentification, com.vmware.vim.binding.vim.LicenseAssignmentManager.EntityFeaturePair>>();
      // Each id may carry its own scope after the separator. Pairs keep the order of the input
      // array.
      for (com.vmware.vim.binding.vim.LicenseAssignmentManager.EntityFeaturePair entityFeaturePair : entityFeaturePairs) {
         LicenseEntityIdentification entityIdentification =
               buildEntityIdentification(entityFeaturePair.getEntityId());

         entityIdentificationToEntityFeaturePairs.add(new Pair<LicenseEntityIdentification, com.vmware.vim.binding.vim.LicenseAssignmentManager.EntityFeaturePair>(
               entityIdentification, entityFeaturePair));
      }

      return isFeatureAvailableInt(entityIdentificationToEntityFeaturePairs);
   }


   /**
    * {@inheritDoc}
    */
   @Override
   public final void updateFeatureInUse(String entityId, String feature, boolean inUse)
         throws LicenseAssignmentManagerException {
      LicenseEntityIdentification entityIdentification = buildEntityIdentification(entityId);
      updateFeatureInUseInt(entityIdentification, feature, inUse);
   }


   @Override
   public final com.vmware.vim.binding.vim.LicenseAssignmentManager.LicenseAssignment updateEntity(
         String entityId, String scope, KeyAnyValue[] args)
         throws LicenseAssignmentManagerException {
      LicenseEntityIdentification entityIdentification = buildEntityIdentification(entityId, scope);
      checkAndThrowIfInvalidEntityId(entityIdentification);

      return updateEntityInt(entityIdentification, args);
   }


   @Override
   public final List<com.vmware.vim.binding.vim.LicenseAssignmentManager.LicenseAssignment> updateEntitiesProperties(
         com.vmware.vim.binding.vim.LicenseAssignmentManager.EntityArgs[] entitiesArgs,
         String scope, boolean returnResult) throws LicenseAssignmentManagerException {
      List<Pair<LicenseEntityIdentification, KeyAnyValue[]>> entitiyIdentificationToArgs = new ArrayList<Pair<LicenseEntityIdentification, KeyAnyValue[]>>();
      // Every id in the batch is validated before updateEntitiesPropertiesInt runs. One malformed
      // id therefore fails the whole call before any entity is handed on.
      for (com.vmware.vim.binding.vim.LicenseAssignmentManager.EntityArgs entityArg : entitiesArgs) {
         String entityId = entityArg.getEntityId();
         KeyAnyValue[] args = entityArg.getArgs();

         LicenseEntityIdentification entityIdentification =
               buildEntityIdentification(entityId, scope);
         checkAndThrowIfInvalidEntityId(entityIdentification);

         entitiyIdentificationToArgs.add(new Pair<LicenseEntityIdentification, KeyAnyValue[]>(
               entityIdentification, args));
      }

      return updateEntitiesPropertiesInt(entitiyIdentificationToArgs, returnResult);
   }


   /**
    * {@inheritDoc}
    */
   @Override
   public final void registerEntity(String entityId, String productName,
         String productVersion, String displayName, int cost,
         Calendar evaluationExpiry, String evaluationKey, String fileVersion)
         throws LicenseAssignmentManagerException {
      // The id string may carry a scope after the separator. Parsing and validation happen before
      // registerEntityInt is called.
      LicenseEntityIdentification entityIdentification = buildEntityIdentification(entityId);
      registerEntityInt(entityIdentification, productName, productVersion, displayName, cost,
            evaluationExpiry, evaluationKey, fileVersion);
   }


   /**
    * {@inheritDoc}
    */
   @Override
   public void unregisterEntity(String entityId)
         throws LicenseAssignmentManagerException {

      LicenseEntityIdentification entityIdentification = buildEntityIdentification(entityId);
      unregisterEntityInt(entityIdentification);
   }


   /**
    * {@inheritDoc}
    */
   @Override
   public void updateUsage(String entityId, int usage)
         throws LicenseAssignmentManagerException {

      LicenseEntityIdentification entityIdentification = buildEntityIdentification(entityId);
      updateUsageInt(entityIdentification, usage);
   }

   /**
    * Builds entity identification based on the specified string
    * representation of the entity id.
    *
    * @param entityId
    *           entity id that has to be parsed
    *
    * @return built entity identification
    */
   public static LicenseEntityIdentification buildEntityIdentification(String entityId)
         throws LicenseAssignmentManagerException {
      Pair<String, String> entityIdAndScope = extractEntityIdAndScope(entityId);
      entityId = entityIdAndScope.getFirst();
      String scope = entityIdAndScope.getSecond();

      LicenseEntityIdentification entityIdentification =
            new LicenseEntityIdentification(entityId, scope);
      checkAndThrowIfInvalidEntityId(entityIdentification);
      return entityIdentification;
   }

   /**
    * Builds entity identification based on the specified license assignment object.
    *
    * @param assignment license assignment
    * @return built entity identification
    */
   protected static LicenseEntityIdentification buildEntityIdentification(
         com.vmware.vim.binding.vim.LicenseAssignmentManager.LicenseAssignment assignment) {
      LicenseEntityIdentification entityIdentification =
            new LicenseEntityIdentification(assignment.getEntityId(), assignment.getScope());
      return entityIdentification;
   }

   /**
    * The scope is taken as given and not parsed out of entityId. Only the entity id is validated.
    */
   private static LicenseEntityIdentification buildEntityIdentification(String entityId, String scope)
         throws LicenseAssignmentManagerException {
      LicenseEntityIdentification entityIdentification = new LicenseEntityIdentification(entityId, scope);
      checkAndThrowIfInvalidEntityId(entityIdentification);
      return entityIdentification;
   }


   /**
    * Parses string representation of entity id and extracts entity id and scope.
    *
    * @param entityId
    *           entity full id
    * @return pair of entity id and scope
    */
   static Pair<String, String> extractEntityIdAndScope(String entityId) {
      if (entityId == null) {
         return new Pair<String, String>(null, null);
      }

      if (Util.isNullOrEmpty(entityId)) {
         entityId = "";
      }

      String resEntityId = entityId;
      String resScope = null;

      int indx = entityId.indexOf(ENTITYID_SCOPE_SEPARATOR);
      if (indx != -1) {
         resEntityId = entityId.substring(0, indx).trim();
         resScope = entityId.substring(indx + 1).trim();

         if (Util.isNullOrEmpty(resScope)) {
            resScope = null;
         }
      }

      return new Pair<String, String>(resEntityId, resScope);
   }


   /**
    * Checks the specified entity id for correctness.
    *
    * @param entityIdentification
    *           entity id to check
    */
   protected static void checkAndThrowIfInvalidEntityId(
         LicenseEntityIdentification entityIdentification)
         throws LicenseAssignmentManagerException {
      String entityId = entityIdentification.getEntityId();
      if (!IdUtil.isWellFormattedAssetInstanceId(entityId)) {
         throw new LicenseAssignmentManagerException.InvalidArgument(
               LicenseAssignmentManagerException.InvalidArgument.ReasonType.ENTITY_ID_ERROR,
               getEntityIdentificationAsString(entityIdentification), String.format(
                     "Illegal entity id: %s",
                     getEntityIdentificationAsString(entityIdentification)));
      }
   }


   /**
    * Returns string representation of the specified entity identification object.
    *
    * @param entityIdentification
    *           entity identification object
    * @return string representation of the specified entity identification object
    */
   protected static String getEntityIdentificationAsString(
         LicenseEntityIdentification entityIdentification) {
      String entityFullId = entityIdentification.getEntityId();
      if (!Util.isNullOrEmpty(entityIdentification.getScope())) {
         entityFullId += ":" + entityIdentification.getScope();
      }
      return entityFullId;
   }


   /**
    * Retrieves the {@link LicenseEntity} object from the storage layer.
    * This {@link LicenseEntity} object is specified by the specified
    * entity identification object.
    *
    * @param entityIdentification
    *           entity identification object
    *
    * @param licenseStorageDao
    *           - storage layer
    *
    * @return {@link LicenseEntity} object or <code>null</code> if
    *         there is no an entity with the same
    *         {@link LicenseEntityIdentification}
    */
   protected static LicenseEntity queryDaoLicenseEntityOrNullIfNotFound(
         LicenseEntityIdentification entityIdentification, LicenseStorageDao licenseStorageDao)
         throws LicenseAssignmentManagerException {
      // A storage failure is raised as StorageException, never turned into null. A null or empty
      // result means not found. If several entities match, only the first is returned.
      LicenseEntity[] licenseEntities = null;
      try {
         licenseEntities =
               licenseStorageDao.getLicenseEntities(new LicenseEntityIdentification[] {
                     entityIdentification }, null, null, false);
      } catch (LicenseStorageException e) {
         throw new LicenseAssignmentManagerException.StorageException(String.format(
               "Unable to retrieve license entity %s from storage",
               getEntityIdentificationAsString(entityIdentification)), e);
      }
      if (licenseEntities == null || licenseEntities.length <= 0) {
         return null;
      }
      return licenseEntities[0];
   }


   /**
    * Retrieves the {@link LicenseEntity} object from the storage layer.
    * This {@link LicenseEntity} object is specified by the specified
    * entity identification object.
    *
    * @param entityIdentification
    *           entity identification object
    *
    * @param licenseStorageDao
    *           - storage layer
    *
    * @return {@link LicenseEntity} object
    * @throws LicenseAssignmentManagerException.NotFound
    *            in case there is no an entity with the same
    *            {@link LicenseEntityIdentification}
    */
   protected static LicenseEntity queryDaoLicenseEntityOrThrowIfNotFound(
         LicenseEntityIdentification entityIdentification, LicenseStorageDao licenseStorageDao)
         throws LicenseAssignmentManagerException {
      LicenseEntity licenseEntity =
            queryDaoLicenseEntityOrNullIfNotFound(entityIdentification, licenseStorageDao);
      if (licenseEntity == null) {
         // The exception carries the bare entity id, while its message shows the id with its
         // scope.
         throw new LicenseAssignmentManagerException.NotFound(
               LicenseAssignmentManagerException.NotFound.ReasonType.ENTITY_NOT_FOUND_ERROR,
               entityIdentification.getEntityId(), String.format("Missing license entity %s",
                     getEntityIdentificationAsString(entityIdentification)));
      }
      return licenseEntity;
   }


   /**
    * Adds a new {@link LicenseEntity} object to the storage layer.
    *
    * @param licenseEntity
    *           {@link LicenseEntity} object to add
    */
   protected void addDaoLicenseEntity(LicenseEntity licenseEntity)
         throws LicenseAssignmentManagerException.StorageException {
      LicenseEntityIdentification entityIdentification = licenseEntity.getEntityIdentification();
      try {
         _licenseStorageDao.addEntity(licenseEntity);
      } catch (LicenseStorageException e) {
         throw new LicenseAssignmentManagerException.StorageException(String.format(
               "Unable to store license entity %s",
               getEntityIdentificationAsString(entityIdentification)), e);
      }
   }


   /**
    * Updates entity information in a persistence storage.
    *
    * @param licenseEntityForUpdate
    *           license entity for update
    */
   protected void updateDaoLicenseEntity(LicenseEntity licenseEntityForUpdate,
         boolean shouldUpdateEntityCost)
         throws LicenseAssignmentManagerException.StorageException {
      LicenseEntityIdentification entityIdentification =
            licenseEntityForUpdate.getEntityIdentification();

      try {
         _licenseStorageDao.updateEntity(licenseEntityForUpdate, shouldUpdateEntityCost);
      } catch (LicenseStorageException e) {
         throw new LicenseAssignmentManagerException.StorageException(String.format(
               "Unable to update the attributes of license entity %s",
               getEntityIdentificationAsString(entityIdentification)), e);
      }
   }


   /**
    * Removes the specified entity from the storage layer.
    *
    * @param entityIdentification
    *           specified entity's entity identification
    */
   protected void removeDaoLicenseEntity(LicenseEntityIdentification entityIdentification)
         throws LicenseAssignmentManagerException {
      try {
         _licenseStorageDao.removeEntity(entityIdentification);
      } catch (LicenseStorageException e) {
         throw new LicenseAssignmentManagerException.StorageException(String.format(
               "Unable to remove license entity %s",
               getEntityIdentificationAsString(entityIdentification)), e);
      }
   }


   /**
    * Removes the specified entity from the storage layer.
    *
    * @param entityIdentification
    *           specified entity's entity identification
    */
   protected void removeDaoLicenseEntityNoThrow(LicenseEntityIdentification entityIdentification) {
      // Only LicenseStorageException is swallowed. Runtime exceptions from the DAO still
      // propagate.
      try {
         _licenseStorageDao.removeEntity(entityIdentification);
      } catch (LicenseStorageException e) {
         // Storage failures are deliberately ignored here.
      }
   }


   /**
    * Implementation code for
    * {@link #updateAssignedLicense(String, String, String)} method.
    * <p>
    *
    * Performs additional step allowing the change of evaluation or renewal license type.
    *
    * @param entityIdentification
    *           specified entity's entity identification
    * @param licenseKey
    *           the license to assign
    * @param entityDisplayName
    *           the display name of the entity if it is a newly registered one
    * @param allowRenewToEvaluation
    *           whether renew licenses can be replaced with an evaluation one
    * @return The {@link LicenseManager.LicenseInfo} object corresponding to the assigned license
    *         to return to the client
    */
   protected abstract LicenseManager.LicenseInfo updateAssignedLicenseInt(
         LicenseEntityIdentification entityIdentification, String licenseKey,
         String entityDisplayName, boolean allowRenewToEvaluation, boolean returnResult)
         throws LicenseAssignmentManagerException;


   /**
    * Implementation code for
    * {@link #removeAssignedLicense(String)} method.
    *
    * @param entityIdentification
    *           specified entity's entity identification
    */
   protected abstract void removeAssignedLicenseInt(
         LicenseEntityIdentification entityIdentification) throws LicenseAssignmentManagerException;


   /**
    * Internal implementation code for
    * {@link #queryAssignedLicenses(String)} method.
    * <p>
    *
    * In case the <code>checkExists</code> is true and there is no
    * an entity with id matching the <code>entityId</code> the result
    * should contains a none set license object - the entity id of the assignment
    * is an empty string ("").
    *
    * @param entityIdentifications
    *           entity identifications of the entities for which the query has to be done,
    *           if the value is <code>null</code> it means that it has to be returned all
    *           available assigned licenses
    * @param scope
    *           scope of query
    * @param checkExists
    *           whether to check if the specified entity exists, i.e. method returns without
    *           exception doesn't mean that method call was successful and the entity exists
    * @return assignments to which the specified entity identifications are mapped
    */
   protected abstract List<com.vmware.vim.binding.vim.LicenseAssignmentManager.LicenseAssignment> queryAssignedLicensesInt(
         LicenseEntityIdentification[] entityIdentifications,
         String scope, boolean checkExists) throws LicenseAssignmentManagerException;


   /**
    * Implementation code for the isFeatureAvailable method.
    *
    * @param entityIdentificationToEntityFeaturePairs
    *           pair of the entity identification and entity feature pair specifying against
    *           which entity and feature the query must be done
    * @return the result of the query
    */
   protected abstract com.vmware.vim.binding.vim.LicenseAssignmentManager.FeatureLicenseAvailability[] isFeatureAvailableInt(
         List<Pair<LicenseEntityIdentification, com.vmware.vim.binding.vim.LicenseAssignmentManager.EntityFeaturePair>> entityIdentificationToEntityFeaturePairs)
         throws LicenseAssignmentManagerException;


   /**
    * Implementation code for {@link #updateFeatureInUse(String, String, boolean)}
    * method.
    *
    * @param entityIdentification
    *           entity identification
    * @param feature
    *           feature
    * @param inUse
    *           <code>true</code> if the feature is in use; <code>false</code> otherwise
    */
   protected abstract void updateFeatureInUseInt(
         LicenseEntityIdentification entityIdentification, String feature, boolean inUse)
         throws LicenseAssignmentManagerException;

   /**
    * Receives an identification already built from entityId and scope and validated by
    * updateEntity.
    */
   protected abstract com.vmware.vim.binding.vim.LicenseAssignmentManager.LicenseAssignment updateEntityInt(
         LicenseEntityIdentification entityIdentification, KeyAnyValue[] args)
         throws LicenseAssignmentManagerException;


   protected abstract List<com.vmware.vim.binding.vim.LicenseAssignmentManager.LicenseAssignment> updateEntitiesPropertiesInt(
         List<Pair<LicenseEntityIdentification, KeyAnyValue[]>> entityIdentificationToArgs,
         boolean returnResult) throws LicenseAssignmentManagerException;


   /**
    * Receives an identification whose id has already passed checkAndThrowIfInvalidEntityId.
    */
   protected abstract LicenseEntity registerEntityInt(LicenseEntityIdentification entityIdentification,
         String productName, String productVersion, String name, int cost, Calendar evaluationExpiry,
         String evaluationKey, String fileVersion) throws LicenseAssignmentManagerException;

   protected abstract void unregisterEntityInt(LicenseEntityIdentification entityIdentification)
         throws LicenseAssignmentManagerException;

   protected abstract void updateUsageInt(LicenseEntityIdentification entityIdentification, int usage)
         throws LicenseAssignmentManagerException;
}
