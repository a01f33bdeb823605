/*
 * Reads license key details from a stream holding one JSON array whose elements are found by the
 * index constants. deserializeData sets up a Jackson ObjectMapper and parses the whole array into
 * untyped Java collections. Four populate methods then fill a new LicenseKeyDetails in turn: base
 * fields, custom labels, orders and contracts. Each reads its own fixed slots from the same list
 * and casts them to the types Jackson produced, and convertTimestampToDate turns millisecond
 * timestamps into Dates. Jackson parsing failures surface as
 * DeserializeException.CorruptedDataException.
 */
package com.vmware.cis.license.common.domain.myvmware.impl;

import com.vmware.cis.license.common.domain.myvmware.AccountDetails;
import com.vmware.cis.license.common.domain.myvmware.ContractDetails;
import com.vmware.cis.license.common.domain.myvmware.LicenseKeyDetails;
import com.vmware.cis.license.common.domain.myvmware.OrderDetails;
import com.vmware.cis.license.common.serialization.DeserializeException;
import com.vmware.cis.license.common.serialization.Deserializer;
import com.vmware.cis.license.common.serialization.impl.BaseDeserializer;
import com.vmware.vim.binding.impl.vmodl.KeyAnyValueImpl;
import com.vmware.vim.binding.vmodl.KeyAnyValue;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Deserializer for LicenseKeyDetails encoded in Json format and stored in a stream
 */
public class JsonLicenseKeyDetailsDeserializerImpl extends BaseDeserializer<LicenseKeyDetails> implements Deserializer<LicenseKeyDetails>
{
   /**
    * A new ObjectMapper is made per call, so calls share no state. Only IOException is wrapped,
    * which in Jackson 1 includes JsonParseException and JsonMappingException. A
    * ClassCastException, NumberFormatException or IndexOutOfBoundsException from an unexpected
    * layout escapes as it is.
    */
   @Override
   public LicenseKeyDetails deserializeData(InputStream inputStream) throws DeserializeException
   {
      ObjectMapper objectMapper = new ObjectMapper();
      
      configureObjectMapper(objectMapper);
      
      try {
         return deserializeLicenseKeyDetails(objectMapper, inputStream);
         
      } catch (IOException e) {
         throw new DeserializeException.CorruptedDataException("Failed to deserialize json data", e);
      }
   }
   
   /**
    * With AUTO_CLOSE_SOURCE off, closing the stream stays with whoever opened it.
    */
   private static void configureObjectMapper(ObjectMapper objectMapper)
   {
      // keep the input stream open after reading
      objectMapper.getJsonFactory().disable(JsonParser.Feature.AUTO_CLOSE_SOURCE);
   }
   
   /**
    * Untyped Jackson mapping turns JSON arrays into ArrayList, objects into LinkedHashMap, strings
    * into String and integers into Integer or Long by size, which is what the casts in the
    * populate methods rely on. A top-level value that is not an array fails inside readValue.
    */
   private static LicenseKeyDetails deserializeLicenseKeyDetails(ObjectMapper objectMapper, InputStream inputStream) throws JsonParseException, JsonMappingException, IOException
   {
      // expected structure: [BASE LICENSE KEY DETAILS PROPS..., {CUSTOM LABELS}, [[ORDER1], [ORDER2], ...], [[CONTRACT1], [CONTRACT2], ...]]
      ArrayList<Object> licenseKeyDetailsProps = objectMapper.readValue(inputStream, ArrayList.class);
      
      // Each populate method reads fixed slots, so the top-level array needs at least eleven
      // elements (indices 0 to 10), or get throws IndexOutOfBoundsException.
      LicenseKeyDetails licenseKeyDetails = new LicenseKeyDetails();
      populateBaseLicenseKeyDetails(licenseKeyDetails, licenseKeyDetailsProps);
      populateCustomLabels(licenseKeyDetails, licenseKeyDetailsProps);
      populateOrderDetails(licenseKeyDetails, licenseKeyDetailsProps);
      populateContractDetails(licenseKeyDetails, licenseKeyDetailsProps);
      
      return licenseKeyDetails;
   }
   
