/*
 * Declares the checks that license management runs on add, preview, update, search and description
 * specs and on stored license lookups. Each method returns normally when its input passes and
 * otherwise throws a checked exception from its signature. Update specs get two checks: one takes
 * the specs alone and can fail on spec shape or ids. The other takes a map from license id to
 * stored LicenseEntity and can also fail on a missing license, serial key or subscription
 * decoding, or a disallowed update.
 */
package com.vmware.cis.license.embedded.server.core.management.helpers;

import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.LicenseEntity;
import com.vmware.cis.license.embedded.server.core.management.exception.DecodeSerialKeyException;
import com.vmware.cis.license.embedded.server.core.management.exception.DecodeSubscriptionException;
import com.vmware.cis.license.embedded.server.core.management.exception.InvalidIdException;
import com.vmware.cis.license.embedded.server.core.management.exception.InvalidSpecException;
import com.vmware.cis.license.embedded.server.core.management.exception.LicenseRemovalNotAllowedException;
import com.vmware.cis.license.embedded.server.core.management.exception.LicenseUpdateNotAllowedException;
import com.vmware.cis.license.embedded.server.core.management.exception.NotFoundException;
import com.vmware.vim.binding.cis.license.management.LicenseAddSpec;
import com.vmware.vim.binding.cis.license.management.LicenseDescriptionAddSpec;
import com.vmware.vim.binding.cis.license.management.LicenseSearchSpec;
import com.vmware.vim.binding.cis.license.management.LicenseUpdateSpec;

import java.net.URI;
import java.util.List;
import java.util.Map;

public interface LicenseValidator {
   /**
    * Requested ids arrive as URIs and are set against the entities loaded for them, with any gap
    * reported as NotFoundException.
    */
   void validateAllLicensesFound(URI[] licenseIds, List<LicenseEntity> licenseEntities) throws NotFoundException;

   /**
    * Ids here are plain strings rather than URIs, and the failure is the nested
    * LicenseAssignedException, judged against the assigned ids passed in.
    */
   void validateAllLicensesRemovable(List<String> licenseIds, List<String> assignedLicenseIds) throws LicenseRemovalNotAllowedException.LicenseAssignedException;

   void validateLicenseAddSpec(LicenseAddSpec licenseAddSpec) throws InvalidSpecException.InvalidLicenseAddSpecException;

   /**
    * Preview and add take whole arrays, unlike validateLicenseAddSpec, which takes one spec; all
    * three fail with the same InvalidLicenseAddSpecException.
    */
   void validateLicenseAddSpecsForPreview(LicenseAddSpec[] licenseAddSpecs) throws InvalidSpecException.InvalidLicenseAddSpecException;

   void validateLicenseAddSpecsForAdd(LicenseAddSpec[] licenseAddSpecs) throws InvalidSpecException.InvalidLicenseAddSpecException;

   void validateLicenseUpdateSpecsSanity(LicenseUpdateSpec[] licenseUpdateSpecs) throws InvalidSpecException.InvalidLicenseUpdateSpecException, InvalidIdException;

   void validateLicenseUpdateSpecs(LicenseUpdateSpec[] licenseUpdateSpecs, Map<String, LicenseEntity> licenseIdToLicenseEntity) throws NotFoundException, DecodeSerialKeyException, LicenseUpdateNotAllowedException, DecodeSubscriptionException;

   /**
    * Serial-key problems in add specs surface as the same InvalidLicenseAddSpecException as other
    * add-spec faults.
    */
   void validateSerialKeysInLicenseAddSpecs(LicenseAddSpec[] licenseAddSpecs) throws InvalidSpecException.InvalidLicenseAddSpecException;

   /**
    * A search spec can be rejected either for a bad id or for the spec itself.
    */
   void validateLicenseSearchSpec(LicenseSearchSpec licenseSearchSpec) throws InvalidIdException, InvalidSpecException.InvalidLicenseSearchSpecException;

   void validateLicenseDescriptions(LicenseDescriptionAddSpec[] licenseDescriptionAddSpecs) throws InvalidSpecException.InvalidLicenseDescriptionAddSpecException;
}
