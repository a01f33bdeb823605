/*
 * Manages license assignments for stored license entities: assigning and clearing license keys,
 * registering and upgrading entities, recording in-use features, usage and cost, uploading license
 * files, and answering feature-availability and assignment queries. Write paths look up a
 * LicenseEntity through the inherited storage DAO, vet a candidate key with
 * validateLicenseAssignment, and then persist through _licenseStorageDao, mapping storage failures
 * to LicenseAssignmentManagerException subtypes. Read paths go through buildLicenseAssignment,
 * which decodes either the stored key or the subscription data into a LicenseAssignment. The
 * injected decoders, key manager and DAO are the only shared state. updateEntityInt relies on a
 * fixed order: register or upgrade first, then pick a key, then update the remaining attributes,
 * then read the entity back.
 */
package com.vmware.cis.license.vpx.server.core.oldmanagement.impl;

import com.vmware.cis.license.common.domain.CloudSubscriptionUtil;
import com.vmware.cis.license.common.domain.FeatureUtil;
import com.vmware.cis.license.common.misc.DateUtil;
import com.vmware.cis.license.common.misc.Pair;
import com.vmware.cis.license.common.misc.Util;
import com.vmware.cis.license.common.evdatix.EvdatixUtil;
import com.vmware.cis.license.embedded.server.core.dlf.DlfUtil;
import com.vmware.cis.license.embedded.server.core.management.exception.AssetUpdateNotAllowedException;
import com.vmware.cis.license.embedded.server.core.management.exception.DecodeSubscriptionException;
import com.vmware.cis.license.embedded.server.core.management.exception.LicenseAssignmentException;
import com.vmware.cis.license.embedded.server.core.management.exception.NotFoundException;
import com.vmware.cis.license.embedded.server.core.misc.LicenseUtil;
import com.vmware.cis.license.vpx.server.core.oldmanagement.LicenseAssignmentManager;
import com.vmware.cis.license.vpx.server.core.oldmanagement.LicenseAssignmentManagerException;
import com.vmware.cis.license.vpx.server.core.oldmanagement.LicenseAssignmentManagerException.AlreadyExists;
import com.vmware.cis.license.vpx.server.core.oldmanagement.LicenseAssignmentManagerException.InvalidArgument;
import com.vmware.cis.license.vpx.server.core.oldmanagement.LicenseAssignmentManagerException.LicenseAssignmentFailedDowngradeDisallowed;
import com.vmware.cis.license.vpx.server.core.oldmanagement.LicenseAssignmentManagerException.LicenseAssignmentFailedKeyEntityMismatch;
import com.vmware.cis.license.vpx.server.core.oldmanagement.LicenseAssignmentManagerException.LicenseAssignmentFailedOther;
import com.vmware.cis.license.vpx.server.core.oldmanagement.LicenseAssignmentManagerException.NotEnoughLicensesEvalUnsupported;
import com.vmware.cis.license.vpx.server.core.oldmanagement.LicenseAssignmentManagerException.NotEnoughLicensesFeatureUnavailable;
import com.vmware.cis.license.vpx.server.core.oldmanagement.LicenseAssignmentManagerException.NotEnoughLicensesLicenseKeyExpired;
import com.vmware.cis.license.vpx.server.core.oldmanagement.LicenseAssignmentManagerException.NotEnoughLicensesLicenseLimitExceeded;
import com.vmware.cis.license.vpx.server.core.oldmanagement.LicenseAssignmentManagerException.NotFound;
import com.vmware.cis.license.vpx.server.core.oldmanagement.LicenseAssignmentManagerException.StorageException;
import com.vmware.cis.license.vpx.server.core.oldmanagement.LicenseInfoUtil;
import com.vmware.cis.license.vpx.server.core.oldmanagement.LicenseKeyManager;
import com.vmware.cis.license.vpx.server.core.oldmanagement.SuiteLicenseUtil;
import com.vmware.cis.license.vpx.server.core.oldmanagement.dao.licstorage.License;
import com.vmware.cis.license.vpx.server.core.oldmanagement.dao.licstorage.LicenseEntity;
import com.vmware.cis.license.vpx.server.core.oldmanagement.dao.licstorage.LicenseEntityIdentification;
import com.vmware.cis.license.vpx.server.core.oldmanagement.dao.licstorage.LicenseFile;
import com.vmware.cis.license.vpx.server.core.oldmanagement.dao.licstorage.LicenseStorageDao;
import com.vmware.cis.license.vpx.server.core.oldmanagement.dao.licstorage.LicenseStorageException;
import com.vmware.cis.license.vpx.server.core.oldmanagement.decode.LicenseDecoder;
import com.vmware.cis.license.vpx.server.core.oldmanagement.decode.SubscriptionLicenseDecoder;
import com.vmware.cis.license.vpx.server.core.oldmanagement.vmomi.VpxUtil;
import com.vmware.licensecheck.SerialNumChecker;
import com.vmware.vim.binding.vim.LicenseAssignmentManager.EntityFeaturePair;
import com.vmware.vim.binding.vim.LicenseAssignmentManager.FeatureLicenseAvailability;
import com.vmware.vim.binding.vim.LicenseAssignmentManager.LicenseAssignment;
import com.vmware.vim.binding.vim.LicenseAssignmentManager.LicenseFileDescriptor;
import com.vmware.vim.binding.vim.LicenseManager.EvaluationInfo;
import com.vmware.vim.binding.vim.LicenseManager.LicenseInfo;
import com.vmware.vim.binding.vmodl.KeyAnyValue;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Supplies the hook methods named with an Int suffix for its base class. The base class also
 * provides the DAO field and helpers used here without qualification, such as
 * queryDaoLicenseEntityOrNullIfNotFound, updateDaoLicenseEntity and
 * getEntityIdentificationAsString.
 */
