/*
 * Removes the subscription license from the VC asset when the context shows the asset has one.
 * execute reads the original license that RetrieveOriginalVcLicenseStep stored. It returns early
 * when CloudSubscriptionUtil does not classify that license as a subscription license. Otherwise
 * it builds an update spec and sends it to the system manager. Storage failures become
 * ExecutionException and other management failures become TerminalException, both with the same
 * message key.
 */
package com.vmware.cis.license.subscription.managment.server.core.common;

import com.vmware.cis.license.common.domain.CloudSubscriptionUtil;
import com.vmware.cis.license.embedded.server.core.management.SystemManager;
import com.vmware.cis.license.embedded.server.core.management.exception.ManagementException;
import com.vmware.cis.license.embedded.server.core.management.exception.StorageException;
import com.vmware.cis.license.embedded.server.core.management.helpers.MiscLicenseUtil;
import com.vmware.cis.license.subscription.managment.server.core.process.ProcessStep;
import com.vmware.vim.binding.cis.license.License;
import com.vmware.vim.binding.cis.license.management.AssetUpdateLicenseSpec;
import com.vmware.vim.binding.impl.cis.license.management.AssetUpdateLicenseSpecImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UnsubscribeVcStep extends ProcessStep<SubscriptionProcessContext> {

    private static final Logger _logger = LoggerFactory.getLogger(UnsubscribeVcStep.class);

    private final SystemManager _systemManager;

    public UnsubscribeVcStep(SystemManager systemManager) {
        _systemManager = systemManager;
    }

    @Override
    public void execute(SubscriptionProcessContext context) throws ExecutionException,
            TerminalException {
        License vcLicense = context.getOriginalVcLicense();

        // Returning normally here lets the process continue for a VC that has no subscription
        // license instead of failing.
        if (!CloudSubscriptionUtil.isSubscriptionLicense(vcLicense)) {
            _logger.info("VC is not under subscription. Skipping step execution.");

            return;
        }

        try {
            _logger.info("VC is being unsubscribed.");

            _systemManager
                    .updateAssetsLicense(new AssetUpdateLicenseSpec[] { createUnsubscribeAssetUpdateLicenseSpec(context) });

            _logger.info("VC is unsubscribed successfully.");
        } catch (StorageException e) {
            throw new ExecutionException("Cannot unsubscribe vCenter Server",
                    "com.vmware.cis.license.subscription.assignment.error.unsubscribe", e);
        } catch (ManagementException e) {
            throw new TerminalException("Cannot unsubscribe vCenter Server",
                    "com.vmware.cis.license.subscription.assignment.error.unsubscribe", e);
        }
    }

    private AssetUpdateLicenseSpec createUnsubscribeAssetUpdateLicenseSpec(
            SubscriptionProcessContext context) {
        // The evaluation decision uses the eval info captured from the asset, not the original
        // license, and a null eval info short-circuits the && so getInfo is never called on it.
        License evaluationLicense = context.getOriginalVcEvalInfo();
        // placeInEval is set to true when we have eval info
        // on the asset and it is not expired
        boolean shouldPlaceInEval =
                evaluationLicense != null
                        && !MiscLicenseUtil.isExpiredLicense(evaluationLicense.getInfo());

        // The spec carries only the asset id and the evaluation flag; unlike
        // ReApplyOriginalVcLicenseStep, it never sets a license id.
        AssetUpdateLicenseSpec vcAssetUnlicenseSpec = new AssetUpdateLicenseSpecImpl();
        vcAssetUnlicenseSpec.setAssetId(context.getVcAssetId());
        vcAssetUnlicenseSpec.setPlaceInEval(shouldPlaceInEval);

        _logger.debug("VC unsubscribe spec is: {}.", vcAssetUnlicenseSpec.toString());

        return vcAssetUnlicenseSpec;
    }
}
