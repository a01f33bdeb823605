/*
 * Converts between stored license entities, API license objects and add or update specs, handing
 * the actual decoding to a serial-key helper and a subscription helper given at construction. On
 * the read side, entities become License objects whose URIs are built from entity ids. When
 * decoding fails for a tolerated reason, an error license info carrying a single error restriction
 * takes the decoded info's place. On the write side, License objects and update specs become
 * entities, with subscription restrictions stored as gzipped Base64 and MyVMware details as
 * Base64. The subscription helper may be null, in which case non-serial-key entities become error
 * licenses and subscription add specs are dropped.
 */
package com.vmware.cis.license.embedded.server.core.management.helpers.impl;

import com.vmware.cis.license.common.domain.CloudSubscriptionUtil;
import com.vmware.cis.license.common.domain.ProductUtil;
import com.vmware.cis.license.common.domain.RestrictionUtil;
import com.vmware.cis.license.common.misc.CodecUtil;
import com.vmware.cis.license.common.misc.Pair;
import com.vmware.cis.license.common.misc.Util;
import com.vmware.cis.license.common.serialization.SerializeException;
import com.vmware.cis.license.common.evdatix.EvdatixUtil;
import com.vmware.cis.license.embedded.server.core.dlf.DlfLicenseDataDecoderException;
import com.vmware.cis.license.embedded.server.core.dlf.DlfUtil;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.EvalInfoEntity;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.LicenseDescriptionEntity;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.LicenseEntity;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.MyVMwareLicenseDetailsEntity;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.SerialKeyEvalInfoEntity;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.SerialKeyLicenseDescriptionEntity;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.SerialKeyLicenseEntity;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.SubscriptionDetailsEntity;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.SubscriptionLicenseEntity;
import com.vmware.cis.license.embedded.server.core.management.decode.SerialKeyLicenseDecodeHelper;
import com.vmware.cis.license.embedded.server.core.management.decode.SubscriptionLicenseDecodeHelper;
import com.vmware.cis.license.embedded.server.core.management.exception.DecodeSerialKeyException;
import com.vmware.cis.license.embedded.server.core.management.exception.DecodeSubscriptionException;
import com.vmware.cis.license.embedded.server.core.management.helpers.IdUtil;
import com.vmware.cis.license.embedded.server.core.management.helpers.LicenseBuilder;
import com.vmware.cis.license.embedded.server.core.management.helpers.MiscLicenseUtil;
import com.vmware.cis.license.embedded.server.core.management.helpers.UriUtil;
import com.vmware.cis.license.embedded.server.core.misc.DefaultUriSchemeUtil;
import com.vmware.cis.license.embedded.server.core.misc.LicenseUtil;
import com.vmware.cis.license.embedded.server.core.subscription.client.impl.SerializeUtil;
import com.vmware.vim.binding.cis.license.License;
import com.vmware.vim.binding.cis.license.LicenseDescription;
import com.vmware.vim.binding.cis.license.LicenseDescriptionInfo;
import com.vmware.vim.binding.cis.license.LicenseInfo;
import com.vmware.vim.binding.cis.license.LicenseProductRestriction;
import com.vmware.vim.binding.cis.license.LicenseUtilization;
import com.vmware.vim.binding.cis.license.MyVMwareLicenseDetails;
import com.vmware.vim.binding.cis.license.Product;
import com.vmware.vim.binding.cis.license.ProductUsage;
import com.vmware.vim.binding.cis.license.SerialKeyLicenseDescriptionInfo;
import com.vmware.vim.binding.cis.license.SerialKeyLicenseInfo;
import com.vmware.vim.binding.cis.license.management.EvalSpec;
import com.vmware.vim.binding.cis.license.management.LicenseAddSpec;
import com.vmware.vim.binding.cis.license.management.LicenseDescriptionAddSpec;
import com.vmware.vim.binding.cis.license.management.LicenseUpdateSpec;
import com.vmware.vim.binding.cis.license.management.MyVMwareSerialKeyLicenseUpdateSpec;
import com.vmware.vim.binding.cis.license.management.SerialKeyEvalSpec;
import com.vmware.vim.binding.cis.license.management.SerialKeyLicenseAddSpec;
import com.vmware.vim.binding.cis.license.management.SerialKeyLicenseDescriptionAddSpec;
import com.vmware.vim.binding.cis.license.management.SerialKeyLicenseUpdateSpec;
import com.vmware.vim.binding.cis.license.management.SubscriptionLicenseAddSpec;
import com.vmware.vim.binding.cis.license.management.SubscriptionLicenseUpdateSpec;
import com.vmware.vim.binding.impl.cis.license.LicenseDescriptionImpl;
import com.vmware.vim.binding.impl.cis.license.LicenseImpl;
import com.vmware.vim.binding.impl.cis.license.LicenseInfoImpl;
import com.vmware.vim.binding.impl.cis.license.LicenseProductRestrictionImpl;
import com.vmware.vim.binding.impl.cis.license.LicenseUtilizationImpl;
import com.vmware.vim.binding.impl.cis.license.SerialKeyLicenseDescriptionInfoImpl;
import com.vmware.vim.binding.impl.cis.license.SerialKeyLicenseInfoImpl;
import com.vmware.vim.binding.vmodl.KeyAnyValue;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Holds only the two decode helpers, set once in the constructor; apart from reading the clock and
 * minting ids, every method works on its arguments alone.
 */
