/*
 * Puts back the license that the SubscriptionProcessContext records as the VC asset's original
 * one; RetrieveOriginalVcLicenseStep fills that context. execute builds one AssetUpdateLicenseSpec
 * from the context's asset id and original license and passes it to the system manager. Storage
 * failures are rethrown as ExecutionException, and other management failures as TerminalException.
 */
package com.vmware.cis.license.subscription.managment.server.core.common;

import com.vmware.cis.license.embedded.server.core.management.SystemManager;
import com.vmware.cis.license.embedded.server.core.management.exception.ManagementException;
import com.vmware.cis.license.embedded.server.core.management.exception.StorageException;
import com.vmware.cis.license.embedded.server.core.management.helpers.MiscLicenseUtil;
import com.vmware.cis.license.subscription.managment.server.core.process.ProcessStep;
import com.vmware.vim.binding.cis.license.License;
import com.vmware.vim.binding.cis.license.management.AssetUpdateLicenseSpec;
import com.vmware.vim.binding.impl.cis.license.management.AssetUpdateLicenseSpecImpl;

import java.net.URI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReApplyOriginalVcLicenseStep extends ProcessStep<SubscriptionProcessContext> {

    private static final Logger _logger = LoggerFactory
            .getLogger(RetrieveOriginalVcLicenseStep.class);

    private final SystemManager _systemManager;

    /**
     * The constructor is package-private, so only classes in this package can create the step.
     */
    ReApplyOriginalVcLicenseStep(SystemManager systemManager) {
        _systemManager = systemManager;
    }

    @Override
    public void execute(SubscriptionProcessContext context) throws ExecutionException,
            TerminalException {
        AssetUpdateLicenseSpec reApplyOriginalAssetLicenseSpec =
                createReApplyOriginalAssetLicenseSpec(context);

        _logger.debug("Re-applying original license: {}.", reApplyOriginalAssetLicenseSpec
                .toString());

        try {
            _systemManager.updateAssetsLicense(new AssetUpdateLicenseSpec[] { reApplyOriginalAssetLicenseSpec });
        } catch (StorageException e) {
            throw new ExecutionException("VC asset license update attempt was unsuccessful.", e);
        } catch (ManagementException e) {
            throw new TerminalException("Updating VC license is not possible.", e);
        }
    }

    private static AssetUpdateLicenseSpec createReApplyOriginalAssetLicenseSpec(
            SubscriptionProcessContext context) {
        URI vcAssetId = context.getVcAssetId();
        License originalVcLicense = context.getOriginalVcLicense();

        // If MiscLicenseUtil flags the original license as an evaluation license, the asset is
        // placed back into evaluation and no license id is set; otherwise the original license id
        // is assigned.
        boolean shouldPlaceInEval = MiscLicenseUtil.isEvalLicense(originalVcLicense);
        AssetUpdateLicenseSpec reapplyOriginalAssetLicenseSpec = new AssetUpdateLicenseSpecImpl();
        reapplyOriginalAssetLicenseSpec.setAssetId(vcAssetId);
        reapplyOriginalAssetLicenseSpec.setPlaceInEval(shouldPlaceInEval);

        // The null check avoids calling getId on a missing license; in that case, if isEvalLicense
        // does not flag it, the spec carries only the asset id with placeInEval false.
        if (!shouldPlaceInEval && originalVcLicense != null) {
            reapplyOriginalAssetLicenseSpec.setLicenseId(originalVcLicense.getId());
        }

        return reapplyOriginalAssetLicenseSpec;
    }


}
