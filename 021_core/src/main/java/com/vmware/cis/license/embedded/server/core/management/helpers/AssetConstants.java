package com.vmware.cis.license.embedded.server.core.management.helpers;

/**
 * Thats contains different constants for the asset helpers.
 */
public interface AssetConstants {

   /**
    * Maximum number of asset notifications expected to be
    * created at one time (i.e. for one operation).
    */
   int ASSET_NOTIFICATIONS_MAXIMUM_NUMBER = 100;

   /**
    * Maximum number of entities that will be retrieved when requested assets in pages.
    */
   int SEARCH_ASSETS_IN_PAGES_MAX_RESULTS = 100;

}