public class LicenseBuilderImpl implements LicenseBuilder {

   /**
    * Used by every serial-key, eval and update-spec path without a null check, so it must be
    * non-null.
    */
   private final SerialKeyLicenseDecodeHelper _skLicenseDecodeHelper;
   /**
    * May be null. buildLicenseFromLicenseEntity then maps every non-serial-key entity to a general
    * decode-error info, and buildLicenseInfosFromLicenseAddSpecs drops subscription add specs.
    */
   private final SubscriptionLicenseDecodeHelper _subscriptionLicenseDecodeHelper;


   public LicenseBuilderImpl(
         SerialKeyLicenseDecodeHelper skLicenseDecodeHelper,
         SubscriptionLicenseDecodeHelper subscriptionLicenseDecodeHelper) {
      _skLicenseDecodeHelper = skLicenseDecodeHelper;
      _subscriptionLicenseDecodeHelper = subscriptionLicenseDecodeHelper;
   }

   @Override
   public License buildLicenseForDecodeError(String[] serialKeys) {
      // The fixed id DecodeError serves as both URI id and license name, so every license built
      // through this overload shares one URI.
      URI decodeErrorLicenseUri = UriUtil.createLicenseUri(
            "DecodeError");
      return buildLicenseForDecodeError(decodeErrorLicenseUri,
            "DecodeError", serialKeys);
   }


   /**
    * The returned license holds a serial-key info whose only restriction is the decode-error
    * restriction, and it keeps the given serial keys so they can still be shown.
    */
   @Override
   public License buildLicenseForDecodeError(URI licenseUri, String licenseName, String[] serialKeys) {
      LicenseInfo decodeErrorLicenseInfo = buildLicenseInfoForDecodeError(
            licenseName, serialKeys);
      return new LicenseImpl(licenseUri, decodeErrorLicenseInfo);
   }


   @Override
   public License buildLicenseForNotFoundError(String notFoundLicenseId) {
      // The URI keeps the requested id while the info is always named NotFoundError, so a caller
      // can tie the error back to its request.
      LicenseInfo errorLicenseInfo = buildLicenseInfoForNotFoundError();
      return new LicenseImpl(UriUtil.createLicenseUri(notFoundLicenseId),
            errorLicenseInfo);
   }


   /** Create license info object in case of decode error. */
   private static LicenseInfo buildLicenseInfoForDecodeError(SerialKeyLicenseEntity serialKeyLicenseEntity) {
      // Name and keys come straight from the stored entity, so nothing from the failed decode is
      // needed to build the fallback.
      return buildLicenseInfoForDecodeError(
            serialKeyLicenseEntity.getName(),
            serialKeyLicenseEntity.getSerialKeys());
   }


   /**
    * Shared by all decode-error paths that have serial keys; a SerialKeyLicenseInfoImpl is used
    * rather than a plain info so the keys stay attached.
    */
   private static LicenseInfo buildLicenseInfoForDecodeError(
         String licenseName, String[] serialKeys) {

      Product decodeErrorProduct = ProductUtil.createProductForLicenseDecodeError();

      LicenseProductRestriction decodeErrorRestriction = RestrictionUtil
            .buildErrorRestriction(decodeErrorProduct);

      // Expiration and properties are passed as null; the single-element restriction array is the
      // only content besides name and keys.
      return new SerialKeyLicenseInfoImpl(licenseName, null,
            new LicenseProductRestriction[] { decodeErrorRestriction },
            null, serialKeys);
   }


   /** Create license info object in case license is not found. */
   private static LicenseInfo buildLicenseInfoForNotFoundError() {

      Product notFoundErrorProduct = ProductUtil
            .createProductForLicenseNotFoundError();

      LicenseProductRestriction notFoundErrorRestriction = RestrictionUtil
            .buildErrorRestriction(notFoundErrorProduct);

      // A plain LicenseInfoImpl with null expiration and properties is enough here, since there
      // are no keys or other data to report for a missing license.
      LicenseInfo notFoundErrorLicenseInfo = new LicenseInfoImpl(
            "NotFoundError", null,
            new LicenseProductRestriction[] { notFoundErrorRestriction },
            null);

      return notFoundErrorLicenseInfo;
   }