   private static void populateBaseLicenseKeyDetails(LicenseKeyDetails licenseKeyDetails, ArrayList<Object> licenseKeyDetailsProps)
   {
      AccountDetails accountDetails = new AccountDetails();
      accountDetails.accountNumber = (String) licenseKeyDetailsProps.get(JsonLicenseKeyDetailsConstants.ACCOUNT_NUMBER_IDX);
      accountDetails.accountName = (String) licenseKeyDetailsProps.get(JsonLicenseKeyDetailsConstants.ACCOUNT_NAME_IDX);
      licenseKeyDetails.accountDetails = accountDetails;
      
      licenseKeyDetails.productName = (String) licenseKeyDetailsProps.get(JsonLicenseKeyDetailsConstants.PRODUCT_NAME_IDX);
      
      licenseKeyDetails.licenseKey = (String) licenseKeyDetailsProps.get(JsonLicenseKeyDetailsConstants.LICENSE_KEY_IDX);
      
      // the license quantity is encoded as a string
      String licenseQuantityAsString = (String) licenseKeyDetailsProps.get(JsonLicenseKeyDetailsConstants.LICENSE_QUANTITY_IDX);
      // For example "250" parses to 250. A JSON number here fails the String cast, and null or
      // non-digit text makes Long.parseLong throw NumberFormatException.
      licenseKeyDetails.licenseQuantity = Long.parseLong(licenseQuantityAsString);
      
      licenseKeyDetails.unitOfMeasure = (String) licenseKeyDetailsProps.get(JsonLicenseKeyDetailsConstants.UNIT_OF_MEASURE_IDX);
      licenseKeyDetails.folderLocation = (String) licenseKeyDetailsProps.get(JsonLicenseKeyDetailsConstants.FOLDER_LOCATION_IDX);
      licenseKeyDetails.licenseKeyNotes = (String) licenseKeyDetailsProps.get(JsonLicenseKeyDetailsConstants.LICENSE_KEY_NOTES_IDX);
   }
   
   @SuppressWarnings("unchecked")
   private static void populateCustomLabels(LicenseKeyDetails licenseKeyDetails, ArrayList<Object> licenseKeyDetailsProps)
   {
      ArrayList<KeyAnyValue> customLabels = new ArrayList<KeyAnyValue>();
      
      // Jackson uses a LinkedHashMap, so the labels come out in the encoded member order. The slot
      // must hold an object, since a JSON null would make the loop throw NullPointerException.
      LinkedHashMap<String,String> customLabelsMap = (LinkedHashMap<String,String>) licenseKeyDetailsProps.get(JsonLicenseKeyDetailsConstants.CUSTOM_LABELS_IDX);
      for(Map.Entry<String,String> entry : customLabelsMap.entrySet()) {
         KeyAnyValue customLabel = new KeyAnyValueImpl();
         customLabel.setKey(entry.getKey());
         customLabel.setValue(entry.getValue());
         
         customLabels.add(customLabel);
      }
      
      licenseKeyDetails.customLabels = customLabels.toArray(new KeyAnyValue[customLabels.size()]);
   }
   
