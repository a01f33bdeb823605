/*
 * Turns encoded license key details into a flat array of KeyAnyValue properties.
 * decodeLicenseMetadata has EncodeUtil decode the bytes for the given version.
 * buildLicenseMetadataProperties then appends, in order, nine base entries, one entry per order
 * and one entry per contract. Each order or contract entry holds its own nested KeyAnyValue array,
 * built by buildOrderDetailsProperties or buildContractDetailsProperties, and every date field
 * goes through convertDateToCalendar. All methods are static and share only the key constants;
 * each call builds a fresh list.
 */
package com.vmware.cis.license.common.domain.myvmware;

import com.vmware.cis.license.common.misc.DateUtil;
import com.vmware.cis.license.common.misc.Util;
import com.vmware.cis.license.common.serialization.DeserializeException;
import com.vmware.vim.binding.impl.vmodl.KeyAnyValueImpl;
import com.vmware.vim.binding.vmodl.KeyAnyValue;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class LicenseMetadataUtil
{
   /**
    * Public, unlike the keys below, and not read by any method of this class; the private keys
    * name the entries inside the arrays this class returns.
    */
   public static final String LICENSE_METADATA_PROP = "myVMwareLicenseDetails";
   
   private static final String ACCOUNT_NAME_PROP = "accountName";
   private static final String ACCOUNT_NUMBER_PROP = "accountNumber";
   private static final String PRODUCT_NAME_PROP = "productName";
   private static final String LICENSE_KEY_PROP = "licenseKey";
   private static final String LICENSE_QUANTITY_PROP = "licenseQuantity";
   private static final String UNIT_OF_MEASURE_PROP = "unitOfMeasure";
   private static final String FOLDER_LOCATION_PROP = "folderLocation";
   private static final String LICENSE_KEY_NOTES_PROP = "licenseKeyNotes";
   private static final String CUSTOM_LABELS_PROP = "customLabels";
   private static final String ORDER_DETAILS_PROP = "orderDetails";
   /**
    * Order and contract entries both use the keys type and number; they never collide because each
    * set lives in its own nested array.
    */
   private static final String ORDER_TYPE_PROP = "type";
   private static final String ORDER_NUMBER_PROP = "number";
   private static final String ORDER_QUANTITY_PROP = "orderQuantity";
   private static final String ORDER_DATE_PROP = "orderDate";
   private static final String ORDER_PO_NUMBER_PROP = "poNumber";
   private static final String CONTRACT_DETAILS_PROP = "contractDetails";
   private static final String CONTRACT_TYPE_PROP = "type";
   private static final String CONTRACT_NUMBER_PROP = "number";
   private static final String CONTRACT_LICENSE_COVERAGE_START_DATE_PROP = "licenseCoverageStartDate";
   private static final String CONTRACT_LICENSE_COVERAGE_END_DATE_PROP = "licenseCoverageEndDate";
   private static final String CONTRACT_SUPPORT_LEVEL_PROP = "supportLevel";
   private static final String CONTRACT_ELA_FLAG_PROP = "ELAFlag";
   
   /**
    * The version string is passed straight through to EncodeUtil.decodeLicenseKeyDetails. A
    * DeserializeException from decoding propagates unchanged, and then no properties are built.
    */
   public static KeyAnyValue[] decodeLicenseMetadata(byte[] data, String version) throws DeserializeException
   {
      LicenseKeyDetails licenseKeyDetails = EncodeUtil.decodeLicenseKeyDetails(data, version);      
      
      return buildLicenseMetadataProperties(licenseKeyDetails);
   }
   
   private static KeyAnyValue[] buildLicenseMetadataProperties(LicenseKeyDetails licenseKeyDetails)
   {
      // Readers of the result see base entries first, then orders, then contracts; for example two
      // orders and one contract give 9 + 2 + 1 = 12 entries.
      ArrayList<KeyAnyValue> licenseMetadataProperties = new ArrayList<KeyAnyValue>();
      
      populateBaseLicenseKeyDetailsPropeties(licenseMetadataProperties, licenseKeyDetails);
      populateOrdersDetailsProperties(licenseMetadataProperties, licenseKeyDetails.orderDetails);
      populateContractsDetailsProperties(licenseMetadataProperties, licenseKeyDetails.contractDetails);
      
      return licenseMetadataProperties.toArray(new KeyAnyValue[licenseMetadataProperties.size()]); 
   }
   
   /**
    * Adds exactly nine entries, one per base field, whatever the field values are.
    * licenseKeyDetails.accountDetails must be non-null or the first read throws
    * NullPointerException.
    */
   private static void populateBaseLicenseKeyDetailsPropeties(ArrayList<KeyAnyValue> licenseMetadataProperties, LicenseKeyDetails licenseKeyDetails)
   {
      KeyAnyValue property = new KeyAnyValueImpl();
      property.setKey(ACCOUNT_NAME_PROP);
      property.setValue(licenseKeyDetails.accountDetails.accountName);
      licenseMetadataProperties.add(property);
      
      property = new KeyAnyValueImpl();
      property.setKey(ACCOUNT_NUMBER_PROP);
      property.setValue(licenseKeyDetails.accountDetails.accountNumber);
      licenseMetadataProperties.add(property);
      
      property = new KeyAnyValueImpl();
      property.setKey(PRODUCT_NAME_PROP);
      property.setValue(licenseKeyDetails.productName);
      licenseMetadataProperties.add(property);
      
      property = new KeyAnyValueImpl();
      property.setKey(LICENSE_KEY_PROP);
      property.setValue(licenseKeyDetails.licenseKey);
      licenseMetadataProperties.add(property);
      
      property = new KeyAnyValueImpl();
      property.setKey(LICENSE_QUANTITY_PROP);
      property.setValue(licenseKeyDetails.licenseQuantity);
      licenseMetadataProperties.add(property);
      
      property = new KeyAnyValueImpl();
      property.setKey(UNIT_OF_MEASURE_PROP);
      property.setValue(licenseKeyDetails.unitOfMeasure);
      licenseMetadataProperties.add(property);
      
      property = new KeyAnyValueImpl();
      property.setKey(FOLDER_LOCATION_PROP);
      property.setValue(licenseKeyDetails.folderLocation);
      licenseMetadataProperties.add(property);
      
      property = new KeyAnyValueImpl();
      property.setKey(LICENSE_KEY_NOTES_PROP);
      property.setValue(licenseKeyDetails.licenseKeyNotes);
      licenseMetadataProperties.add(property);
      
      property = new KeyAnyValueImpl();
      property.setKey(CUSTOM_LABELS_PROP);
      // customLabels is itself a KeyAnyValue array, so this entry's value nests a list of label
      // pairs.
      property.setValue(licenseKeyDetails.customLabels);
      licenseMetadataProperties.add(property);
   }
   
   private static void populateOrdersDetailsProperties(ArrayList<KeyAnyValue> licenseMetadataProperties, OrderDetails[] ordersDetails)
   {
      // When Util.isNullOrEmpty holds for the array, nothing is added, so the result then has no
      // orderDetails entry at all rather than an empty one.
      if(Util.isNullOrEmpty(ordersDetails)) {
         return;
      }
      
      // Every order gets its own entry under the same key orderDetails, so the result holds
      // duplicate keys, one per order, in array order; readers must collect all matches rather
      // than look up a single key.
      for(OrderDetails orderDetails : ordersDetails) {
         KeyAnyValue[] orderDetailsProperties = buildOrderDetailsProperties(orderDetails);
         
         KeyAnyValue property = new KeyAnyValueImpl();
         property.setKey(ORDER_DETAILS_PROP);
         property.setValue(orderDetailsProperties);
         licenseMetadataProperties.add(property);
      }
   }
   
   private static void populateContractsDetailsProperties(ArrayList<KeyAnyValue> licenseMetadataProperties, ContractDetails[] contractsDetails)
   {
      // Same rule as for orders: nothing is added for a null or empty array, otherwise one
      // contractDetails entry per contract with the key repeated.
      if(Util.isNullOrEmpty(contractsDetails)) {
         return;
      }
      
      for(ContractDetails contractDetails : contractsDetails) {
         KeyAnyValue[] contractDetailsProperties = buildContractDetailsProperties(contractDetails);
         
         KeyAnyValue property = new KeyAnyValueImpl();
         property.setKey(CONTRACT_DETAILS_PROP);
         property.setValue(contractDetailsProperties);
         licenseMetadataProperties.add(property);
      }
   }
   
   /**
    * Builds five entries in fixed order: type, number, orderQuantity, orderDate, poNumber. The
    * date becomes a Calendar, or null if the order has no date.
    */
   private static KeyAnyValue[] buildOrderDetailsProperties(OrderDetails orderDetails)
   {
      List<KeyAnyValue> orderDetailsProperties = new ArrayList<KeyAnyValue>();
      
      KeyAnyValue property = new KeyAnyValueImpl();
      property.setKey(ORDER_TYPE_PROP);
      property.setValue(orderDetails.type);
      orderDetailsProperties.add(property);
      
      property = new KeyAnyValueImpl();
      property.setKey(ORDER_NUMBER_PROP);
      property.setValue(orderDetails.number);
      orderDetailsProperties.add(property);
      
      property = new KeyAnyValueImpl();
      property.setKey(ORDER_QUANTITY_PROP);
      property.setValue(orderDetails.orderQuantity);
      orderDetailsProperties.add(property);
      
      property = new KeyAnyValueImpl();
      property.setKey(ORDER_DATE_PROP);
      property.setValue(convertDateToCalendar(orderDetails.orderDate));
      orderDetailsProperties.add(property);
      
      property = new KeyAnyValueImpl();
      property.setKey(ORDER_PO_NUMBER_PROP);
      property.setValue(orderDetails.poNumber);
      orderDetailsProperties.add(property);

      return orderDetailsProperties.toArray(new KeyAnyValue[orderDetailsProperties.size()]);
   }
   
   /**
    * Builds six entries in fixed order. Each coverage date becomes a Calendar or is null on its
    * own, so a contract can keep a start date while its end is null.
    */
   private static KeyAnyValue[] buildContractDetailsProperties(ContractDetails contractDetails)
   {
      List<KeyAnyValue> contractDetailsProperties = new ArrayList<KeyAnyValue>();
      
      KeyAnyValue property = new KeyAnyValueImpl();
      property.setKey(CONTRACT_TYPE_PROP);
      property.setValue(contractDetails.type);
      contractDetailsProperties.add(property);
      
      property = new KeyAnyValueImpl();
      property.setKey(CONTRACT_NUMBER_PROP);
      property.setValue(contractDetails.number);
      contractDetailsProperties.add(property);
      
      property = new KeyAnyValueImpl();
      property.setKey(CONTRACT_LICENSE_COVERAGE_START_DATE_PROP);
      property.setValue(convertDateToCalendar(contractDetails.licenseCoverageStartDate));
      contractDetailsProperties.add(property);
      
      property = new KeyAnyValueImpl();
      property.setKey(CONTRACT_LICENSE_COVERAGE_END_DATE_PROP);
      property.setValue(convertDateToCalendar(contractDetails.licenseCoverageEndDate));
      contractDetailsProperties.add(property);
      
      property = new KeyAnyValueImpl();
      property.setKey(CONTRACT_SUPPORT_LEVEL_PROP);
      property.setValue(contractDetails.supportLevel);
      contractDetailsProperties.add(property);
      
      property = new KeyAnyValueImpl();
      property.setKey(CONTRACT_ELA_FLAG_PROP);
      property.setValue(contractDetails.ELAFlag);
      contractDetailsProperties.add(property);

      return contractDetailsProperties.toArray(new KeyAnyValue[contractDetailsProperties.size()]);
   }
   
   /**
    * Returns null for a null date, so a missing date stays absent instead of reaching
    * DateUtil.createUTCCalendar; any other date is handed to it unchanged.
    */
   private static Calendar convertDateToCalendar(Date date)
   {
      if(date == null) {
         return null;
      }
      
      return DateUtil.createUTCCalendar(date);
   }
}