   /** Create general error license info object using license name */
   private static LicenseInfo buildGeneralLicenseInfoForDecodeError(LicenseEntity licenseEntity) {
      // Used for subscription entities and for entities no helper can decode; unlike the
      // serial-key variant it keeps only the entity name, since a plain info has no field for
      // keys.
      Product decodeErrorProduct =
            ProductUtil.createProductForLicenseDecodeError();
      LicenseProductRestriction decodeErrorRestriction =
            RestrictionUtil.buildErrorRestriction(decodeErrorProduct);
      return new LicenseInfoImpl(licenseEntity.getName(), null,
                  new LicenseProductRestriction[] {decodeErrorRestriction}, null);
   }


   @Override
   public List<License> buildLicensesFromLicenseEntities(
         List<? extends LicenseEntity> licenseEntities,
         boolean shouldThrowOnDecodeError)
               throws DecodeSerialKeyException, DecodeSubscriptionException {
      // The result follows input order. The first decode error that is rethrown aborts the loop,
      // so no partial list is returned.
      List<License> licenses = new ArrayList<License>();
      for (LicenseEntity licenseEntity : licenseEntities) {
         License license = buildLicenseFromLicenseEntity(licenseEntity,
               shouldThrowOnDecodeError);
         licenses.add(license);
      }
      return licenses;
   }

   @Override
   public License buildLicenseFromLicenseEntity(
         LicenseEntity licenseEntity, boolean shouldThrowOnDecodeError)
            throws DecodeSerialKeyException, DecodeSubscriptionException {
      // Delegates with no license descriptions; the helper receives null for them.
      return buildLicenseFromLicenseEntity(licenseEntity, null,
            shouldThrowOnDecodeError);
   }

   @Override
   public License buildLicenseFromLicenseEntity(
         LicenseEntity licenseEntity, LicenseDescriptionAddSpec[] licenseDescriptions,
         boolean shouldThrowOnDecodeError)
            throws DecodeSerialKeyException, DecodeSubscriptionException {
      // The URI comes from the stored entity id, so building the same entity twice gives the same
      // URI.
      URI licenseUri = UriUtil.createLicenseUri(licenseEntity.getId());
      LicenseInfo licenseInfo;

      // Serial-key entities go to the serial-key helper. Any other entity reaching the next branch
      // must be a SubscriptionLicenseEntity, since it is cast there without a check.
      if (licenseEntity instanceof SerialKeyLicenseEntity) {
         SerialKeyLicenseEntity serialKeyLicenseEntity =
               (SerialKeyLicenseEntity) licenseEntity;
         try {
            licenseInfo = _skLicenseDecodeHelper.decodeSkLicenseEntity(
                  serialKeyLicenseEntity, licenseDescriptions);
         } catch (DecodeSerialKeyException e) {
            // An error is swallowed only when the caller allows it and the cause is a DLF decoder
            // exception with reason LICENSE_FILE_NOT_FOUND or LICENSE_INCOMPATIBLE. For example,
            // with shouldThrowOnDecodeError false and a cause of any other reason or type, the
            // exception still propagates.
            if (shouldThrowOnDecodeError ||
                  (!isLicenseFileNotFoundReasonType(e.getCause()) &&
                   !isLicenseIncompatibleReasonType(e.getCause()))) {
               throw e;
            } else {
               // The fallback keeps the entity's name and serial keys, so the stored license stays
               // listed, marked by an error restriction.
               licenseInfo = buildLicenseInfoForDecodeError(serialKeyLicenseEntity);
            }
         }
      } else if (_subscriptionLicenseDecodeHelper != null) {
         SubscriptionLicenseEntity subscriptionLicenseEntity =
               (SubscriptionLicenseEntity) licenseEntity;
         try {
            licenseInfo = _subscriptionLicenseDecodeHelper
                  .decodeSubscriptionLicense(subscriptionLicenseEntity);
         } catch (DecodeSubscriptionException e) {
            // Same rule as the serial-key branch, applied to the cause of the subscription
            // exception.
            if (shouldThrowOnDecodeError ||
                  (!isLicenseFileNotFoundReasonType(e.getCause()) &&
                   !isLicenseIncompatibleReasonType(e.getCause()))) {
               throw e;
            } else {
               // The general form is used here because a subscription entity has no serial keys to
               // keep.
               licenseInfo = buildGeneralLicenseInfoForDecodeError(subscriptionLicenseEntity);
            }
         }
      } else {
         // No subscription decode helper is available, so build a general
         // error license info for this entity.
         licenseInfo = buildGeneralLicenseInfoForDecodeError(licenseEntity);
      }

      // The info is wrapped with the entity-derived URI whether it was decoded or built as an
      // error fallback.
      return new LicenseImpl(licenseUri, licenseInfo);
   }


   @Override
   public List<License> buildLicensesFromLicenseInfos(
         List<LicenseInfo> licenseInfos) {

      // Each info gets its own freshly generated id, in input order.
      List<License> licenses = new ArrayList<License>();
      for (LicenseInfo licenseInfo : licenseInfos) {
         License license = buildLicenseFromLicenseInfo(licenseInfo);
         licenses.add(license);
      }

      return licenses;
   }