public class LicenseAssignmentManagerImpl extends LicenseAssignmentManagerBaseImpl
        implements LicenseAssignmentManager {
   /**
    * Property key under which uploadLicenseFile looks for nested license file descriptors inside a
    * descriptor's own properties.
    */
   static final String LICENSE_FILE = "licenseFile";

   /**
    * Passed to getLicenseEntities in queryAssignedLicensesInt as the maximum number of entities a
    * single query may fetch.
    */
   static final int MAX_ASSIGNMENTS_RESULT = 2500;

   private static Log _log = LogFactory.getLog(LicenseAssignmentManagerImpl.class.getName());

   /**
    * Decodes ordinary license keys against an entity's product name, version, file version and
    * evaluation data.
    */
   private final LicenseDecoder _licenseDecoder;
   /**
    * Used only for entities whose additional properties mark them as holding a subscription
    * license.
    */
   private final SubscriptionLicenseDecoder _subscriptionLicenseDecoder;

   /**
    * Used only to put license keys back into the inventory when storage no longer holds them (see
    * addLicensesForKeysIfNeeded).
    */
   private final LicenseKeyManager _licenseKeyManager;


   /**
    * Keeps no mutable state of its own beyond these injected collaborators. The DAO is handed to
    * the base class, which exposes it as _licenseStorageDao.
    */
   public LicenseAssignmentManagerImpl(
         final LicenseStorageDao licenseStorageDao,
         final LicenseDecoder licenseDecoder,
         final LicenseKeyManager licenseKeyManager,
         final SubscriptionLicenseDecoder subscriptionLicenseDecoder
         ) {
      super(licenseStorageDao);
      _licenseDecoder = licenseDecoder;
      _licenseKeyManager = licenseKeyManager;
      _subscriptionLicenseDecoder = subscriptionLicenseDecoder;
   }


   /**
    * Resolves the identification to a stored entity and delegates to the entity overload. An
    * unknown identification is rejected with InvalidArgument ENTITY_ID_ERROR, so nothing is
    * created on the assign path.
    */
   @Override
   protected LicenseInfo updateAssignedLicenseInt(LicenseEntityIdentification entityIdentification,
                                                  String licenseKey,
                                                  String entityDisplayName,
                                                  boolean partOfEntityRegistrationWorkflow,
                                                  boolean forceAllowEoemAssignment)
   throws LicenseAssignmentManagerException {
      // perform all validations
      LicenseEntity licenseEntity =
         queryDaoLicenseEntityOrNullIfNotFound(entityIdentification, _licenseStorageDao);
      if (licenseEntity == null) {
         String entityIdentificationAsString = getEntityIdentificationAsString(entityIdentification);
         throw new InvalidArgument(InvalidArgument.ReasonType.ENTITY_ID_ERROR,
                                   entityIdentificationAsString,
                                   String.format("Entity id does not exist: %s", entityIdentificationAsString));
      }

      LicenseInfo licenseInfo =
         updateAssignedLicenseInt(licenseEntity,
                                  licenseKey,
                                  entityDisplayName,
                                  partOfEntityRegistrationWorkflow,
                                  forceAllowEoemAssignment);

      return licenseInfo;
   }


   /**
    * Writes to storage only when the normalized key differs from the entity's current key. A
    * differing key is validated, the entity's key and possibly its name are set, the key is
    * re-added to the inventory if needed, and the assignment is stored. An unchanged key skips
    * every check and returns the license that is currently assigned. The entity object passed in
    * is modified in place.
    */
   protected LicenseInfo updateAssignedLicenseInt(LicenseEntity licenseEntity,
                                                          String licenseKey,
                                                          String entityDisplayName,
                                                          boolean isPartOfEntityRegistrationWorkflow,
                                                          boolean forceAllowEoemAssignment)
   throws LicenseAssignmentManagerException {
      LicenseEntityIdentification entityIdentification = licenseEntity.getEntityIdentification();
      // validations were performed and now proceed with the assignment

      licenseKey = normalizeLicenseKey(licenseKey);
      LicenseInfo newLicenseInfo = null;
      // A null stored key always counts as a change. A stored key equal to the normalized input
      // leaves newLicenseInfo null, and that selects the read-only branch further down.
      if (licenseEntity.getLicenseKey() == null ||
          !licenseEntity.getLicenseKey().equals(licenseKey)) {
         // upgrades and downgrades
         newLicenseInfo = validateLicenseAssignment(licenseEntity, licenseKey, isPartOfEntityRegistrationWorkflow);

         // The key written to the entity is the one reported by the decoded license info, not the
         // raw argument.
         licenseEntity.setLicenseKey(newLicenseInfo.getLicenseKey());

         // Only a non-empty display name overwrites the stored name. The flag tells the DAO
         // whether the name column must be written too.
         boolean isEntityNameDirty = false;
         if (!Util.isNullOrEmpty(entityDisplayName)) {
            licenseEntity.setEntityName(entityDisplayName);
            isEntityNameDirty = true;
         }

         try {
            // Makes sure the key is present in license inventory before the assignment refers to
            // it; a failure here is handled by the same cause mapping as the storage update.
            addLicensesForKeysIfNeeded(new String[]{licenseKey});
            _licenseStorageDao.updateEntityLicense(licenseEntity, isEntityNameDirty, isPartOfEntityRegistrationWorkflow, forceAllowEoemAssignment);
         } catch (LicenseStorageException e) {
            // DAO failures are classified by their cause. The limit-exceeded test runs before the
            // general LicenseAssignmentException test, so a cause matching both is reported as
            // NotEnoughLicensesLicenseLimitExceeded, carrying the entity's cost and the license's
            // total.
            if (e.getCause() instanceof LicenseAssignmentException.LicenseLimitExceededException) {
               throw new NotEnoughLicensesLicenseLimitExceeded(
                  licenseEntity.getEntityIdentification(),
                  licenseEntity.getEntityName(),
                  newLicenseInfo.getName(),
                  newLicenseInfo.getEditionKey(),
                  newLicenseInfo.getCostUnit(),
                  licenseEntity.getLicenseCost(),
                  newLicenseInfo.getTotal(),
                  String.format("License limit exceeded for license entity %s",
                                getEntityIdentificationAsString(entityIdentification)));
            } else if (e.getCause() instanceof LicenseAssignmentException) {
               // Any other assignment-rule failure from storage keeps only its message, wrapped
               // with entity and edition context.
               throw new LicenseAssignmentFailedOther(
                  licenseEntity.getEntityIdentification(),
                  licenseEntity.getEntityName(),
                  newLicenseInfo.getName(),
                  newLicenseInfo.getEditionKey(),
                  ((LicenseAssignmentException) e.getCause()).getMessage());
            } else if (e.getCause() instanceof AssetUpdateNotAllowedException.EvalNotAllowedException){
               // Raised when storage refuses the change because evaluation is not allowed for the
               // asset.
               throw new NotEnoughLicensesEvalUnsupported(
                     licenseEntity.getEntityIdentification(),
                     licenseEntity.getEntityName(),
                     newLicenseInfo.getName(),
                     newLicenseInfo.getEditionKey(),
                     String.format("No evaluation information found for license entity %s",
                                   getEntityIdentificationAsString(entityIdentification)));
            } else {
               // Every remaining cause becomes a StorageException that keeps the original
               // exception as its cause.
               throw new StorageException(
                     String.format("Unable to store license key assignment for license entity %s",
                                   getEntityIdentificationAsString(entityIdentification)), e);
            }
         }
      }


      // Without a change, the answer is decoded from the stored entity the same way queries do it.
      // Callers therefore get a LicenseInfo in both cases.
      LicenseInfo licenseInfo = newLicenseInfo;
      if (licenseInfo == null) {
         // no modification taking place, return the current assignment info
         LicenseAssignment licenseAssignment = buildLicenseAssignment(licenseEntity, _licenseDecoder, _subscriptionLicenseDecoder);
         licenseInfo = licenseAssignment.getAssignedLicense();
      }

      return licenseInfo;
   }


   /**
    * Removal is a silent no-op for an unknown entity, and also for an entity with no key that is
    * not a subscription entity. Subscription entities go on to removal even when their key is
    * empty.
    */
   @Override
   protected void removeAssignedLicenseInt(LicenseEntityIdentification entityIdentification)
   throws LicenseAssignmentManagerException {
      // perform all validations
      LicenseEntity licenseEntity =
         queryDaoLicenseEntityOrNullIfNotFound(entityIdentification, _licenseStorageDao);

      // return if identification could not be found
      if (licenseEntity == null) {
         return;
      }

      if (Util.isNullOrEmpty(licenseEntity.getLicenseKey()) &&
          !CloudSubscriptionUtil.isSubscriptionLicense(licenseEntity.getLicenseAdditionalProperties())) {
         return;
      }

      removeAssignedLicenseInt(licenseEntity);
   }


   /**
    * Runs the downgrade check with no new license, clears the key to an empty string and stores it
    * without touching the name or the registration flag. A storage failure is rethrown as
    * StorageException.
    */
   protected void removeAssignedLicenseInt(LicenseEntity licenseEntity)
   throws LicenseAssignmentManagerException {
      // validations were performed and now proceed with the removal
      checkDowngrade(licenseEntity, null, _licenseDecoder);

      licenseEntity.setLicenseKey("");
      try {
         _licenseStorageDao.updateEntityLicense(licenseEntity, false, false);
      } catch (LicenseStorageException e) {
         throw new StorageException(
            String.format("Unable to clear the attributes of license entity %s",
                          getEntityIdentificationAsString(licenseEntity.getEntityIdentification())), e);
      }
   }


   /**
    * Answers one FeatureLicenseAvailability per input pair, in input order. A strict query is
    * tried first; if it fails because entities are missing, the missing ids are parsed from the
    * exception, removed, and the remaining ids are queried leniently. An entity without an
    * assignment ends up as not licensed rather than causing an error.
    */
   @Override
   protected FeatureLicenseAvailability[] isFeatureAvailableInt(List<Pair<LicenseEntityIdentification, EntityFeaturePair>> entityIdentificationToEntityFeaturePairs)
   throws LicenseAssignmentManagerException {
      // A LinkedHashSet queries each entity once, however many features are asked about it, and
      // keeps the first-seen order.
      Set<LicenseEntityIdentification> entityIdentifications = new LinkedHashSet<>();
      for (Pair<LicenseEntityIdentification, EntityFeaturePair> entityIdentificationToEntityFeaturePair : entityIdentificationToEntityFeaturePairs) {
         LicenseEntityIdentification entityIdentification = entityIdentificationToEntityFeaturePair.getFirst();
         entityIdentifications.add(entityIdentification);
      }

      LicenseEntityIdentification[] identifications = entityIdentifications.toArray(new LicenseEntityIdentification[entityIdentifications.size()]);
      List<LicenseAssignment> assignments = null;
      try {
         assignments = queryAssignedLicensesInt(identifications, null, true);
      } catch (InvalidArgument e) {
         // Only a missing-entity error is recovered from; any other InvalidArgument reason
         // propagates unchanged.
         if (!e.getReasonType().equals(InvalidArgument.ReasonType.ENTITY_ID_ERROR)) {
            throw e;
         }

         // The argument value is the Arrays.toString text built in queryAssignedLicensesInt, which
         // is the format parseEntityIdsFromString expects.
         List<String> missingEntityIds = parseEntityIdsFromString(e.getArgumentValue());

         Set<LicenseEntityIdentification> filteredEntityIdentifications = null;

         // If the parse yields nothing, or filtering leaves no identification, the fallback is an
         // empty list. Every pair is then reported as not licensed.
         if (!Util.isNullOrEmpty(missingEntityIds)) {
            filteredEntityIdentifications = filterOutMissingIds(entityIdentifications, missingEntityIds);
         }

         if (!Util.isNullOrEmpty(filteredEntityIdentifications)) {
            // The retry passes throwIfMissing false, so anything still missing is left out of the
            // result instead of failing the whole call.
            assignments = queryAssignedLicensesInt(
                  filteredEntityIdentifications.toArray(new LicenseEntityIdentification[filteredEntityIdentifications.size()]),
                  null,
                  false);
         } else {
            assignments = new ArrayList<>();
         }
      }

      // index by entity identification
      Map<LicenseEntityIdentification, LicenseAssignment> entityIdToAssignment = new HashMap<>();
      if (assignments != null) {
         for (LicenseAssignment assignment : assignments) {
            // The map key is rebuilt from each assignment's entity id and scope. Lookups below
            // find a result only if this rebuilt value equals the caller's identification.
            LicenseEntityIdentification entityIdentification = buildEntityIdentification(assignment);
            entityIdToAssignment.put(entityIdentification, assignment);
         }
      }

      // a result for each specified pair
      List<FeatureLicenseAvailability> result = new ArrayList<FeatureLicenseAvailability>();
      // The loop walks the original pair list, not the deduplicated set. Repeated pairs therefore
      // each get their own result, and entities missing from the map receive a null assignment.
      for (Pair<LicenseEntityIdentification, EntityFeaturePair> pair : entityIdentificationToEntityFeaturePairs) {
         LicenseEntityIdentification entityIdentification = pair.getFirst();
         EntityFeaturePair entityFeaturePair = pair.getSecond();
         LicenseAssignment assignment = entityIdToAssignment.get(entityIdentification);
         FeatureLicenseAvailability availability =
            buildFeatureLicenseAvailability(entityFeaturePair, assignment);
         result.add(availability);
      }

      return result.toArray(new FeatureLicenseAvailability[result.size()]);
   }


   /**
    * Strips the brackets and splits on comma plus space. For example "[e1-a, e2-b]" becomes
    * ["e1-a", "e2-b"]. The list returned is a fixed-size view over the split array.
    */
   private List<String> parseEntityIdsFromString(final String entityIdsAsString) {
      //string representation is [entityId1, entityId2 ... ]
      List<String> missingEntityIds = Arrays.asList(entityIdsAsString.replace("[", "")
            .replace("]", "").split(", "));
      return missingEntityIds;
   }


   /**
    * Keeps the identifications that match none of the missing strings. The result is an unordered
    * set, which is enough here because the results are matched back by identification rather than
    * by position.
    */
   private Set<LicenseEntityIdentification> filterOutMissingIds(
      Set<LicenseEntityIdentification> entityIdentifications, List<String> missingEntityIds) {
      return entityIdentifications.stream().filter(doesNotMatchAny(missingEntityIds)).collect(
         Collectors.toSet());
   }


   private Predicate<LicenseEntityIdentification> doesNotMatchAny(final List<String> missingEntityIds) {
      // An identification is dropped when a missing string begins with its entity id followed by
      // "-". For example, entity id "e1" is dropped for "e1-a" but kept for "e1", and also for
      // "e10-a".
      return p -> missingEntityIds.stream().noneMatch(m -> m.startsWith(p.getEntityId() + "-"));
   }


   /**
    * Applies one bundle of named arguments to an entity. If ProductName is present the entity is
    * registered or upgraded first. A license key is then chosen and applied, cost, in-use
    * features, evaluation expiry and name are updated, and the resulting assignment is built.
    * Every argument is optional; each later step treats a null value as not supplied.
    */
   @Override
   protected LicenseAssignment updateEntityInt(LicenseEntityIdentification entityIdentification,
                                                       KeyAnyValue[] args)
   throws LicenseAssignmentManagerException {
      // read all arguments up front
      String productName = EvdatixUtil.findFirstValue("ProductName", args);
      String productVersion = EvdatixUtil.findFirstValue("ProductVersion", args);
      String fileVersion = EvdatixUtil.findFirstValue("FileVersion", args);
      String entityDisplayName = EvdatixUtil.findFirstValue("EntityDisplayName", args);
      Calendar evalExpiryDate = EvdatixUtil.findFirstValue("EvalExpiryDate", args);
      String evalKey = EvdatixUtil.findFirstValue("EvalKey", args);
      String licenseKey = EvdatixUtil.findFirstValue("licenseKey", args);
      String licenseKeyIfPreviousIsInvalid = EvdatixUtil.findFirstValue("licenseKeyIfInvalid", args);
      EvaluationInfo evalInfo = EvdatixUtil.findFirstValue("EvalInfo", args);
      Integer entityCost = EvdatixUtil.findFirstValue("entityCost", args);
      String[] entityInUseFeatures = EvdatixUtil.findFirstValue("inUseFeatures", args);

      // identify the entity and its older information first
      LicenseEntity currentLicenseEntity =
         queryDaoLicenseEntityOrNullIfNotFound(entityIdentification, _licenseStorageDao);
      // The previous key must be captured before registration, because a major upgrade removes the
      // stored entity and re-adds it without a key.
      String previousLicenseKey = null;
      if (currentLicenseEntity != null) {
         previousLicenseKey = currentLicenseEntity.getLicenseKey();
      }

      LicenseEntity resultLicenseEntity = currentLicenseEntity;

      // registration/version upgrade, if participating
      boolean shouldRegisterEntity = !Util.isNullOrEmpty(productName);
      if (shouldRegisterEntity) {
         resultLicenseEntity =
            registerOrUpgradeEntityInt(currentLicenseEntity, entityIdentification,
                                       productName, productVersion, entityDisplayName, entityCost,
                                       evalExpiryDate, evalKey, fileVersion);
      }

      // Without registration, an unknown entity cannot be updated.
      if (resultLicenseEntity == null) {
         throw new NotFound(NotFound.ReasonType.ENTITY_NOT_FOUND_ERROR,
                            entityIdentification.getEntityId(),
                            "Entity update failed - could not find entity.");
      }

      // The provided licenseKey is used as is; without it, try in sequence
      //   the previous license key, if any;
      //   then licenseKeyIfPreviousIsInvalid, if specified;
      //   then the all-zero license key.
      boolean shouldUpdateLicenseKey =
         !Util.isNullOrEmpty(licenseKey) ||
         !Util.isNullOrEmpty(licenseKeyIfPreviousIsInvalid);

      // The entity is read again because registration may have replaced it. A subscription entity
      // keeps its subscription licensing, so any keys that were supplied are ignored for it.
      LicenseEntity registeredEntity = queryDaoLicenseEntityOrNullIfNotFound(entityIdentification, _licenseStorageDao);
      if (registeredEntity != null &&
          CloudSubscriptionUtil
              .isSubscriptionLicense(registeredEntity.getLicenseAdditionalProperties())) {
         // For subscription, the given license keys are not used to update the license key.
         shouldUpdateLicenseKey = false;
      }

      if (shouldUpdateLicenseKey) {
         String newLicenseKey = null;
         // Example of failover: the previous key "A" fails validation and licenseKeyIfInvalid "B"
         // passes, so "B" is chosen. If both fail, the all-zero key is tried last. Each candidate
         // is only validated here, with the registration flag as passed in; nothing is stored
         // inside the loop.
         if (Util.isNullOrEmpty(licenseKey)) {
            // caller has not specified a license key, go down a list of
            // possibilities and find one that works.
            List<String> keyCandidates = new ArrayList<>();
            if (!Util.isNullOrEmpty(previousLicenseKey)) {
               keyCandidates.add(previousLicenseKey);
            }
            if (!Util.isNullOrEmpty(licenseKeyIfPreviousIsInvalid)) {
               keyCandidates.add(licenseKeyIfPreviousIsInvalid);
            }

            keyCandidates.add("00000-00000-00000-00000-00000");

            for (String keyCandidate : keyCandidates) {
               try {
                  // not created, just validated.
                  validateLicenseAssignment(resultLicenseEntity, keyCandidate, shouldRegisterEntity);
                  newLicenseKey = keyCandidate;
               } catch (LicenseAssignmentManagerException e) {
                  if (_log.isWarnEnabled()) {
                     _log.warn(String.format("Not a valid failover license key: %s for entityId: %s",
                        LicenseUtil.maskLicenseKey(keyCandidate), getEntityIdentificationAsString(entityIdentification)));
                  }
                  // Continue to the next key candidate...
                  continue;
               }

               // keyCandidate is the first that works, so exit the loop.
               break;
            }

            // This case arises only when every candidate, including the all-zero key, fails
            // validation.
            if (newLicenseKey == null) {
               // If one could not be found, which is unlikely, just set it to "".
               newLicenseKey = "";
            }
         } else {
            // Caller specified the license key.
            newLicenseKey = licenseKey;
         }

         // Process a non-blank new licenseKey, whether correctly or as a failover.
         if (!Util.isNullOrEmpty(newLicenseKey)) {
            // The comparison is against the raw stored key, whereas updateAssignedLicenseInt
            // normalizes before comparing. A key that differs only in format therefore still
            // reaches that method, which then treats it as unchanged.
            if (!newLicenseKey.equals(resultLicenseEntity.getLicenseKey())) {
               // During registration the display name is nulled, so updateAssignedLicenseInt
               // leaves the name set by registration untouched and the later name update stays
               // off.
               if (shouldRegisterEntity) {
                  entityDisplayName = null;
               }

               updateAssignedLicenseInt(resultLicenseEntity, newLicenseKey, entityDisplayName, shouldRegisterEntity, false);
               // Records the chosen key on the local entity, which is the object the final
               // assignment is built from unless a subscription read replaces it.
               resultLicenseEntity.setLicenseKey(newLicenseKey);
            }

         // If the license key is blank, clear the license key.
         } else if (!"".equals(resultLicenseEntity.getLicenseKey())) {
            // An empty choice clears any existing key through the removal path, which enforces the
            // downgrade check on in-use features.
            removeAssignedLicenseInt(resultLicenseEntity);
            resultLicenseEntity.setLicenseKey("");
         }
      }

      // At this point, the license key has been saved in the local update object.

      boolean shouldUpdateEntityEvalInfo =
         !shouldRegisterEntity &&
         !Util.isNullOrEmpty(resultLicenseEntity.getEvalLicenseKey()) &&
         (evalInfo != null);

      boolean shouldUpdateEntityName = !shouldRegisterEntity && entityDisplayName != null;

      boolean shouldUpdateEntityCost = entityCost != null;

      // Any one of these changes triggers a single partial entity update.
      boolean shouldUpdateEntity =
         shouldUpdateEntityCost ||
         entityInUseFeatures != null ||
         shouldUpdateEntityEvalInfo ||
         shouldUpdateEntityName;

      if (shouldUpdateEntity) {
         String newEvalExpDateString = null;
         if (shouldUpdateEntityEvalInfo) {
            Date evalExpDate = LicenseExpirationUtil.getExpiry(evalInfo.getProperties());
            newEvalExpDateString = LicenseUtil.getDateAsString(evalExpDate);
            resultLicenseEntity.setEvalExpiryDate(newEvalExpDateString);
         }

         // When a value was not supplied, the current one is carried over, so the partial update
         // below repeats it rather than blanking it.
         Integer newLicenseCost = (entityCost != null) ? entityCost : resultLicenseEntity.getLicenseCost();
         resultLicenseEntity.setLicenseCost(newLicenseCost);

         String[] newInUseFeaturesList = (entityInUseFeatures != null) ? entityInUseFeatures : resultLicenseEntity.getInUseFeatureList();
         resultLicenseEntity.setInUseFeatureList(newInUseFeaturesList);

         String newEntityName = null;
         if (shouldUpdateEntityName) {
            newEntityName = entityDisplayName;
            resultLicenseEntity.setEntityName(newEntityName);
         }

         // Update entity eval, cost, in use features and name settings.
         LicenseEntity licenseEntityForUpdate = new LicenseEntity();
         licenseEntityForUpdate.setEntityIdentification(entityIdentification);
         licenseEntityForUpdate.setEvalExpiryDate(newEvalExpDateString);
         licenseEntityForUpdate.setLicenseCost(newLicenseCost);
         licenseEntityForUpdate.setInUseFeatureList(newInUseFeaturesList);
         licenseEntityForUpdate.setEntityName(newEntityName);

         // The second argument is true only when a cost was supplied in the arguments.
         updateDaoLicenseEntity(licenseEntityForUpdate, shouldUpdateEntityCost);
      }

      // Always return the subscription license if exist for subscription assets.
      registeredEntity = queryDaoLicenseEntityOrNullIfNotFound(entityIdentification, _licenseStorageDao);
      if (registeredEntity != null &&
          CloudSubscriptionUtil
              .isSubscriptionLicense(registeredEntity.getLicenseAdditionalProperties())) {
         resultLicenseEntity = registeredEntity;
      }

      LicenseAssignment resultAssignment = buildLicenseAssignment(resultLicenseEntity, _licenseDecoder, _subscriptionLicenseDecoder);

      return resultAssignment;
   }


   /**
    * Requires an existing entity (NotFound otherwise). Marking a feature in use needs the current
    * assignment to license it: the license must be unexpired unless it is a subscription, and the
    * feature must appear in its feature or addon values. Clearing a feature is never checked. Both
    * cases are stored as a partial update that leaves cost unflagged.
    */
   @Override
   protected void updateFeatureInUseInt(LicenseEntityIdentification entityIdentification,
                                        String feature,
                                        boolean inUse)
   throws LicenseAssignmentManagerException {
      // identify the entity and its older information first
      LicenseEntity licenseEntity =
         queryDaoLicenseEntityOrThrowIfNotFound(entityIdentification, _licenseStorageDao);

      // verify feature is available for marking "in use"
      if (inUse) {
         // verify that this feature is supported by the assigned license
         LicenseAssignment assignment = buildLicenseAssignment(licenseEntity, _licenseDecoder, _subscriptionLicenseDecoder);
         boolean featureNotLicensable = !isFeatureLicensableInAssignment(feature, assignment);

         // The exception carries the entity name and the assigned edition, so the caller can
         // report what is licensed now.
         if (featureNotLicensable) {
            // unlicensed feature found in use
            String displayName = "";
            String edition = "";
            String editionKey = "";
            if (assignment != null) {
               if (!Util.isNullOrEmpty(assignment.getEntityDisplayName())) {
                  displayName = assignment.getEntityDisplayName();
               }
               LicenseInfo licenseInfo = assignment.getAssignedLicense();
               edition = licenseInfo.getName();
               editionKey = licenseInfo.getEditionKey();
            }
            throw new NotEnoughLicensesFeatureUnavailable(
               entityIdentification,
               displayName,
               edition,
               editionKey,
               feature,
               String.format("Feature: %s is not licensable in license entity %s",
                  feature, getEntityIdentificationAsString(entityIdentification)));
         }
      }

      // Update entity feature in use settings.
      LicenseEntity licenseEntityForUpdate =
         LicenseEntityUtil.buildLicenseEntityForFeatureInUseUpdate(licenseEntity, feature, inUse);
      updateDaoLicenseEntity(licenseEntityForUpdate, false);
   }


   /**
    * For each entity, every "updateFeatureInUse" value is applied with its licensed flag used as
    * the in-use flag. Each update is stored immediately, so a failure part way through leaves the
    * earlier entities and features updated and propagates. Assignments are read back only when
    * returnResult is set.
    */
   @Override
   protected List<LicenseAssignment> updateEntitiesPropertiesInt(
         List<Pair<LicenseEntityIdentification, KeyAnyValue[]>> entitiyIdentificationToArgs,
         boolean returnResult)
   throws LicenseAssignmentManagerException {
      // A null or empty input returns an empty list without touching storage.
      if (Util.isNullOrEmpty(entitiyIdentificationToArgs)) {
         return new ArrayList<LicenseAssignment>();
      }

      List<LicenseEntityIdentification> entityIdentifications = new ArrayList<>();
      for (Pair<LicenseEntityIdentification, KeyAnyValue[]> pair : entitiyIdentificationToArgs) {
         LicenseEntityIdentification entityIdentification = pair.getFirst();
         KeyAnyValue[] args = pair.getSecond();
         List<FeatureLicenseAvailability> featureAvailabilities = EvdatixUtil.
            findAllValues("updateFeatureInUse", args);
         for (FeatureLicenseAvailability featureAvailability : featureAvailabilities) {
            updateFeatureInUseInt(entityIdentification, featureAvailability.getEntityFeature().getFeature(), featureAvailability.isLicensed());
         }
         entityIdentifications.add(entityIdentification);
      }

      List<LicenseAssignment> assignments = new ArrayList<>();
      // The read-back is lenient, so an entity removed in the meantime is simply left out of the
      // result. When returnResult is false the result is an empty list.
      if (returnResult && !Util.isNullOrEmpty(entityIdentifications)) {
         assignments = queryAssignedLicensesInt(
               entityIdentifications.toArray(new LicenseEntityIdentification[entityIdentifications.size()]),
                     null,
                     false);
      }

      return assignments;
   }


   /**
    * Stores a non-negative usage figure on an existing entity. For example, a usage of -1 is
    * rejected with USAGE_ARG_ERROR before any lookup. An entity licensed as part of a suite whose
    * license has no cost unit is also rejected, because usage cannot be measured against it.
    */
   @Override
   protected void updateUsageInt(LicenseEntityIdentification entityIdentification, int usage)
   throws LicenseAssignmentManagerException {
      if (usage < 0) {
         throw new InvalidArgument(InvalidArgument.ReasonType.USAGE_ARG_ERROR, "" + usage,
                                   String.format("Negative usage %1$s provided for entity id %2$s",
                                                 usage, getEntityIdentificationAsString(entityIdentification)));
      }

      // identify the entity and its older information first
      LicenseEntity licenseEntity =
         queryDaoLicenseEntityOrThrowIfNotFound(entityIdentification, _licenseStorageDao);

      // Don't allow usage update for suite assets without cost unit.
      LicenseAssignment assignment = buildLicenseAssignment(licenseEntity, _licenseDecoder, _subscriptionLicenseDecoder);
      LicenseInfo assignedLicense = assignment.getAssignedLicense();
      if (SuiteLicenseUtil.isLicensePartOfSuite(assignedLicense) &&
          Util.isNullOrEmpty(assignedLicense.getCostUnit())) {
         throw new InvalidArgument(InvalidArgument.ReasonType.ENTITY_ID_ERROR,
                                   getEntityIdentificationAsString(entityIdentification),
                                   String.format("Suite licensed entity '%s' doesn't have license cost unit",
                                                 getEntityIdentificationAsString(entityIdentification)));
      }

      // Update entity usage settings.
      LicenseEntity licenseEntityForUpdate =
         LicenseEntityUtil.buildLicenseEntityForUsageUpdate(licenseEntity, usage);
      // The usage update is stored with the cost flag set.
      updateDaoLicenseEntity(licenseEntityForUpdate, true);
   }


   /**
    * Accepts either a single descriptor, or a descriptor whose properties list several descriptors
    * under "licenseFile". All of them are checked and converted before anything is stored, so one
    * bad descriptor means none are stored. Storage then receives all files in one call.
    */
   @Override
   public void uploadLicenseFile(LicenseFileDescriptor licenseFile)
         throws LicenseAssignmentManagerException {
      // Process all license files indirectly specified on the key value pairs
      List<LicenseFileDescriptor> licenseFileDescriptors = null;
      KeyAnyValue[] props = licenseFile.getProperties();
      if (props != null) {
         licenseFileDescriptors = EvdatixUtil.findAllValues(LICENSE_FILE, props);
      }

      // With no nested descriptors, the descriptor passed in is itself the only file.
      if (Util.isNullOrEmpty(licenseFileDescriptors)) {
         licenseFileDescriptors = Arrays.asList(licenseFile);
      }

      // prepare all staging license files and validate them together
      List<LicenseFile> licenseFiles = new ArrayList<>();
      for (LicenseFileDescriptor licenseFileDescriptor : licenseFileDescriptors) {
         // verify raw data in staging DLFs
         checkLicenseFileDescriptor(licenseFileDescriptor);
         LicenseFile storageLicenseFile = buildLicenseFile(licenseFileDescriptor);
         licenseFiles.add(storageLicenseFile);
      }

      try {
         _licenseStorageDao.addLicenseFiles(licenseFiles.toArray(new LicenseFile[licenseFiles.size()]), true);
      } catch (LicenseStorageException e) {
         throw new StorageException("Unable to store license files", e);
      }
   }


   /**
    * Fetches entities for the identifications within the given scope, up to
    * MAX_ASSIGNMENTS_RESULT, then builds one assignment per entity. With throwIfMissing true,
    * missing entities raise InvalidArgument ENTITY_ID_ERROR whose argument lists the missing ids,
    * for example "[e1, e2]", or "[]" when the cause reports none.
    */
   @Override
   protected List<LicenseAssignment> queryAssignedLicensesInt(
         LicenseEntityIdentification[] entityIdentifications,
         String scope,
         boolean throwIfMissing)
   throws LicenseAssignmentManagerException {
      LicenseEntity[] licenseEntities;
      try {
         licenseEntities =
            _licenseStorageDao.getLicenseEntities(
                  entityIdentifications,
                  scope,
                  MAX_ASSIGNMENTS_RESULT,
                  throwIfMissing);
      } catch (LicenseStorageException e) {
         // A NOT_FOUND storage error is expected to carry a NotFoundException cause, which
         // supplies the missing ids.
         if (e.getReasonType().equals(LicenseStorageException.ReasonType.NOT_FOUND)) {
            String[] missingEntities =
               ((NotFoundException)e.getCause()).getEntityIds();
            String  missingEntitiesAsString =
               (missingEntities != null) ? Arrays.toString(missingEntities): "[]";
            throw new InvalidArgument(
                  InvalidArgument.ReasonType.ENTITY_ID_ERROR,
                  missingEntitiesAsString,
                  String.format("Invalid or missing entity ids: %s", missingEntitiesAsString));
         } else {
            throw new StorageException("Unable to retrieve license entities from storage", e);
         }
      }

      // A best-effort repair that puts referenced keys back into the inventory. Empty and
      // subscription keys are excluded, and a storage failure here does not stop the query.
      try {
         String[] licenseKeys = extractLicenseKeysFromEntities(licenseEntities);
         addLicensesForKeysIfNeeded(licenseKeys);
      } catch (LicenseStorageException e) {
         // ignore quietly
      }
      List<LicenseAssignment> assignments = new ArrayList<>();
      for (LicenseEntity licenseEntity : licenseEntities) {
         LicenseAssignment assignment = buildLicenseAssignment(licenseEntity, _licenseDecoder, _subscriptionLicenseDecoder);
         assignments.add(assignment);
      }

      return assignments;
   }



   /**
    * Creates a new entity and fails with AlreadyExists if the identification is already stored.
    * When an eval key is given without an expiry, the expiry is taken from the decoded key, or set
    * to 60 days from the current GMT time if the key has none.
    */
   @Override
   protected LicenseEntity registerEntityInt(
         LicenseEntityIdentification entityIdentification, String productName,
         String productVersion, String displayName, int cost,
         Calendar evaluationExpiry, String evaluationKey, String fileVersion)
   throws LicenseAssignmentManagerException {
      LicenseEntity licenseEntity =
         queryDaoLicenseEntityOrNullIfNotFound(entityIdentification, _licenseStorageDao);
      if (licenseEntity != null) {
         throw new AlreadyExists(
               AlreadyExists.ReasonType.ENTITY_ALREADY_EXISTS_ERROR,
               getEntityIdentificationAsString(entityIdentification),
               String.format("License entity %s already exists",
                             getEntityIdentificationAsString(entityIdentification)));
      }

      // fixup provide evaluation expiry date in case of unspecified information
      if (!Util.isNullOrEmpty(evaluationKey) && evaluationExpiry == null) {
         LicenseInfo licenseInfo = _licenseDecoder.decodeLicense(evaluationKey);
         Calendar expiry = LicenseExpirationUtil.getLicenseExpiry(licenseInfo);
         // For default eval keys if N/A assume 60 days.
         if (expiry == null) {
            expiry = DateUtil.createGMTCalendar();
            expiry.add(Calendar.DATE, 60);
         }
         evaluationExpiry = expiry;
      }

      licenseEntity = LicenseEntityUtil.buildLicenseEntityForAdd(entityIdentification, productName,
                                                                 productVersion, displayName, cost,
                                                                 evaluationExpiry, evaluationKey,
                                                                 fileVersion);
      addDaoLicenseEntity(licenseEntity);
      return licenseEntity;
   }


   /**
    * Returns the entity as it stands after registration: a clone when nothing changed, the updated
    * entity after a minor upgrade, or a freshly added entity. A fresh entity is always added with
    * cost 0 and no license key. Any cost supplied to updateEntityInt is applied afterwards by its
    * attribute update.
    */
   private LicenseEntity registerOrUpgradeEntityInt(
         LicenseEntity currentLicenseEntity, LicenseEntityIdentification entityIdentification,
         String productName, String productVersion, String displayName, Integer cost,
         Calendar evaluationExpiry, String evaluationKey, String fileVersion)
   throws LicenseAssignmentManagerException {
      // Same product name and version: keep the entity as is, or do a minor upgrade
      // when the file version differs (falling back to a fresh registration if that fails).
      // Otherwise the entity is removed and registered afresh.
      LicenseEntity resultLicenseEntity = null;
      boolean needsCleanRegistration = true;
      URI originalSubscriptionLicenseId = null;

      if (currentLicenseEntity != null) {
         // productName is non-null here because the caller takes this path only when ProductName
         // is non-empty.
         if (productName.equals(currentLicenseEntity.getProductName()) &&
             productVersion.equals(currentLicenseEntity.getProductVersion())) {
            if (Util.areEqualOrNull(fileVersion, currentLicenseEntity.getFileVersion())) {
               // identical upgrade, no changes
               resultLicenseEntity = LicenseEntityUtil.clone(currentLicenseEntity);
               needsCleanRegistration = false;
            } else {
               // MINOR UPGRADE
               resultLicenseEntity =
                  LicenseEntityUtil.buildLicenseEntityForMinorUpgrade(currentLicenseEntity,
                                                                      fileVersion, displayName);

               try {
                  // The existing key is checked again against the new file version. If it no
                  // longer validates, or the update fails, the entity is removed and registered
                  // afresh below, which leaves it without a key.
                  if (!Util.isNullOrEmpty(resultLicenseEntity.getLicenseKey())) {
                     validateLicenseAssignment(resultLicenseEntity, resultLicenseEntity.getLicenseKey(), true);
                  }
                  updateDaoLicenseEntity(resultLicenseEntity, true);
                  needsCleanRegistration = false;
               } catch (LicenseAssignmentManagerException e) {
                  removeDaoLicenseEntityNoThrow(entityIdentification);
                  needsCleanRegistration = true;
               }
            }
         } else {
            // MAJOR UPGRADE
            // Save the original subscription license id for migration, then remove the
            // current entity so that it can be registered afresh.
            if (CloudSubscriptionUtil.isSubscriptionLicense(
                    currentLicenseEntity.getLicenseAdditionalProperties())
                && VpxUtil.isVcProductName(currentLicenseEntity.getProductName())) {
               try {
                  originalSubscriptionLicenseId =
                          _licenseStorageDao.getEntityCisLicenseId(currentLicenseEntity);
               } catch (LicenseStorageException e) {
                  throw new StorageException(
                          String.format("Unable to get license id for license entity %s",
                                  getEntityIdentificationAsString(
                                          currentLicenseEntity.getEntityIdentification())),
                          e);
               }
            }

            // Failures during this removal are not reported; the add below is what decides
            // success.
            removeDaoLicenseEntityNoThrow(entityIdentification);
            needsCleanRegistration = true;
         }
      } else {
         // FRESH REGISTRATION
         needsCleanRegistration = true;
      }

      // handle the fresh registration aspects
      if (needsCleanRegistration) {
         // fixup provide evaluation expiry date in case of unspecified information
         if (!Util.isNullOrEmpty(evaluationKey) && evaluationExpiry == null) {
            LicenseInfo licenseInfo = _licenseDecoder.decodeLicense(evaluationKey);
            Calendar expiry = LicenseExpirationUtil.getLicenseExpiry(licenseInfo);
            // For default eval keys if N/A assume 60 days.
            if (expiry == null) {
               expiry = DateUtil.createGMTCalendar();
               expiry.add(Calendar.DATE, 60);
            }
            evaluationExpiry = expiry;
         }

         // reinstate entity without license key and optionally carry over evaluation licensing as new entity license
         resultLicenseEntity = LicenseEntityUtil.buildLicenseEntityForAdd(entityIdentification,
                                                                          productName,
                                                                          productVersion,
                                                                          displayName,
                                                                          0,
                                                                          evaluationExpiry,
                                                                          evaluationKey,
                                                                          fileVersion);
         // If the add fails with StorageException, it is retried once without eval key or expiry.
         // A second failure propagates.
         try {
            addDaoLicenseEntity(resultLicenseEntity);
         } catch (StorageException e) {
            // Couldn't validate eval information, so clear that for fresh registration.
            resultLicenseEntity.setEvalLicenseKey("");
            resultLicenseEntity.setEvalExpiryDate(null);
            addDaoLicenseEntity(resultLicenseEntity);
         }

         // Migrate original subscription license to the recreated entity.
         if (originalSubscriptionLicenseId != null) {
            assignOriginalSubscriptionLicense(originalSubscriptionLicenseId, resultLicenseEntity);
         }
      }

      return resultLicenseEntity;
   }


   /**
    * Fails with NotFound for an unknown entity instead of removing nothing silently.
    */
   @Override
   protected void unregisterEntityInt(LicenseEntityIdentification entityIdentification)
   throws LicenseAssignmentManagerException {
      // ensure the entity does exist for removal
      queryDaoLicenseEntityOrThrowIfNotFound(entityIdentification, _licenseStorageDao);
      removeDaoLicenseEntity(entityIdentification);
   }


   /**
    * Looks up all requested keys in one storage call and then adds back, through the key manager,
    * every formatted key that storage does not return, skipping the all-zero key. A match requires
    * storage to hold the key in the formatted form, since the map is keyed by stored keys and
    * looked up by formatted ones.
    */
   private void addLicensesForKeysIfNeeded(String[] licenseKeys)
   throws LicenseStorageException {
      License[] licenses = _licenseStorageDao.getLicenses(licenseKeys);
      Map<String, License> licenseKeyToLicenseInfo = new HashMap<>();
      if (licenses != null) {
         for (License license : licenses) {
            licenseKeyToLicenseInfo.put(license.getLicenseKey(), license);
         }
      }

      for (String licenseKey : licenseKeys) {
         licenseKey = SerialNumChecker.formatSerial(licenseKey);
         if ("00000-00000-00000-00000-00000".equals(licenseKey)) {
            continue;
         }

         License license = licenseKeyToLicenseInfo.get(licenseKey);
         if (license == null) {
            if (_log.isWarnEnabled()) {
               _log.warn(String.format("Missing license key %1$s. Adding it back to inventory",
                                       LicenseUtil.maskLicenseKey(licenseKey)));
            }
            _licenseKeyManager.addLicense(licenseKey, null);
         }
      }
   }


   /**
    * Union of the license's "feature" and "addon" values with duplicates removed, features first.
    * A null license or null properties gives an empty array.
    */
   private static String[] getFeatures(final LicenseInfo licenseInfo) {
      Set<String> result = new LinkedHashSet<String>();
      if (licenseInfo != null && licenseInfo.getProperties() != null) {
         List<String> enabledFeatures = EvdatixUtil.findAllValues("feature", licenseInfo.getProperties());
         List<String> addonFeatures = EvdatixUtil.findAllValues("addon", licenseInfo.getProperties());
         if (enabledFeatures != null) {
            result.addAll(enabledFeatures);
         }
         if (addonFeatures != null) {
            result.addAll(addonFeatures);
         }
      }

      return result.toArray(new String[result.size()]);
   }


   /**
    * Null and empty keys come back unchanged; anything else is reformatted by SerialNumChecker.
    */
   private static String normalizeLicenseKey(String licenseKey) {
      if (!Util.isNullOrEmpty(licenseKey)) {
         // Ensure correct formatting for further processing
         licenseKey = SerialNumChecker.formatSerial(licenseKey);
      }

      return licenseKey;
   }


   /**
    * A missing assignment, or one without an assigned license, counts as not licensable.
    */
   private static boolean isFeatureLicensableInAssignment(final String feature, final LicenseAssignment assignment) {
      boolean result = false;
      if (assignment != null &&
          assignment.getAssignedLicense() != null &&
          isFeatureLicensable(feature, assignment.getAssignedLicense())) {
         result = true;
      }

      return result;
   }


   /**
    * An expired license licenses nothing unless it is a subscription license, for which expiry is
    * ignored here.
    */
   private static boolean isFeatureLicensable(final String feature, final LicenseInfo licenseInfo) {
      boolean isExpiredLicense = LicenseExpirationUtil.hasExpired(licenseInfo);
      boolean isSubscriptionLicense = LicenseInfoUtil.isSubscriptionLicenseInfo(licenseInfo);
      if  (isExpiredLicense && !isSubscriptionLicense) {
         return false;
      }

      boolean isFeatureSupported = FeatureUtil.isFeatureSupported(feature, getFeatures(licenseInfo));
      return isFeatureSupported;
   }


   /**
    * Collects the keys eligible for inventory repair. Empty keys and keys of subscription entities
    * are skipped, and a null or empty input gives an empty array.
    */
   private static String[] extractLicenseKeysFromEntities(final LicenseEntity[] licenseEntities) {
      if (Util.isNullOrEmpty(licenseEntities)) {
         return new String[0];
      }

      List<String> licenseKeys = new ArrayList<>();
      for (LicenseEntity licenseEntity : licenseEntities) {
         String licenseKey = licenseEntity.getLicenseKey();
         if (Util.isNullOrEmpty(licenseKey) ||
             CloudSubscriptionUtil.isSubscriptionLicense(licenseEntity.getLicenseAdditionalProperties())) {
            // skip empty and subscription license
            continue;
         }

         licenseKeys.add(licenseKey);
      }

      return licenseKeys.toArray(new String[licenseKeys.size()]);
   }


   /**
    * Decodes the key in the entity's product context and runs the checks in order: decode error,
    * assignable flag, expiry, product compatibility, downgrade. The first failure throws. Returns
    * null without checking anything only for a subscription entity during registration.
    */
   private LicenseInfo validateLicenseAssignment(LicenseEntity licenseEntity, String licenseKey, boolean isPartOfEntityRegistrationWorkflow)
   throws LicenseAssignmentManagerException {
      LicenseInfo newLicenseInfo = null;

      boolean isSubscribedAsset =
            CloudSubscriptionUtil.isSubscriptionLicense(licenseEntity.getLicenseAdditionalProperties());

      // Subscribed assets skip the license preview during entity registration.
      boolean shouldPreviewLicense = !isSubscribedAsset || !isPartOfEntityRegistrationWorkflow;

      if (shouldPreviewLicense) {
         newLicenseInfo = decodeLicenseKey(licenseKey, licenseEntity, _licenseDecoder);

         // reject invalid serial keys instantly
         if (LicenseInfoErrorUtil.licenseInfoHasError(newLicenseInfo)) {
            throw new InvalidArgument(
                  InvalidArgument.ReasonType.LICENSE_KEY_NOT_ASSIGNABLE,
                  licenseKey,
                  String.format("Invalid serial key: %s", LicenseUtil.maskLicenseKey(licenseKey)));
         }

         // verify marked as assignable
         checkAssignable(newLicenseInfo);

         // 1. verify that new license is not installed when expired
         checkExpired(licenseEntity, newLicenseInfo, _licenseDecoder);

         // 2. verify license compatibility between entity (product/version) and license key (product/version)
         checkEntityLicenseTypeCompatibility(licenseEntity, newLicenseInfo);

         // 3. ensure downgrade/upgrade settings prior to license changes
         checkDowngrade(licenseEntity, newLicenseInfo, _licenseDecoder);
      }

      return newLicenseInfo;
   }


   /**
    * An absent "nonassignable" value, or 0, passes; any other integer rejects the key.
    */
   private static void checkAssignable(final LicenseInfo licenseInfo)
         throws LicenseAssignmentManagerException {
      Integer nonassignable = EvdatixUtil.findFirstValue("nonassignable", licenseInfo.getProperties());
      if ((nonassignable != null) && (nonassignable != 0)) {
         throw new InvalidArgument(
               InvalidArgument.ReasonType.LICENSE_KEY_NOT_ASSIGNABLE,
               licenseInfo.getLicenseKey(),
               String.format("License key %s is not assignable",
                             LicenseUtil.maskLicenseKey(licenseInfo.getLicenseKey())));
      }
   }


   /**
    * Rejects an expired key unless it is a subscription license. The current key, if any, is
    * decoded only to report the edition being replaced.
    */
   private static void checkExpired(
         LicenseEntity licenseEntity,
         LicenseInfo newLicenseInfo,
         LicenseDecoder licenseDecoder) throws LicenseAssignmentManagerException {
      if (LicenseExpirationUtil.hasExpired(newLicenseInfo) &&
          !LicenseInfoUtil.isSubscriptionLicenseInfo(newLicenseInfo)) {
         // data for reference
         String displayName = "";
         String edition = "";
         String editionKey = "";
         if (!Util.isNullOrEmpty(licenseEntity.getEntityName())) {
            displayName = licenseEntity.getEntityName();
         }
         String oldLicenseKey = licenseEntity.getLicenseKey();
         if (!Util.isNullOrEmpty(oldLicenseKey)) {
            LicenseInfo oldLicenseInfo = decodeLicenseKey(oldLicenseKey, licenseEntity, licenseDecoder);
            edition = oldLicenseInfo.getName();
            editionKey = oldLicenseInfo.getEditionKey();
         }

         throw new NotEnoughLicensesLicenseKeyExpired(
               licenseEntity.getEntityIdentification(),
               displayName,
               edition,
               editionKey,
               String.format("License key %s has expired", LicenseUtil.maskLicenseKey(newLicenseInfo.getLicenseKey())));
      }
   }


   /**
    * Compares product name and version only when both the key and the entity supply both values.
    * Either value differing throws with both sides in the message. When any one of the four is
    * empty, a warning is logged and the assignment is allowed.
    */
   private static void checkEntityLicenseTypeCompatibility(
         LicenseEntity licenseEntity,
         LicenseInfo newLicenseInfo) throws LicenseAssignmentManagerException {
      // New product name, version and edition.
      String prodName = "";
      String prodVersion = "";
      String edition = "";
      String editionKey = "";
      if (newLicenseInfo != null) {
         prodName = EvdatixUtil.findFirstValue("ProductName", newLicenseInfo.getProperties());
         prodVersion = EvdatixUtil.findFirstValue("ProductVersion", newLicenseInfo.getProperties());
         edition = newLicenseInfo.getName();
         editionKey = newLicenseInfo.getEditionKey();
      }

      // Service information product name and version
      String entityLicenseProdName = licenseEntity.getProductName();
      String entityLicenseProdVersion = licenseEntity.getProductVersion();

      // do not do any validations in the absence of license details on the key
      // or the entity
      if (!Util.isNullOrEmpty(prodName) &&
          !Util.isNullOrEmpty(prodVersion) &&
          !Util.isNullOrEmpty(entityLicenseProdName) &&
          !Util.isNullOrEmpty(entityLicenseProdVersion)) {

         // verify the product/version assignment
         if (!prodName.equals(licenseEntity.getProductName()) ||
             !prodVersion.equals(licenseEntity.getProductVersion())) {
            throw new LicenseAssignmentFailedKeyEntityMismatch(
                           licenseEntity.getEntityIdentification(),
                           licenseEntity.getEntityName(),
                           edition,
                           editionKey,
                           entityLicenseProdName,
                           entityLicenseProdVersion,
                           prodName,
                           prodVersion,
                           String.format("The license assigment cannot be completed because the entity product name (%1$s) and version (%2$s) " +
                                         "did not match the license product name (%3$s) and version (%4$s),",
                                         entityLicenseProdName,
                                         entityLicenseProdVersion,
                                         prodName,
                                         prodVersion));
         }
      } else {
         if (_log.isWarnEnabled()) {
            _log.warn(String.format("The entity product name (%1$s) and version (%2$s) did not match the " +
                                    "license product name (%3$s) and version (%4$s)",
                                    entityLicenseProdName,
                                    entityLicenseProdVersion,
                                    prodName,
                                    prodVersion));
         }
      }
   }


   /**
    * Blocks a key change that would leave in-use features unsupported. The check is skipped when
    * the new key is the all-zero key, or when the entity's stored key is null; an empty stored key
    * is still checked. The exception lists the conflicting features and both editions.
    */
   private static void checkDowngrade(
        LicenseEntity licenseEntity,
        LicenseInfo newLicenseInfo,
        LicenseDecoder licenseDecoder) throws LicenseAssignmentManagerException {
      if (newLicenseInfo != null && "00000-00000-00000-00000-00000".equals(newLicenseInfo.getLicenseKey())) {
         return;
      }
      if (licenseEntity.getLicenseKey() == null) {
         // entity has no license key yet
         return;
      }

      String[] inUseFeatures = licenseEntity.getInUseFeatureList();
      String[] availableFeatures = getFeatures(newLicenseInfo);

      String[] conflictingFeatures = FeatureUtil.getUnsupportedFeatures(inUseFeatures, availableFeatures);

      if (!Util.isNullOrEmpty(conflictingFeatures)) {
         // data for reference
         String edition = "";
         String editionKey = "";
         String newEdition = "";
         String newEditionKey = "";
         if (newLicenseInfo != null) {
            newEdition = newLicenseInfo.getName();
            newEditionKey = newLicenseInfo.getEditionKey();
         }

         String oldLicenseKey = licenseEntity.getLicenseKey();
         if (oldLicenseKey != null) {
            LicenseInfo oldLicenseInfo = decodeLicenseKey(oldLicenseKey, licenseEntity, licenseDecoder);
            edition = oldLicenseInfo.getName();
            editionKey = oldLicenseInfo.getEditionKey();
         }
         throw new LicenseAssignmentFailedDowngradeDisallowed(
               licenseEntity.getEntityIdentification(),
               licenseEntity.getEntityName(),
               edition,
               editionKey,
               newEdition,
               newEditionKey,
               conflictingFeatures,
               String.format("Unable to change license for %1$s because some features are in use",
                             getEntityIdentificationAsString(licenseEntity.getEntityIdentification())));
      }
   }

   /**
    * A descriptor is accepted only if its content yields a non-empty DLF hash, its name, if any,
    * is not an internal DLF name, and every property value is a String.
    */
   private static void checkLicenseFileDescriptor(
         LicenseFileDescriptor licenseFileDescriptor)
         throws LicenseAssignmentManagerException {
      String content = licenseFileDescriptor.getContent();
      String hash = DlfUtil.getDlfHash(content);
      // check if the dlf hash can be computed, meaning it's valid dlf content
      if (Util.isNullOrEmpty(hash)) {
         throw new InvalidArgument(InvalidArgument.ReasonType.DLF_INVALID_CONTENT, content,
               "Empty dlf hash provided");
      }
      String name = licenseFileDescriptor.getName();
      if (!Util.isNullOrEmpty(name) && DlfUtil.isInternalDlfName(name)) {
         throw new InvalidArgument(
               InvalidArgument.ReasonType.DLF_INVALID_NAME,
               name, String.format("Illegal DLF name %s provided" , name));
      }
      KeyAnyValue[] properties = licenseFileDescriptor.getProperties();
      if (!Util.isNullOrEmpty(properties)) {
         for (KeyAnyValue property : properties) {
            if (!(property.getValue() instanceof String)) {
               throw new InvalidArgument(InvalidArgument.ReasonType.DLF_INVALID_PROPERTIES, "",
                     "Invalid DLF properties. Only String values permitted");
            }
         }
      }
   }


   /**
    * The entity's product name, versions, eval expiry and eval key go to the decoder with the key,
    * so the decoded info depends on the entity as well as the key. A null entity decodes the key
    * with all context null.
    */
   private static LicenseInfo decodeLicenseKey(String licenseKey, LicenseEntity productInformation, LicenseDecoder licenseDecoder) {
      String entityProdName = null;
      String entityProdVersion = null;
      String entityFileVersion = null;
      Calendar entityEvalExpiryDate = null;
      String entityEvalLicenseKey = null;

      if (productInformation != null) {
         entityProdName = productInformation.getProductName();
         entityProdVersion = productInformation.getProductVersion();
         entityFileVersion = productInformation.getFileVersion();
         // The stored expiry is a string; it is converted only when non-empty.
         if (!Util.isNullOrEmpty(productInformation.getEvalExpiryDate())) {
            entityEvalExpiryDate = LicenseUtil.getStringAsDate(productInformation.getEvalExpiryDate());
         }
         entityEvalLicenseKey = productInformation.getEvalLicenseKey();
      }

      LicenseInfo licenseInfo =
         licenseDecoder.decodeLicense(
            licenseKey, entityProdName, entityProdVersion, entityFileVersion,
            entityEvalExpiryDate, entityEvalLicenseKey);

      return licenseInfo;
   }


   /**
    * Builds the read model for an entity: its id and scope, display name, product and eval
    * properties, eval cost unit, in-use features and cost. The assigned license comes from the
    * subscription decoder for subscription entities, from the key decoder when a key is stored,
    * and otherwise from decodeUnlicensedLicense. Missing pieces are logged, not thrown.
    */
   private static LicenseAssignment buildLicenseAssignment(LicenseEntity licenseEntity,
                                                           LicenseDecoder licenseDecoder,
                                                           SubscriptionLicenseDecoder subscriptionLicenseDecoder) {
      LicenseEntityIdentification entityIdentification = licenseEntity.getEntityIdentification();

      LicenseAssignment assignment = new LicenseAssignment();
      ArrayList<KeyAnyValue> assignmentProperties = new ArrayList<>();

      assignment.setEntityId(entityIdentification.getEntityId());
      assignment.setScope(entityIdentification.getScope());

      if (!Util.isNullOrEmpty(licenseEntity.getEntityName())) {
         assignment.setEntityDisplayName(licenseEntity.getEntityName());
      }

      if (!Util.isNullOrEmpty(licenseEntity.getProductName())) {
         EvdatixUtil.addKeyValue("ProductName", licenseEntity.getProductName(), assignmentProperties);
      } else {
         if (_log.isInfoEnabled()) {
            _log.info(String.format("Entity %1$s doesn't have a product name",
                            getEntityIdentificationAsString(entityIdentification)));
         }
      }

      if (!Util.isNullOrEmpty(licenseEntity.getProductVersion())) {
         EvdatixUtil.addKeyValue("ProductVersion", licenseEntity.getProductVersion(), assignmentProperties);
      } else {
         if (_log.isInfoEnabled()) {
            _log.info(String.format("Entity %1$s doesn't have a product version",
                            getEntityIdentificationAsString(entityIdentification)));
         }
      }

      if (!Util.isNullOrEmpty(licenseEntity.getFileVersion())) {
         EvdatixUtil.addKeyValue("FileVersion", licenseEntity.getFileVersion(), assignmentProperties);
      }

      Calendar entityEvalExpiryDate = null;
      String evalExpiryDateStr = licenseEntity.getEvalExpiryDate();

      // An expiry string that cannot be parsed is logged as an error and left out of the
      // properties.
      if (!Util.isNullOrEmpty(evalExpiryDateStr)) {
         entityEvalExpiryDate = LicenseUtil.getStringAsDate(evalExpiryDateStr);

         if (entityEvalExpiryDate != null) {
            LicenseExpirationUtil.embedEvalExpiryInformation(entityEvalExpiryDate, assignmentProperties);
         } else {
            if (_log.isErrorEnabled()) {
               _log.error(String.format("Entity %1$s eval expiry date is invalid: %2$s",
                                        getEntityIdentificationAsString(entityIdentification),
                                        evalExpiryDateStr));
            }
         }
      } else {
         if (_log.isWarnEnabled()) {
            _log.warn(String.format("Entity %1$s doesn't have an eval expiry date",
                                    getEntityIdentificationAsString(entityIdentification)));
         }
      }

      if (!Util.isNullOrEmpty(licenseEntity.getEvalLicenseKey())) {
         EvdatixUtil.addKeyValue("EvaluationKey", licenseEntity.getEvalLicenseKey(), assignmentProperties);
      } else {
         if (_log.isInfoEnabled()) {
            _log.info(String.format("Entity %1$s doesn't have an eval license key",
                            getEntityIdentificationAsString(entityIdentification)));
         }
      }

      // CostUnit is added only for entities with an eval key. It stays empty when that key fails
      // to decode.
      if (!Util.isNullOrEmpty(licenseEntity.getEvalLicenseKey())) {
         String evalCostUnit = "";

         LicenseInfo evalKeyLicenseInfo = licenseDecoder.decodeLicense(
                        licenseEntity.getEvalLicenseKey(),
                        licenseEntity.getProductName(),
                        licenseEntity.getProductVersion(),
                        licenseEntity.getFileVersion(),
                        entityEvalExpiryDate,
                        "");

         if (LicenseInfoErrorUtil.licenseInfoHasError(evalKeyLicenseInfo)) {
            if (_log.isWarnEnabled()) {
               _log.warn(String.format("Unable to decode eval license key %1$s for entity %2$s",
                     LicenseUtil.maskLicenseKey(licenseEntity.getEvalLicenseKey()),
                     getEntityIdentificationAsString(entityIdentification)));
            }
         } else {
            evalCostUnit = evalKeyLicenseInfo.getCostUnit();
         }
         EvdatixUtil.addKeyValue("CostUnit", evalCostUnit, assignmentProperties);
      }

      LicenseInfo licenseToAssignInfo = null;
      KeyAnyValue[] licenseAdditionalProperties = licenseEntity.getLicenseAdditionalProperties();

      // A subscription decode failure is logged and leaves the license null, so the unlicensed
      // fallback below applies.
      if (CloudSubscriptionUtil.isSubscriptionLicense(licenseAdditionalProperties)) {
         try {
            licenseToAssignInfo = subscriptionLicenseDecoder.decodeSubscriptionLicense(licenseEntity);
         } catch (DecodeSubscriptionException e) {
            if (_log.isErrorEnabled()) {
               _log.error(String.format("Entity %1$s - failed to decode encoded subscription data.",
                       getEntityIdentificationAsString(entityIdentification)), e);
            }
         }
      } else if (!Util.isNullOrEmpty(licenseEntity.getLicenseKey())) {
         String licenseKey = licenseEntity.getLicenseKey();
         licenseKey = normalizeLicenseKey(licenseKey);
         if ("00000-00000-00000-00000-00000".equals(licenseKey)) {
            licenseToAssignInfo = licenseDecoder.decodeLicense(
                  "00000-00000-00000-00000-00000",
                  licenseEntity.getProductName(),
                  licenseEntity.getProductVersion(),
                  licenseEntity.getFileVersion(),
                  entityEvalExpiryDate,
                  licenseEntity.getEvalLicenseKey());
         } else {
            licenseToAssignInfo = licenseDecoder.decodeLicense(
                  licenseKey,
                  licenseEntity.getProductName(),
                  licenseEntity.getProductVersion(),
                  licenseEntity.getFileVersion(),
                  entityEvalExpiryDate,
                  licenseEntity.getEvalLicenseKey());
         }
      }

      // Any missing or erroneous decode result is replaced with the unlicensed form of the stored
      // key, so an assignment always carries a license.
      if (licenseToAssignInfo == null || LicenseInfoErrorUtil.licenseInfoHasError(licenseToAssignInfo)) {
         String unlicensedKey = licenseEntity.getLicenseKey();
         licenseToAssignInfo = licenseDecoder.decodeUnlicensedLicense(unlicensedKey);
      }

      assignment.setAssignedLicense(licenseToAssignInfo);

      if (licenseEntity.getInUseFeatureList() != null) {
         String[] inUseFeatures = licenseEntity.getInUseFeatureList();
         // Each in-use feature is added as its own "inUseFeatures" entry, so the key repeats once
         // per feature.
         for (String inUseFeature : inUseFeatures) {
            EvdatixUtil.addKeyValue("inUseFeatures", inUseFeature, assignmentProperties);
         }
      }

      EvdatixUtil.addKeyValue("entityCost", licenseEntity.getLicenseCost(), assignmentProperties);

      assignment.setProperties(assignmentProperties.toArray(new KeyAnyValue[assignmentProperties.size()]));

      // Runs after the properties are set, so it can see the eval expiry embedded above.
      LicenseExpirationUtil.updateExpiries(assignment);

      return assignment;
   }


   /**
    * Wraps the requested pair with its licensed result; a null assignment gives false.
    */
   private static FeatureLicenseAvailability buildFeatureLicenseAvailability(final EntityFeaturePair entityFeaturePair, final LicenseAssignment assignment) {
      String feature = entityFeaturePair.getFeature();

      boolean isFeatureLicensed = isFeatureLicensableInAssignment(feature, assignment);

      FeatureLicenseAvailability availability = new FeatureLicenseAvailability();
      availability.setEntityFeature(entityFeaturePair);
      availability.setLicensed(isFeatureLicensed);

      return availability;
   }



   /**
    * An unnamed file is named after its hash; for example, hash "ab12" gives "license-ab12".
    * Properties are converted to string pairs, which checkLicenseFileDescriptor has already
    * required to be String values.
    */
   private static LicenseFile buildLicenseFile(LicenseFileDescriptor licenseFileDescriptor) {
      String content = licenseFileDescriptor.getContent();
      String hash = DlfUtil.getDlfHash(content);
      String name = licenseFileDescriptor.getName();
      if (Util.isNullOrEmpty(name)) {
         name = "license-" + hash;
      }
      LicenseFile licenseFile = new LicenseFile();
      licenseFile.setName(name);
      licenseFile.setHash(hash);
      licenseFile.setContent(content);
      licenseFile.setProperties(EvdatixUtil.convertKeyAnyValueArrayToStringPairList(licenseFileDescriptor.getProperties()));

      return licenseFile;
   }


   /**
    * Links the stored subscription license id to the recreated entity and rethrows a storage
    * failure as StorageException.
    */
   private void assignOriginalSubscriptionLicense(URI licenseId, LicenseEntity licenseEntity)
      throws StorageException {
      try {
         _licenseStorageDao.updateEntityLicense(licenseId, licenseEntity, true);
      } catch (LicenseStorageException e) {
         throw new StorageException(
            String.format("Unable to store license key assignment for license entity %s",
                  getEntityIdentificationAsString(licenseEntity.getEntityIdentification())), e);
      }
   }

}
