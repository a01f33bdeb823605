/*
 * Positions of each field inside the JSON arrays read by JsonLicenseKeyDetailsDeserializerImpl.
 * The first group indexes the top-level array, the second each order array and the third each
 * contract array.
 */
package com.vmware.cis.license.common.domain.myvmware.impl;

public class JsonLicenseKeyDetailsConstants
{
   /**
    * Account number comes before account name here, the reverse of the output order in
    * LicenseMetadataUtil. Changing any index shifts which JSON element is read.
    */
   public static int ACCOUNT_NUMBER_IDX = 0;
   public static int ACCOUNT_NAME_IDX = 1;
   public static int PRODUCT_NAME_IDX = 2;
   public static int LICENSE_KEY_IDX = 3;
   public static int LICENSE_QUANTITY_IDX = 4;
   public static int UNIT_OF_MEASURE_IDX = 5;
   public static int FOLDER_LOCATION_IDX = 6;
   public static int LICENSE_KEY_NOTES_IDX = 7;
   public static int CUSTOM_LABELS_IDX = 8;
   public static int ORDER_DETAILS_IDX = 9;
   public static int CONTRACT_DETAILS_IDX = 10;
   
   public static int ORDER_TYPE_IDX = 0;
   public static int ORDER_NUMBER_IDX = 1;
   public static int ORDER_QUANTITY_IDX = 2;
   public static int ORDER_DATE_IDX = 3;
   public static int ORDER_PO_NUMBER_IDX = 4;
   
   public static int CONTRACT_TYPE_IDX = 0;
   public static int CONTRACT_NUMBER_IDX = 1;
   public static int CONTRACT_LICENSE_COVERAGE_START_DATE_IDX = 2;
   public static int CONTRACT_LICENSE_COVERAGE_END_DATE_IDX = 3;
   public static int CONTRACT_SUPPORT_LEVEL_IDX = 4;
   public static int CONTRACT_ELA_FLAG_IDX = 5;
}