   @Override
   public License buildLicenseFromLicenseInfo(LicenseInfo licenseInfo) {

      // A new id is minted on every call, so building twice from the same info yields two licenses
      // with different URIs.
      String licenseId = IdUtil.generateUniqueLicenseId();
      URI licenseUri = UriUtil.createLicenseUri(licenseId);

      return new LicenseImpl(licenseUri, licenseInfo);
   }


   /**
    * Licenses whose info is neither serial-key nor subscription are skipped without error, so the
    * result may be shorter than the input.
    */
   @Override
   public List<LicenseEntity> buildLicenseEntitiesFromLicenses(
         List<License> licenses) throws DecodeSubscriptionException {

      List<LicenseEntity> licenseEntities = new ArrayList<LicenseEntity>();
      // One timestamp serves the whole batch, so every MyVMware detail lacking its own timestamp
      // gets the same time.
      Date currentTime = getCurrentTime();

      for (License license : licenses) {
         LicenseInfo licenseInfo = license.getInfo();

         // The entity id is the id part of the license URI, the reverse of the URI built when
         // reading entities.
         String licenseEntityId = DefaultUriSchemeUtil.getId(license.getId());
         String licenseName = licenseInfo.getName();
         LicenseEntity licenseEntity = null;
         // The serial-key test runs first, so a serial-key info is always stored as a serial-key
         // entity, even if the subscription test would also accept it.
         if (licenseInfo instanceof SerialKeyLicenseInfo) {
            String[] serialKeys = ((SerialKeyLicenseInfo) licenseInfo).getSerialKeys();
            MyVMwareLicenseDetailsEntity[] myVMwareLicenseDetailsEntities = null;

            // Details are gathered from the info's properties; when none are found, the entity
            // gets null details rather than an empty array.
            List<MyVMwareLicenseDetails> myVMwareLicensesDetails = findMyVMwareLicenseDetails(licenseInfo);
            if (!Util.isNullOrEmpty(myVMwareLicensesDetails)) {
               myVMwareLicenseDetailsEntities = buildMyVMwareLicenseDetailsEntities(
                  myVMwareLicensesDetails.toArray(
                     new MyVMwareLicenseDetails[myVMwareLicensesDetails.size()]),
                     currentTime);
            }

            // General properties are stored as null; only the keys and the MyVMware details are
            // kept from the info.
            licenseEntity = new SerialKeyLicenseEntity(licenseEntityId,
                  licenseName, serialKeys, myVMwareLicenseDetailsEntities,
                  /*properties*/ null);
         } else if (CloudSubscriptionUtil.isSubscriptionLicense(licenseInfo)) {
            // The restrictions are kept as one serialized string next to the expiration taken from
            // the info.
            SubscriptionDetailsEntity subscriptionDetails =
                  new SubscriptionDetailsEntity(
                        buildRestrictionsData(licenseInfo.getRestrictions()),
                        licenseInfo.getExpiration());
            licenseEntity = new SubscriptionLicenseEntity(licenseEntityId,
                  licenseName, /*properties*/ null, subscriptionDetails);
         }
         if (licenseEntity != null) {
            licenseEntities.add(licenseEntity);
         }
      }
      return licenseEntities;
   }

   /** Creates subscription restrictions data from sent restrictions */
   private String buildRestrictionsData(LicenseProductRestriction[] restrictions)
         throws DecodeSubscriptionException {
      // The restrictions are serialized to gzipped bytes and then Base64-encoded so they can be
      // stored as a string. A SerializeException is rethrown as DecodeSubscriptionException with
      // the original as its cause.
      byte[] data = null;
      try {
         data = SerializeUtil.serialzeRestrictionsToGzippedByteArray(restrictions);
      } catch (SerializeException e) {
         throw new DecodeSubscriptionException(
               "Serialization of product restrictions for subscription license failed.",
               e);
      }
      return CodecUtil.encodeBase64(data);
   }


