/*
 * Extends the process context with VC asset state that RetrieveOriginalVcLicenseStep captures and
 * later steps read: the original license, the eval info, the asset id and the scope id. The fields
 * are plain mutable values with no validation, and each getter returns null until its setter has
 * been called.
 */
package com.vmware.cis.license.subscription.managment.server.core.common;

import com.vmware.cis.license.subscription.managment.server.core.process.ProcessContext;
import com.vmware.cis.license.subscription.managment.server.core.process.configuration.ProcessConfiguration;
import com.vmware.vim.binding.cis.license.License;

import java.net.URI;

public class SubscriptionProcessContext extends ProcessContext<ProcessConfiguration> {

    private License _originalVcLicense;
    /**
     * The eval info is held as a License, and UnsubscribeVcStep checks its info for expiry to
     * decide whether the asset goes back into evaluation.
     */
    private License _originalVcEvalInfo;
    private URI _vcAssetId;
    private String _scopeId;

    public SubscriptionProcessContext(ProcessConfiguration processConfiguration) {
        super(processConfiguration);
    }

    public void setOriginalVcLicense(License originalVcLicense) {
        _originalVcLicense = originalVcLicense;
    }

    public License getOriginalVcLicense() {
        return _originalVcLicense;
    }

    public void setOriginalVcEvalInfo(License originalVcEvalInfo) {
        _originalVcEvalInfo = originalVcEvalInfo;
    }

    public License getOriginalVcEvalInfo() {
        return _originalVcEvalInfo;
    }

    public void setVcAssetId(URI vcAssetId) {
        _vcAssetId = vcAssetId;
    }

    public URI getVcAssetId() {
        return _vcAssetId;
    }

    public void setScopeId(String scopeId) {
        _scopeId = scopeId;
    }

    public String getScopeId() {
        return _scopeId;
    }
}
