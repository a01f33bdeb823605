package com.vmware.cis.license.embedded.server.core.history.importexport.impl;

/**
 * JSON related constants.
 *
 */
public class JsonHistoricalConstants {
   /**
    * Historical data properties node index in data snapshots.
    */
   public static final int DATA_PROPERTIES_NODE_INDEX = 0;

   /**
    * Historical data snapshots data node index in data snapshots.
    */
   public static final int DATA_HISTORY_DATA_SNAPSHOTS_NODE_INDEX = 1;

   /**
    * Number of elements in historical data.
    */
   public static final int DATA_ELEMENTS_COUNT = 2;

   /**
    * Name of field for asset usage snapshot timestamp.
    **/
   public static final String TIMESTAMP = "vmw-Timestamp";

   /**
    * Name of field for asset usage snapshot content.
    **/
   public static final String DATA = "vmw-Data";

   /**
    * Name of field for asset usage data timestamp.
    **/
   public static final String DATA_TIMESTAMP = "vmw-DataTimestamp";

   /**
    * Name of field for asset usage data properties.
    **/
   public static final String DATA_PROPERTIES = "vmw-LicensingHistoryDataProperties";
}
