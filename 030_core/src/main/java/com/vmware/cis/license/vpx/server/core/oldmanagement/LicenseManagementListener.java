package com.vmware.cis.license.vpx.server.core.oldmanagement;

import com.vmware.cis.license.vpx.server.core.oldmanagement.dao.licstorage.LicenseEntity;
import com.vmware.vim.binding.vim.LicenseManager;

/**
 * Interface for listeners called by LicenseManager in response to changes,
 * maintained by it.
 */
public interface LicenseManagementListener {

    /**
     * Notification on new license added to LicenseManager.
     *
     * @param licenseInfo added license info.
     */
    void handleLicenseAdded(LicenseManager.LicenseInfo licenseInfo);

    /**
     * Notification on existing license removed from LicenseManager.
     *
     * @param licenseInfo removed license info.
     */
    void handleLicenseRemoved(LicenseManager.LicenseInfo licenseInfo);

    /**
     * Notification on a license label update.
     *
     * @param licenseKey
     * @param labelKey
     */
    void handleLicenseLabelUpdated(String licenseKey, String labelKey);

    /**
     * Notification on a license label removal.
     *
     * @param licenseKey
     * @param labelKey
     */
    void handleLicenseLabelRemoved(String licenseKey, String labelKey);

    /**
     * Notification when a new license is assigned to an entity.
     *
     * @param licenseEntity The LicenseEntity for which the license was assigned to.
     * @param newLicenseInfo The license which has been assigned to the entity.
     */
    void handleEntityLicenseAssigned(LicenseEntity licenseEntity, LicenseManager.LicenseInfo newLicenseInfo);

    /**
     * Notification when license is unassigned from an entity.
     *
     * @param licenseEntity The LicenseEntity for which the license was unassigned from.
     */
    void handleEntityLicenseUnassigned(LicenseEntity licenseEntity);
}
