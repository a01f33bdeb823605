/*
 * Finds the local node's VC asset through the system manager. getVcAsset builds a search spec that
 * is scoped to the node id from DeploymentClient and limited to one asset of a single product
 * family name. It returns the first hit, or null when nothing matches.
 * RetrieveOriginalVcLicenseStep uses the result to read the license it records.
 */
package com.vmware.cis.license.subscription.managment.server.core.common;

import com.vmware.cis.license.embedded.server.core.management.SystemManager;
import com.vmware.cis.license.embedded.server.core.management.exception.ManagementException;
import com.vmware.cis.license.subscription.managment.server.core.deployment.DeploymentClient;
import com.vmware.vim.binding.cis.license.Asset;
import com.vmware.vim.binding.cis.license.management.AssetSearchSpec;
import com.vmware.vim.binding.cis.license.management.AssetSearchSpecByProductFamilyNames;
import com.vmware.vim.binding.impl.cis.license.management.AssetSearchSpecByProductFamilyNamesImpl;

public class VcAssetRetriever {

    private final SystemManager _systemManager;
    private final DeploymentClient _deploymentClient;

    public VcAssetRetriever(SystemManager systemManager, DeploymentClient deploymentClient) {
        _systemManager = systemManager;
        _deploymentClient = deploymentClient;
    }

    /**
     * Returns the first asset of a search capped at one result, or null when the search finds none.
     */
    public Asset getVcAsset() throws ManagementException {
        AssetSearchSpec vcAssetSearchSpec = createVcAssetSearchSpec();

        Asset[] vcAssets = _systemManager.searchAssets(vcAssetSearchSpec);

        return vcAssets.length > 0 ? vcAssets[0] : null;
    }

    private AssetSearchSpec createVcAssetSearchSpec() {
        // The deployment client's node id is used directly as the asset scope id.
        String scopeId = _deploymentClient.getNodeId();

        AssetSearchSpecByProductFamilyNames vcAssetSearchSpec =
                new AssetSearchSpecByProductFamilyNamesImpl();
        // make sure you adjust to single node scope
        vcAssetSearchSpec.setScopeId(scopeId);
        // make sure you ask for a single VC asset
        vcAssetSearchSpec.setMaxResults(1);
        // Offset 0 together with max results 1 takes only the first match.
        vcAssetSearchSpec.setOffset(0);
        vcAssetSearchSpec.setProductFamilyNames(new String[] { "VMware VirtualCenter Server" });
        vcAssetSearchSpec.setInverseSearch(false);
        // Keeping excludeSubscribed false lets subscribed VC assets be found, which
        // UnsubscribeVcStep relies on because it acts only on VCs that are under subscription.
        vcAssetSearchSpec.setExcludeSubscribed(false);

        return vcAssetSearchSpec;
    }
}