   /** This method considers that all license ids in update spec are valid. */
   @Override
   public List<LicenseEntity> buildLicenseEntitiesForUpdate(
         LicenseUpdateSpec[] licenseUpdateSpecs,
         List<LicenseEntity> licenseEntitiesBeforeUpdate)
               throws DecodeSubscriptionException {
      // One entity is produced per spec, in spec order, with nothing skipped.
      List<LicenseEntity> licenseEntities = new ArrayList<LicenseEntity>();

      // The old entities are keyed by id so each spec can find its stored entity. A spec whose id
      // is absent gets null here, and the MyVMware branch (when details are given) and the
      // subscription branch read that entity, so the entity must exist for them.
      Map<String, LicenseEntity> licenseEntityIdToLicenseEntityBeforeUpdate =
            MiscLicenseUtil.buildLicenseEntityIdToLicenseEntityMap(licenseEntitiesBeforeUpdate);

      Date currentTime = getCurrentTime();

      //All the license ids in update spec are valid
      for (LicenseUpdateSpec licUpdateSpec : licenseUpdateSpecs) {
         // The id is taken from the spec's license URI, matching the keys of the map above.
         String licenseEntityId = IdUtil.getIdFromUri(licUpdateSpec.getLicenseId());
         LicenseEntity licenseEntity = null;
         LicenseEntity licenseEntityBeforeUpdate = licenseEntityIdToLicenseEntityBeforeUpdate.
               get(licenseEntityId);

         // The cast to SerialKeyLicenseUpdateSpec below means a MyVMware spec is also a serial-key
         // spec, so this test must stay ahead of the plain serial-key test.
         if (licUpdateSpec instanceof MyVMwareSerialKeyLicenseUpdateSpec) {
            String[] serialKeys = LicenseUtil.formatSerialKeys(
                  ((SerialKeyLicenseUpdateSpec) licUpdateSpec).getSerialKeys());
            MyVMwareLicenseDetailsEntity[] myVMwareLicenseDetailsEntities = null;
            MyVMwareLicenseDetails[] myVMwareLicensesDetails =
                  ((MyVMwareSerialKeyLicenseUpdateSpec) licUpdateSpec).getLicenseDetails();

            List<Pair<String, String>> generalProperties = null;
            // Old general properties are carried over only when new details are supplied; with
            // null details, both details and properties are stored as null.
            if (myVMwareLicensesDetails != null) {
               myVMwareLicenseDetailsEntities = buildMyVMwareLicenseDetailsEntities(
                     myVMwareLicensesDetails, currentTime);
               generalProperties = licenseEntityBeforeUpdate.getProperties();
            }

            licenseEntity = new SerialKeyLicenseEntity(licenseEntityId,
                  licUpdateSpec.getName(), serialKeys,
                  myVMwareLicenseDetailsEntities, generalProperties);
         } else if (licUpdateSpec instanceof SerialKeyLicenseUpdateSpec) {
            String[] serialKeys = LicenseUtil.formatSerialKeys(
                  ((SerialKeyLicenseUpdateSpec) licUpdateSpec).getSerialKeys());
            List<Pair<String, String>> generalProperties = null;
            // Old properties are kept only when the old entity had MyVMware details and the new
            // keys are non-null and differ from the old ones. For example, old keys [A] with
            // details and new keys [B] keep the old properties, while new keys [A] store null
            // properties.
            if (licenseEntityBeforeUpdate instanceof SerialKeyLicenseEntity) {
               SerialKeyLicenseEntity skLicenseEntityBeforeUpdate =
                     (SerialKeyLicenseEntity) licenseEntityBeforeUpdate;
               if (!Util.isNullOrEmpty(skLicenseEntityBeforeUpdate.getLicenseDetailsEntities()) &&
                   serialKeys != null &&
                   !Arrays.equals(serialKeys, skLicenseEntityBeforeUpdate.getSerialKeys())){
                  generalProperties = licenseEntityBeforeUpdate.getProperties();
                  // Replacing null with an empty list means that, in this case, the new entity
                  // always receives a non-null property list.
                  if (generalProperties == null) {
                     generalProperties = new ArrayList<Pair<String, String>>();
                  }
               }
            }

            licenseEntity = new SerialKeyLicenseEntity(licenseEntityId,
                  licUpdateSpec.getName(), serialKeys, generalProperties);
         } else if (licUpdateSpec instanceof SubscriptionLicenseUpdateSpec) {
            // The cast is unchecked, so a subscription update spec must refer to a stored
            // SubscriptionLicenseEntity.
            SubscriptionLicenseEntity subscriptionEntityBeforeUpdate =
                  (SubscriptionLicenseEntity) licenseEntityBeforeUpdate;

            Calendar newExpiration =
                  ((SubscriptionLicenseUpdateSpec) licUpdateSpec).getExpiration();
            String newRestrictions = null;
            // New restrictions are serialized only when the spec supplies them; null means that
            // part is not being changed.
            if (((SubscriptionLicenseUpdateSpec) licUpdateSpec).getRestrictions() != null) {
               newRestrictions = buildRestrictionsData(
                     ((SubscriptionLicenseUpdateSpec) licUpdateSpec).getRestrictions());
            }
            List<Pair<String, String>> generalProperties = null;
            SubscriptionDetailsEntity updatedSubscriptionDetails = null;
            // When only one of expiration and restrictions is given, the other is taken from the
            // old entity; for example, a spec with only a new expiration keeps the old encoded
            // restrictions. When neither is given, details and properties both stay null.
            if (newExpiration != null || newRestrictions != null) {
               if (newExpiration == null) {
                  newExpiration = subscriptionEntityBeforeUpdate.getProductDetails().getExpiration();
               } else if (newRestrictions == null) {
                  newRestrictions = subscriptionEntityBeforeUpdate.getProductDetails().
                        getEncodedProductRestrictionsData();
               }
               updatedSubscriptionDetails = new SubscriptionDetailsEntity(
                     newRestrictions, newExpiration);
               generalProperties = subscriptionEntityBeforeUpdate.getProperties();
            }
            licenseEntity = new SubscriptionLicenseEntity(
                  licenseEntityId, licUpdateSpec.getName(), generalProperties,
                  updatedSubscriptionDetails);
         } else {
            // Any other spec type becomes a serial-key entity holding only the id and name, with
            // null keys.
            licenseEntity = new SerialKeyLicenseEntity(licenseEntityId,
                  licUpdateSpec.getName(), /*serialKeys*/null);
         }
         licenseEntities.add(licenseEntity);
      }

      return licenseEntities;
   }


