/*
 * Specializes license assignment so that removing the license from a VC entity puts that entity
 * back on the evaluation key instead of clearing the assignment. VpxUtil.isVcEntity picks the
 * branch, and every other entity goes through the inherited removal.
 */
package com.vmware.cis.license.vpx.server.core.oldmanagement.impl;

import com.vmware.cis.license.vpx.server.core.oldmanagement.LicenseAssignmentManagerException;
import com.vmware.cis.license.vpx.server.core.oldmanagement.LicenseKeyManager;
import com.vmware.cis.license.vpx.server.core.oldmanagement.dao.licstorage.LicenseEntity;
import com.vmware.cis.license.vpx.server.core.oldmanagement.dao.licstorage.LicenseStorageDao;
import com.vmware.cis.license.vpx.server.core.oldmanagement.decode.LicenseDecoder;
import com.vmware.cis.license.vpx.server.core.oldmanagement.decode.SubscriptionLicenseDecoder;
import com.vmware.cis.license.vpx.server.core.oldmanagement.vmomi.VpxUtil;
import com.vmware.vim.binding.vim.LicenseManager.LicenseInfo;

public class VpxLicenseAssignmentManagerImpl extends LicenseAssignmentManagerImpl
{
   public VpxLicenseAssignmentManagerImpl(LicenseStorageDao licenseStorageDao,
                                          LicenseDecoder licenseDecoder,
                                          LicenseKeyManager licenseKeyManager,
                                          SubscriptionLicenseDecoder subscriptionLicenseDecoder)
   {
      super(licenseStorageDao, licenseDecoder, licenseKeyManager, subscriptionLicenseDecoder);
   }

   /**
    * Callers that unassign a VC entity therefore end with the entity assigned the evaluation key,
    * not with no license.
    */
   @Override
   protected void removeAssignedLicenseInt(LicenseEntity licenseEntity)
      throws LicenseAssignmentManagerException
   {
      if (!VpxUtil.isVcEntity(licenseEntity))
      {
         // This is not VC entity, do the usual stuff
         super.removeAssignedLicenseInt(licenseEntity);
      }
      else
      {
         // Set VC to evaluation mode
         setVcToEvaluation(licenseEntity);
      }
   }

   /**
    * Reassigns through the inherited updateAssignedLicenseInt, using the evaluation key constant
    * and the entity's current name. Any LicenseAssignmentManagerException from it propagates, and
    * removeAssignedLicenseInt ignores the returned info.
    */
   private LicenseInfo setVcToEvaluation(LicenseEntity vcLicenseEntity)
      throws LicenseAssignmentManagerException
   {
      LicenseInfo licenseInfo =
         updateAssignedLicenseInt(vcLicenseEntity.getEntityIdentification(),
                                  "00000-00000-00000-00000-00000", vcLicenseEntity.getEntityName(),
                                  false, false);
      return licenseInfo;
   }
}