   @SuppressWarnings("unchecked")
   private static void populateOrderDetails(LicenseKeyDetails licenseKeyDetails, ArrayList<Object> licenseKeyDetailsProps)
   {
      ArrayList<OrderDetails> ordersDetails = new ArrayList<OrderDetails>();
      
      // Each order is itself a JSON array of five positional values; an empty order list yields a
      // zero-length array, never null.
      ArrayList<Object> orderDetailsList = (ArrayList<Object>) licenseKeyDetailsProps.get(JsonLicenseKeyDetailsConstants.ORDER_DETAILS_IDX);
      for(Object orderDetailsObj : orderDetailsList) {
         ArrayList<Object> orderElementsList = (ArrayList<Object>) orderDetailsObj;
         OrderDetails orderDetails = new OrderDetails();
         orderDetails.type = (String) orderElementsList.get(JsonLicenseKeyDetailsConstants.ORDER_TYPE_IDX);
         orderDetails.number = (String) orderElementsList.get(JsonLicenseKeyDetailsConstants.ORDER_NUMBER_IDX);
         
         // the order quantity is encoded as a string
         orderDetails.orderQuantity = Long.parseLong((String)orderElementsList.get(JsonLicenseKeyDetailsConstants.ORDER_QUANTITY_IDX));
         
         // Jackson gives a Long only for integers beyond int range, so this cast needs timestamps
         // above 2147483647 ms, roughly 24.8 days after the epoch. A JSON null passes through as
         // null and leaves orderDate null.
         Long orderDateInMs = (Long) orderElementsList.get(JsonLicenseKeyDetailsConstants.ORDER_DATE_IDX);
         orderDetails.orderDate = convertTimestampToDate(orderDateInMs);
         orderDetails.poNumber = (String) orderElementsList.get(JsonLicenseKeyDetailsConstants.ORDER_PO_NUMBER_IDX);
         
         ordersDetails.add(orderDetails);
      }
      
      licenseKeyDetails.orderDetails = ordersDetails.toArray(new OrderDetails[ordersDetails.size()]);
   }
   
   @SuppressWarnings("unchecked")
   private static void populateContractDetails(LicenseKeyDetails licenseKeyDetails, ArrayList<Object> licenseKeyDetailsProps)
   {
      ArrayList<ContractDetails> contractsDetails = new ArrayList<ContractDetails>();
      
      ArrayList<Object> contractDetailsList = (ArrayList<Object>) licenseKeyDetailsProps.get(JsonLicenseKeyDetailsConstants.CONTRACT_DETAILS_IDX);
      for(Object contractDetailsObj : contractDetailsList) {
         ArrayList<Object> contractElementsList = (ArrayList<Object>) contractDetailsObj;
         
         ContractDetails contractDetails = new ContractDetails();
         contractDetails.type = (String) contractElementsList.get(JsonLicenseKeyDetailsConstants.CONTRACT_TYPE_IDX);
         contractDetails.number = (String) contractElementsList.get(JsonLicenseKeyDetailsConstants.CONTRACT_NUMBER_IDX);
         
         // Same Long rule as for order dates; start and end are read separately, so either may be
         // null on its own.
         Long licenseCoverageStartDateInMs = (Long) contractElementsList.get(JsonLicenseKeyDetailsConstants.CONTRACT_LICENSE_COVERAGE_START_DATE_IDX);
         contractDetails.licenseCoverageStartDate = convertTimestampToDate(licenseCoverageStartDateInMs);
         
         Long licenseCoverageEndDateInMs = (Long) contractElementsList.get(JsonLicenseKeyDetailsConstants.CONTRACT_LICENSE_COVERAGE_END_DATE_IDX);
         contractDetails.licenseCoverageEndDate = convertTimestampToDate(licenseCoverageEndDateInMs);
         
         contractDetails.supportLevel = (String) contractElementsList.get(JsonLicenseKeyDetailsConstants.CONTRACT_SUPPORT_LEVEL_IDX);
         contractDetails.ELAFlag = (String) contractElementsList.get(JsonLicenseKeyDetailsConstants.CONTRACT_ELA_FLAG_IDX);
         
         contractsDetails.add(contractDetails);
      }
      
      licenseKeyDetails.contractDetails = contractsDetails.toArray(new ContractDetails[contractsDetails.size()]);
   }
   
   /**
    * Values are milliseconds since the epoch, as java.util.Date expects; for example 86400000 is
    * one day past the epoch. Null maps to null so optional dates can be absent.
    */
   private static Date convertTimestampToDate(Long timestamp)
   {
      if(timestamp == null) {
         return null;
      }
      
      return new Date(timestamp.longValue());
   }
}