   @Override
   public LicenseUtilization buildLicenseUtilization(
         License license, ProductUsage[] productUsages, boolean isAssigned) {
      LicenseUtilization licenseUtilization =
            new LicenseUtilizationImpl(license, isAssigned, productUsages);

      return licenseUtilization;
   }


   @Override
   public License buildEvalLicenseFromEvalInfoEntity(EvalInfoEntity evalInfoEntity)
         throws DecodeSerialKeyException {
      // Delegates with no license descriptions; the helper receives null for them.
      return buildEvalLicenseFromEvalInfoEntity(evalInfoEntity, null);
   }


   @Override
   public License buildEvalLicenseFromEvalInfoEntity(EvalInfoEntity evalInfoEntity,
      LicenseDescriptionAddSpec[] licenseDescriptions)
         throws DecodeSerialKeyException {

      // The assert runs only with assertions enabled; otherwise a non-serial-key entity fails at
      // the cast below.
      assert evalInfoEntity instanceof SerialKeyEvalInfoEntity;
      SerialKeyEvalInfoEntity skEvalInfoEntity =
            (SerialKeyEvalInfoEntity) evalInfoEntity;

      LicenseInfo evalLicenseInfo =
            _skLicenseDecodeHelper.decodeSkEvalInfoEntity(skEvalInfoEntity, licenseDescriptions);
      // The decoded info is rebuilt as a plain LicenseInfoImpl from its name, expiration,
      // restrictions and properties, so any serial keys it held are not carried into the result.
      LicenseInfo licenseInfoCopy =
            new LicenseInfoImpl(evalLicenseInfo.getName(),
                                evalLicenseInfo.getExpiration(),
                                evalLicenseInfo.getRestrictions(),
                                evalLicenseInfo.getProperties());
      // Every eval license gets the same fixed evaluation URI from UriUtil instead of an id from
      // storage.
      URI evalLicenseUri = UriUtil.getEvaluationLicenseUri();
      License evalLicense = new LicenseImpl(evalLicenseUri, licenseInfoCopy);

      return evalLicense;
   }


   @Override
   public LicenseInfo buildEvalLicenseInfoFromEvalSpec(EvalSpec evalSpec,
         LicenseDescriptionAddSpec[] licenseDescriptions) throws DecodeSerialKeyException {
      // As with eval entities, the assert is active only when assertions are enabled, and the cast
      // enforces the type otherwise.
      assert evalSpec instanceof SerialKeyEvalSpec;
      SerialKeyEvalSpec skEvalSpec =
            (SerialKeyEvalSpec) evalSpec;

      LicenseInfo evalLicenseInfo =
            _skLicenseDecodeHelper.decodeSkEvalSpec(skEvalSpec, licenseDescriptions);
      // The rebuild works as in buildEvalLicenseFromEvalInfoEntity, but the info is returned
      // without a URI.
      LicenseInfo licenseInfoCopy =
            new LicenseInfoImpl(evalLicenseInfo.getName(),
                                evalLicenseInfo.getExpiration(),
                                evalLicenseInfo.getRestrictions(),
                                evalLicenseInfo.getProperties());
      return licenseInfoCopy;
   }

   @Override
   public List<LicenseInfo> buildLicenseInfosFromLicenseAddSpecs(
         LicenseAddSpec[] licenseAddSpecs)
               throws DecodeSerialKeyException, DecodeSubscriptionException {

      // Null or empty input returns a new empty list without calling either helper.
      if (Util.isNullOrEmpty(licenseAddSpecs)) {
         return new ArrayList<LicenseInfo>();
      }

      // All serial-key specs are decoded in one helper call, and subscription specs are then
      // decoded one by one and appended. The result therefore lists serial-key infos before
      // subscription infos whatever the input order, and specs of any other type are ignored.
      List<SerialKeyLicenseAddSpec> skAddSpecs = new ArrayList<SerialKeyLicenseAddSpec>();
      for (LicenseAddSpec addSpec : licenseAddSpecs) {
         if (addSpec instanceof SerialKeyLicenseAddSpec) {
            skAddSpecs.add((SerialKeyLicenseAddSpec) addSpec);
         }
      }
      // The list returned here must be mutable, since subscription infos are added to it below.
      List<LicenseInfo> licenseInfos = _skLicenseDecodeHelper.decodeSkLicenseAddSpecs(skAddSpecs);

      if (_subscriptionLicenseDecodeHelper != null) {
         for (LicenseAddSpec addSpec : licenseAddSpecs) {
            if (addSpec instanceof SubscriptionLicenseAddSpec) {
               LicenseInfo info = _subscriptionLicenseDecodeHelper
                     .decodeSubscriptionLicenseAddSpec((SubscriptionLicenseAddSpec) addSpec);
               licenseInfos.add(info);
            }
         }
      }

      return licenseInfos;
   }


