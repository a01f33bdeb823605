package com.vmware.cis.license.vpx.server.core.oldmanagement.impl;

import com.vmware.cis.license.embedded.server.core.misc.LicenseUtil;
import com.vmware.cis.license.vpx.server.core.oldmanagement.dao.licstorage.LicenseEntity;
import com.vmware.cis.license.vpx.server.core.oldmanagement.dao.licstorage.LicenseEntityIdentification;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

/**
 * Utility class for dealing with the LicenseEntity bean.
 */
public class LicenseEntityUtil {
/**
 * Builds a LicenseEntity for add operation.
 */
   public static LicenseEntity buildLicenseEntityForAdd(
                  LicenseEntityIdentification entityIdentification, String productName,
                  String productVersion, String displayName, int cost, Calendar evaluationExpiry,
                  String evaluationKey, String fileVersion) {
      // Builds a fresh entity, so any field not set below keeps whatever a new LicenseEntity
      // starts with.
      LicenseEntity licenseEntityForAdd = new LicenseEntity();
      // All updates must set the identification for which they are intended.
      licenseEntityForAdd.setEntityIdentification(entityIdentification);
      // All additions must set these.
      licenseEntityForAdd.setEntityName(displayName);
      licenseEntityForAdd.setProductName(productName);
      licenseEntityForAdd.setProductVersion(productVersion);
      licenseEntityForAdd.setLicenseCost(cost);
      licenseEntityForAdd.setFileVersion(fileVersion);
      licenseEntityForAdd.setEvalLicenseKey(evaluationKey);
      // A null evaluation expiry is stored as null rather than formatted. Otherwise it is kept as
      // the string from LicenseUtil.getDateAsString.
      licenseEntityForAdd.setEvalExpiryDate(evaluationExpiry != null
                     ? LicenseUtil.getDateAsString(evaluationExpiry) : null);
      // A new entity is added without a user license key.
      licenseEntityForAdd.setLicenseKey("");
      return licenseEntityForAdd;
   }

/**
 * Builds a LicenseEntity for feature in use update.
 *
 * @param originalLicenseEntity Last valid LicenseEntity from which cloning starts.
 * @param feature Feature to add/removed from in-use list.
 * @param inUse Whether to add/remove feature from the in-use list.
 * @return LicenseEntity to be used for updating the Entity
 */
   public static LicenseEntity buildLicenseEntityForFeatureInUseUpdate(
                  LicenseEntity originalLicenseEntity, String feature, boolean inUse) {
      // The features are copied into a set, which collapses duplicates and does not keep the
      // original order. Adding a feature that is already present, or removing one that is absent,
      // leaves the set unchanged.
      Set<String> inUseFeatures;

      // A null in-use list is treated as empty, so the first add still works.
      if (originalLicenseEntity.getInUseFeatureList() != null) {
         inUseFeatures =
                        new HashSet<String>(Arrays.asList(originalLicenseEntity
                                       .getInUseFeatureList()));
      } else {
         inUseFeatures = new HashSet<String>();
      }

      if (inUse) {
         inUseFeatures.add(feature);
      } else {
         inUseFeatures.remove(feature);
      }

      // Only the identification, cost and feature list are carried over. Every other field is left
      // as a new LicenseEntity leaves it.
      LicenseEntity licenseEntityForUpdate = new LicenseEntity();

      licenseEntityForUpdate.setEntityIdentification(originalLicenseEntity.getEntityIdentification());
      licenseEntityForUpdate.setLicenseCost(originalLicenseEntity.getLicenseCost());
      licenseEntityForUpdate.setInUseFeatureList(inUseFeatures.toArray(new String[inUseFeatures
                     .size()]));
      return licenseEntityForUpdate;
   }

/**
 * Builds a LicenseEntity for usage update.
 */
   public static LicenseEntity buildLicenseEntityForUsageUpdate(
                  LicenseEntity originalLicenseEntity, int usage) {
      // Like the feature update, this carries only the identification, feature list and cost. The
      // rest of the entity is not copied.
      LicenseEntity licenseEntityForUpdate = new LicenseEntity();

      licenseEntityForUpdate.setEntityIdentification(originalLicenseEntity.getEntityIdentification());
      licenseEntityForUpdate.setInUseFeatureList(originalLicenseEntity.getInUseFeatureList());
      // Usage is stored in the license cost field. No separate usage field is set here.
      licenseEntityForUpdate.setLicenseCost(usage);
      return licenseEntityForUpdate;
   }

/**
 * Builds a LicenseEntity for a minor upgrade of an Evaluation license.
 */
   public static LicenseEntity buildLicenseEntityForMinorUpgrade(
                  LicenseEntity originalLicenseEntity, String fileVersion,
                  String displayName) {
      // Starts from clone() so every field is kept, and then overrides only the file version,
      // name, cost and feature list.
      LicenseEntity licenseEntityForUpgrade = clone(originalLicenseEntity);
      licenseEntityForUpgrade.setFileVersion(fileVersion);
      licenseEntityForUpgrade.setEntityName(displayName);
      // The upgraded entity starts with 0 usage and no inUseFeatureList.
      licenseEntityForUpgrade.setLicenseCost(0);
      licenseEntityForUpgrade.setInUseFeatureList(null);
      return licenseEntityForUpgrade;
   }

   /**
    * Delegates to LicenseEntity.clone(), so how deep the copy goes is decided there.
    */
   public static LicenseEntity clone(LicenseEntity licenseEntity) {
      return licenseEntity.clone();
   }
}
