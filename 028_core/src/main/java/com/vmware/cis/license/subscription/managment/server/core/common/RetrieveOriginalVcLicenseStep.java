/*
 * Captures the VC asset's current license state in the SubscriptionProcessContext so that later
 * steps can use it. execute gets the asset from VcAssetRetriever and resolves its license. It then
 * stores the asset id, the asset's scope id, that license and the asset's eval info in the
 * context. ReApplyOriginalVcLicenseStep and UnsubscribeVcStep read these values, so this step must
 * run before them. Storage failures become ExecutionException and other management failures become
 * TerminalException, both with the same message key.
 */
package com.vmware.cis.license.subscription.managment.server.core.common;

import com.vmware.cis.license.common.domain.CloudSubscriptionUtil;
import com.vmware.cis.license.embedded.server.core.management.SystemManager;
import com.vmware.cis.license.embedded.server.core.management.exception.ManagementException;
import com.vmware.cis.license.embedded.server.core.management.exception.StorageException;
import com.vmware.cis.license.subscription.managment.server.core.process.ProcessStep;
import com.vmware.vim.binding.cis.license.Asset;
import com.vmware.vim.binding.cis.license.License;
import com.vmware.vim.binding.cis.license.management.LicenseSearchSpec;
import com.vmware.vim.binding.impl.cis.license.management.LicenseSearchSpecByIdsImpl;

import java.net.URI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RetrieveOriginalVcLicenseStep extends ProcessStep<SubscriptionProcessContext> {

    private static final Logger _logger = LoggerFactory
            .getLogger(RetrieveOriginalVcLicenseStep.class);

    private final SystemManager _systemManager;
    private final VcAssetRetriever _vcAssetRetriever;

    public RetrieveOriginalVcLicenseStep(SystemManager systemManager,
            VcAssetRetriever vcAssetRetriever) {
        _systemManager = systemManager;
        _vcAssetRetriever = vcAssetRetriever;
    }

    @Override
    public void execute(SubscriptionProcessContext context) throws ExecutionException,
            TerminalException {
        try {
            Asset vcAsset = _vcAssetRetriever.getVcAsset();
            License originalVcLicense = getVcAssetLicense(vcAsset);

            _logger.debug("Successfully retrieved license {} for VC asset {}.",
                    originalVcLicense != null ? originalVcLicense.getId() : null, vcAsset.getId());

            // The four context setters run only after the license lookup has succeeded, so a
            // thrown exception leaves the context unchanged.
            context.setVcAssetId(vcAsset.getId());
            context.setScopeId(vcAsset.getInfo().getScopeId());
            context.setOriginalVcLicense(originalVcLicense);
            context.setOriginalVcEvalInfo(vcAsset.getInfo().getEvalInfo());
        } catch (StorageException e) {
            throw new ExecutionException("Cannot retrieve asset license",
                    "com.vmware.cis.license.subscription.assignment.error.asset.license.retrieval", e);
        } catch (ManagementException e) {
            throw new TerminalException("Cannot retrieve asset license",
                    "com.vmware.cis.license.subscription.assignment.error.asset.license.retrieval", e);
        }
    }

    private License getVcAssetLicense(Asset vcAsset) throws ManagementException {
        // The license stored on the asset info is returned unchanged unless CloudSubscriptionUtil
        // classifies it as a subscription license.
        License strippedAssetLicense = vcAsset.getInfo().getLicense();

        if (!CloudSubscriptionUtil.isSubscriptionLicense(strippedAssetLicense)) {
            return strippedAssetLicense;
        }

        // subscription licenses are looked up again by id
        LicenseSearchSpec licenseSearchSpec =
                new LicenseSearchSpecByIdsImpl(new URI[] { strippedAssetLicense.getId() });

        License[] licenses = _systemManager.searchLicenses(licenseSearchSpec);

        _logger.debug("Retrieved subscription license: {}.", strippedAssetLicense);
        return licenses[0];
    }
}
