package com.vmware.cis.license.embedded.server.core.management;

import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.AssetEntity;
import com.vmware.vim.binding.cis.license.License;

import java.net.URI;
import java.util.Map;

/**
 * Callbacks raised after license and asset changes. None of them declares a checked exception, so
 * implementations must handle their own failures. handleLicensesUpdated passes no data, so a
 * listener must re-query to learn what changed.
 */
public interface ManagementListener {

   /**
    * Listener method triggered on new licenses added.
    * 
    * @param licenses The newly added licenses
    */
   void handleLicensesAdded(License[] licenses);

   /**
    * Listener method triggered on existing licenses removed.
    * 
    * @param licenses The removed licenses
    */
   void handleLicensesRemoved(License[] licenses);

   /**
    * Listener method triggered when a list of assets' licenses have changed to a list of Licenses.
    * 
    * @param assetsLicenses Map of the asset entity and its new license relation.
    */
   void handleAssetsLicenseChanged(Map<AssetEntity, License> assetsLicenses);

   /**
    * Listener method triggered when an asset is updated.
    * 
    * @param assetId The asset id
    */
   void handleAssetUpdated(URI assetId);

   /**
    * Listener method triggered when an existing license is updated
    */
   void handleLicensesUpdated();
}
