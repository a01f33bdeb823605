package com.vmware.cis.license.embedded.server.core.management.helpers;

import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.EvalInfoEntity;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.LicenseDescriptionEntity;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.LicenseEntity;
import com.vmware.cis.license.embedded.server.core.management.exception.DecodeSerialKeyException;
import com.vmware.cis.license.embedded.server.core.management.exception.DecodeSubscriptionException;
import com.vmware.vim.binding.cis.license.License;
import com.vmware.vim.binding.cis.license.LicenseDescription;
import com.vmware.vim.binding.cis.license.LicenseInfo;
import com.vmware.vim.binding.cis.license.LicenseUtilization;
import com.vmware.vim.binding.cis.license.ProductUsage;
import com.vmware.vim.binding.cis.license.management.EvalSpec;
import com.vmware.vim.binding.cis.license.management.LicenseAddSpec;
import com.vmware.vim.binding.cis.license.management.LicenseDescriptionAddSpec;
import com.vmware.vim.binding.cis.license.management.LicenseUpdateSpec;

import java.net.URI;
import java.util.List;

/**
 * Utility class for translating license from different representations (license info,
 * license entity, etc)
 */
public interface LicenseBuilder {
   /**
    * Builds special error license for decode failed errors.
    */
   License buildLicenseForDecodeError(String[] serialKeys);

   /**
    * Builds special error license for decode failed errors of the given license.
    */
   License buildLicenseForDecodeError(URI licenseId,
         String licenseIdString, String[] serialKeys);

   /**
    * Builds a special error license for license not found errors.
    */
   License buildLicenseForNotFoundError(String licenseId);

   /**
    * Builds a list of {@code License} objects from the given list of
    * {@link LicenseEntity} objects.
    * The orders of licenses in the returned list corresponds with the order of
    * {@code licenseEntities}.
    *
    * @param licenseEntities a list of license entities we want to convert to actual licenses.
    * @param withSerialKeys indicates whether the serial keys should be kept in the licenses.
    */
   List<License> buildLicensesFromLicenseEntities(List<? extends LicenseEntity> licenseEntities,
         boolean withSerialKeys)
         throws DecodeSerialKeyException, DecodeSubscriptionException;

   /**
    * Builds a {@code License} object from the given {@link LicenseEntity}.
    */
   License buildLicenseFromLicenseEntity(LicenseEntity licenseEntity, boolean withSerialKeys)
         throws DecodeSerialKeyException, DecodeSubscriptionException;

   /**
    * Builds a {@code License} object from the given {@link LicenseEntity}.
    * If {@code licenseDescriptionAddSpecs} is not null sets the license description from it.
    * Otherwise retrieves the license description from the database if the licenseEntity contains key.
    *
    * @param licenseEntity an entity to license conversion will be performed
    * @param licenseDescriptionAddSpecs if null, get the description data from the database,
    *        otherwise build the license descriptions using the specs
    * @param withSerialKeys if true return license entity's serial keys, otherwise return clear
    *        serial keys array and license description entity's serial key
    */
   License buildLicenseFromLicenseEntity(LicenseEntity licenseEntity,
         LicenseDescriptionAddSpec[] licenseDescriptionAddSpecs, boolean withSerialKeys)
               throws DecodeSerialKeyException, DecodeSubscriptionException;

   /**
    * Builds a {@code License} object from a given {@code LicenseInfo} (typically
    * obtained using license parsing).
    */
   License buildLicenseFromLicenseInfo(LicenseInfo licenseInfo);

   /**
    * Builds a list of {@code License} objects from the list of LicenseInfo
    * objects (typically when parsing license keys).
    */
   List<License> buildLicensesFromLicenseInfos(List<LicenseInfo> licenseInfos);

   /**
    * Builds a list of {@code LicenseInfo} objects from a given array of LicenseAddSpec.
    */
   List<LicenseInfo> buildLicenseInfosFromLicenseAddSpecs(LicenseAddSpec[] licenseAddSpecs)
         throws DecodeSerialKeyException, DecodeSubscriptionException;

   /**
    * Builds a {@code licenseInfo} object from a given {@code spec} LicenseUpdateSpec.
    */
   LicenseInfo buildLicenseInfoFromLicenseUpdateSpec(LicenseUpdateSpec specs)
         throws DecodeSerialKeyException;

   /**
    * Builds a list of {@code LicenseEntity} objects from the given list of
    * {@link License} objects.
    * The orders of licenses in the returned list corresponds with the order of
    * {@code licenses}.
    */
   List<LicenseEntity> buildLicenseEntitiesFromLicenses(List<License> licenses)
         throws DecodeSubscriptionException;

   /**
    * Builds a list of {@code LicenseEntity} objects from the given array of
    * {@code LicenseUpdateSpec} objects and list of already build {@code LicenseEntity} objects.
    * The orders of licenses in the returned list corresponds with the order of
    * {@code licenseUpdateSpecs}.
    */
   List<LicenseEntity> buildLicenseEntitiesForUpdate(LicenseUpdateSpec[] licenseUpdateSpecs,
         List<LicenseEntity> licenseEntities) throws DecodeSubscriptionException;

   /**
    * Builds a {@code LicenseUtilization} for the given licenses, computing its usage.
    *
    * @param licensed License that should be utilized.
    * @param usage Gathered usage of the asset assigned to this license.
    * @param usageDetailed Indicates whether the usage should be stripped off details.
    */
   LicenseUtilization buildLicenseUtilization(License licensed,
                                              ProductUsage[] usage,
                                              boolean usageDetailed);

   /**
    * Creates a clone for license.
    */
   License cloneLicense(License license);

   /**
    * Builds a {@code License} object from the given {@link EvalInfoEntity} - populates - name, total, edition key, product_info.
    * Description should be populate with build method, using license description add specs.
    */
   License buildEvalLicenseFromEvalInfoEntity(EvalInfoEntity evalInfoEntity)
         throws DecodeSerialKeyException;

   /**
    * Builds a {@code License} object from the given {@link EvalInfoEntity}.
    * If {@code licenseDescriptionAddSpecs} is not null sets the license description from it.
    * Otherwise retrieves the license description from the database if the EvalInfoEntity contains key.
    */
   License buildEvalLicenseFromEvalInfoEntity(EvalInfoEntity evalInfoEntity,
         LicenseDescriptionAddSpec[] licenseDescriptionAddSpecs)
         throws DecodeSerialKeyException;

   /**
    * Builds a LicenseInfo object from evalSpec properties.
    */
   LicenseInfo buildEvalLicenseInfoFromEvalSpec(EvalSpec evalSpec,
                                                LicenseDescriptionAddSpec[] descrAddSpecs)
         throws DecodeSerialKeyException;

   /**
    * Build license description for every element in input LicenseDescriptionEntity[]
    */
   List<LicenseDescription> buildLicenseDescriptionsFromEntities(List<LicenseDescriptionEntity> licenseDescriptionEntities);

   /**
    * Build license description entity for every element in input LicenseDescriptionAddSpec[]
    */
   List<LicenseDescriptionEntity> buildLicenseDescriptionEntitiesFromAddSpecs(LicenseDescriptionAddSpec[] licenseDescriptionAddSpecs);
}