   @Override
   public LicenseInfo buildLicenseInfoFromLicenseUpdateSpec(
         LicenseUpdateSpec licenseUpdateSpec) throws DecodeSerialKeyException {
      // Only serial-key update specs are decoded; any other spec type yields null.
      LicenseInfo licenseInfo = null;

      if (licenseUpdateSpec instanceof SerialKeyLicenseUpdateSpec) {
         licenseInfo = _skLicenseDecodeHelper.decodeSkLicenseUpdateSpec(
               (SerialKeyLicenseUpdateSpec) licenseUpdateSpec);
      }
      return licenseInfo;
   }


   @Override
   public License cloneLicense(License originalLicense) {

      // The copy keeps the original's URI. Its info is a serial-key info, with the same keys, only
      // when the original is one.
      LicenseInfo licenseInfoOriginal = originalLicense.getInfo();
      LicenseInfo licenseInfoCopy;

      if (licenseInfoOriginal instanceof SerialKeyLicenseInfo) {
         licenseInfoCopy = new SerialKeyLicenseInfoImpl();
         ((SerialKeyLicenseInfo)licenseInfoCopy).setSerialKeys(
             ((SerialKeyLicenseInfo)licenseInfoOriginal).getSerialKeys());
      } else {
         licenseInfoCopy = new LicenseInfoImpl();
      }

      licenseInfoCopy.setName(licenseInfoOriginal.getName());

      licenseInfoCopy.setExpiration(licenseInfoOriginal.getExpiration());

      // The original must have a non-null restrictions array, since its length is read directly.
      LicenseProductRestriction[] restrictionsOriginal = licenseInfoOriginal.getRestrictions();
      LicenseProductRestriction[] restrictionsCopy = new LicenseProductRestriction[restrictionsOriginal.length];
      for (int i = 0; i < restrictionsOriginal.length; i++) {
         LicenseProductRestriction originalRestriction = restrictionsOriginal[i];
         // Each restriction is rebuilt from its product, cost-unit limit and capability. Name,
         // expiration, keys and properties are handed to the copy's setters as read.
         restrictionsCopy[i] = new LicenseProductRestrictionImpl(
               originalRestriction.getProduct(),
               originalRestriction.getCostUnitsLimit(),
               originalRestriction.getCapability());
      }
      licenseInfoCopy.setRestrictions(restrictionsCopy);

      licenseInfoCopy.setProperties(licenseInfoOriginal.getProperties());

      return new LicenseImpl(originalLicense.getId(), licenseInfoCopy);
   }


   private static boolean isLicenseFileNotFoundReasonType(Throwable e) {
      // True only for a DLF decoder exception whose reason is LICENSE_FILE_NOT_FOUND; a null cause
      // or any other type fails the instanceof test and gives false.
      return (e instanceof DlfLicenseDataDecoderException &&
              DlfLicenseDataDecoderException.ReasonType.LICENSE_FILE_NOT_FOUND.equals(
                   ((DlfLicenseDataDecoderException)e).getReasonType()));
   }

   private static boolean isLicenseIncompatibleReasonType(Throwable e) {
      // Same test as above, for the LICENSE_INCOMPATIBLE reason.
      return (e instanceof DlfLicenseDataDecoderException &&
              DlfLicenseDataDecoderException.ReasonType.LICENSE_INCOMPATIBLE.equals(
                   ((DlfLicenseDataDecoderException)e).getReasonType()));
   }


   @Override
   public List<LicenseDescription> buildLicenseDescriptionsFromEntities(
      List<LicenseDescriptionEntity> licenseDescEntities) {

      // The result follows input order, one description per entity.
      List<LicenseDescription> result = new ArrayList<LicenseDescription>();

      for (LicenseDescriptionEntity entity : licenseDescEntities) {
         LicenseDescription desc = buildLicenseDescriptionFromEntity(entity);
         result.add(desc);
      }
      return result;
   }

   private static LicenseDescription buildLicenseDescriptionFromEntity(LicenseDescriptionEntity entity) {
      // The cast is unchecked, so every description entity must be a serial-key one.
      SerialKeyLicenseDescriptionEntity skEntity = (SerialKeyLicenseDescriptionEntity) entity;
      SerialKeyLicenseDescriptionInfo info = new SerialKeyLicenseDescriptionInfoImpl();
      info.setContent(skEntity.getContent());
      info.setName(skEntity.getName());
      // Stored string pairs become KeyAnyValue properties, the reverse of the conversion in
      // buildLicenseDescriptionEntitiesFromAddSpecs.
      info.setProperties(EvdatixUtil.convertStringPairListToKeyAnyValueArray(
         skEntity.getProperties()));

      LicenseDescription desc = new LicenseDescriptionImpl();
      // The URI is built from the stored entity id, which is the content hash computed when the
      // entity was created.
      desc.setId(UriUtil.createLicenseDescriptionUri(skEntity.getId()));
      desc.setInfo((LicenseDescriptionInfo) info);
      return desc;
   }


   @Override
   public List<LicenseDescriptionEntity> buildLicenseDescriptionEntitiesFromAddSpecs(
         LicenseDescriptionAddSpec[] licenseDescriptions) {
      // Null or empty input returns a new empty list.
      if (Util.isNullOrEmpty(licenseDescriptions)) {
         return new ArrayList<LicenseDescriptionEntity>();
      }

      List<LicenseDescriptionEntity> descriptionEntities = new ArrayList<LicenseDescriptionEntity>();
      for (LicenseDescriptionAddSpec licenseDescription : licenseDescriptions) {
         // The cast is unchecked, so every add spec must be a serial-key description spec.
         SerialKeyLicenseDescriptionAddSpec serialKeyLicenseDescription =
               (SerialKeyLicenseDescriptionAddSpec)licenseDescription;
         String name = serialKeyLicenseDescription.getName();
         // Content is trimmed before hashing and storing, so two specs differing only in leading
         // or trailing whitespace produce the same entity id.
         String content = serialKeyLicenseDescription.getContent().trim();
         // The id is derived from the content alone, so identical contents give identical ids;
         // duplicates within one array are not merged here.
         String descEntityId = DlfUtil.buildStorageLicenseFileHash(content);
         List<Pair<String, String>> properties = EvdatixUtil.
               convertKeyAnyValueArrayToStringPairList(serialKeyLicenseDescription.getProperties());
         SerialKeyLicenseDescriptionEntity descriptionEntity =
               new SerialKeyLicenseDescriptionEntity(descEntityId, name, content, properties);
         descriptionEntities.add(descriptionEntity);
      }
      return descriptionEntities;
   }


   private static List<MyVMwareLicenseDetails> findMyVMwareLicenseDetails(
         LicenseInfo licenseInfo) {
      // Null or empty properties yield an empty list; otherwise the values stored under the
      // myVMwareLicenseDetails key are collected.
      KeyAnyValue[] properties = licenseInfo.getProperties();
      if (Util.isNullOrEmpty(properties)) {
         return Collections.emptyList();
      }
      return EvdatixUtil.findAllValues("myVMwareLicenseDetails",
            properties);
   }

   private static MyVMwareLicenseDetailsEntity[] buildMyVMwareLicenseDetailsEntities(
         MyVMwareLicenseDetails[] myVMwareLicensesDetails, Date currentTime) {

      List<MyVMwareLicenseDetailsEntity> myVMwareLicenseDetailsEntities =
            new ArrayList<MyVMwareLicenseDetailsEntity>();

      // One entity is produced per detail, in input order.
      for (MyVMwareLicenseDetails myVMwareLicenseDetails : myVMwareLicensesDetails) {
         // The raw data bytes are Base64-encoded so they can be stored as a string.
         String dataAsString = CodecUtil.encodeBase64(
               myVMwareLicenseDetails.getData().asArray());
         String version = myVMwareLicenseDetails.getVersion();
         Date lastUpdateTimestamp = null;
         // A missing last-update timestamp is replaced by the batch time passed in by the caller.
         if (myVMwareLicenseDetails.getLastUpdateTimestamp() != null) {
            lastUpdateTimestamp = myVMwareLicenseDetails.getLastUpdateTimestamp().getTime();
         } else {
            lastUpdateTimestamp = currentTime;
         }

         MyVMwareLicenseDetailsEntity myVMwareLicenseDetailsEntity =
               new MyVMwareLicenseDetailsEntity(dataAsString, version, lastUpdateTimestamp);

         myVMwareLicenseDetailsEntities.add(myVMwareLicenseDetailsEntity);
      }

      return myVMwareLicenseDetailsEntities.toArray(
            new MyVMwareLicenseDetailsEntity[myVMwareLicenseDetailsEntities.size()]);
   }

   /**
    * Both entity builders read this once per call, so all entities built in one call share a
    * single timestamp.
    */
   private static Date getCurrentTime() {
      return new Date();
   }
}
