/*
 * Serializes a LicenseKeyDetails as a compact JSON array in which each value is identified by its
 * position, not by a field name. serializeData builds and configures a fresh ObjectMapper for the
 * call, then mergeData fills one top-level list through the populate helpers in a fixed order:
 * base fields, the custom-label map, a nested array of orders and a nested array of contracts.
 * Each helper inserts at an index taken from JsonLicenseKeyDetailsConstants, so those constants
 * must agree with the order of the calls. The caller's stream is left open, and write failures
 * surface as SerializeException.
 */
package com.vmware.cis.license.common.domain.myvmware.impl;

import com.vmware.cis.license.common.domain.myvmware.ContractDetails;
import com.vmware.cis.license.common.domain.myvmware.LicenseKeyDetails;
import com.vmware.cis.license.common.domain.myvmware.OrderDetails;
import com.vmware.cis.license.common.serialization.SerializeException;
import com.vmware.cis.license.common.serialization.Serializer;
import com.vmware.cis.license.common.serialization.impl.BaseSerializer;
import com.vmware.vim.binding.vmodl.KeyAnyValue;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;
import org.codehaus.jackson.map.annotate.JsonSerialize;

public class JsonLicenseKeyDetailsSerializerImpl extends
      BaseSerializer<LicenseKeyDetails> implements Serializer<LicenseKeyDetails> {

   @Override
   public void serializeData(LicenseKeyDetails licenseKeyDetails,
                             OutputStream outputStream) throws
                                                        SerializeException {
      // A new mapper is built on every call, so no configuration state is shared between calls.
      final ObjectMapper objectMapper = new ObjectMapper();
      configureObjectMapper(objectMapper);
      final Object mergedData = mergeData(licenseKeyDetails);

      try {
         objectMapper.writeValue(outputStream, mergedData);
      } catch (IOException e) {
         // Only IOException from writing is wrapped here; runtime exceptions thrown while building
         // the list, such as a null array or a failed cast, propagate unwrapped.
         throw new SerializeException("Failed to serialize data in json format", e);
      }
   }

   private static void configureObjectMapper(ObjectMapper objectMapper) {
      // No indentation keeps the output on one line with no extra whitespace.
      objectMapper.configure(SerializationConfig.Feature.INDENT_OUTPUT, false);
      // If a value is a date type, Jackson writes it as a numeric epoch-millisecond timestamp
      // rather than as a formatted string.
      objectMapper.configure(SerializationConfig.Feature.WRITE_DATES_AS_TIMESTAMPS, true);
      // Null values are still written as JSON null, so a missing field keeps its slot and does not
      // shift the positions of the values after it.
      objectMapper.setSerializationInclusion(JsonSerialize.Inclusion.ALWAYS);
      // Without this, Jackson would close the caller's OutputStream after writing, so the caller
      // could write nothing more to it.
      objectMapper.getJsonFactory().disable(JsonGenerator.Feature.AUTO_CLOSE_TARGET);
   }

   /**
    * The result is a positional list rather than an object, so readers must decode it by index.
    */
   private static Object mergeData(LicenseKeyDetails licenseKeyDetails) {

      final ArrayList<Object> licenseKeyDetailsProps = new ArrayList<Object>();

      // Populate the base license key details
      populateBaseLicenseKeyDetails(licenseKeyDetailsProps, licenseKeyDetails);

      // Populate the custom labels
      populateCustomLabels(licenseKeyDetailsProps, licenseKeyDetails.customLabels);

      // Populate Order Details
      populateOrderDetails(licenseKeyDetailsProps, licenseKeyDetails.orderDetails);

      // Populate Contract Details
      populateContractDetails(licenseKeyDetailsProps, licenseKeyDetails.contractDetails);

      return licenseKeyDetailsProps;
   }

   /**
    * ArrayList.add(index, value) inserts at index and throws IndexOutOfBoundsException if index
    * exceeds the current size, so each index constant must equal the number of values already
    * added.
    */
   private static void populateBaseLicenseKeyDetails(
         ArrayList<Object> licenseKeyDetailsProps,
         LicenseKeyDetails licenseKeyDetails) {

      // accountDetails must be non-null, or dereferencing it throws NullPointerException.
      licenseKeyDetailsProps.add(JsonLicenseKeyDetailsConstants.ACCOUNT_NUMBER_IDX,
                                 licenseKeyDetails.accountDetails.accountNumber);
      licenseKeyDetailsProps.add(JsonLicenseKeyDetailsConstants.ACCOUNT_NAME_IDX,
                                 licenseKeyDetails.accountDetails.accountName);
      licenseKeyDetailsProps.add(JsonLicenseKeyDetailsConstants.PRODUCT_NAME_IDX,
                                 licenseKeyDetails.productName);
      licenseKeyDetailsProps.add(JsonLicenseKeyDetailsConstants.LICENSE_KEY_IDX,
                                 licenseKeyDetails.licenseKey);
      // The quantity is emitted as a JSON string, so a quantity of 5 is written as "5", not 5.
      licenseKeyDetailsProps.add(JsonLicenseKeyDetailsConstants.LICENSE_QUANTITY_IDX,
                                 String.valueOf(licenseKeyDetails.licenseQuantity));
      licenseKeyDetailsProps.add(JsonLicenseKeyDetailsConstants.UNIT_OF_MEASURE_IDX,
                                 licenseKeyDetails.unitOfMeasure);
      licenseKeyDetailsProps.add(JsonLicenseKeyDetailsConstants.FOLDER_LOCATION_IDX,
                                 licenseKeyDetails.folderLocation);
      licenseKeyDetailsProps.add(JsonLicenseKeyDetailsConstants.LICENSE_KEY_NOTES_IDX,
                                 licenseKeyDetails.licenseKeyNotes);
   }

   private static void populateCustomLabels(
         ArrayList<Object> licenseKeyDetailsProps,
         KeyAnyValue[] customLabels) {

      // LinkedHashMap keeps labels in array order; if a key repeats, the later value replaces the
      // earlier one but keeps the first position.
      final LinkedHashMap<String, String> customLabelsMap = new LinkedHashMap<String, String>();

      // customLabels must be non-null, and an empty array yields an empty JSON object {}.
      for (KeyAnyValue customLabel : customLabels) {
         // Each label value must be a String, or the cast throws ClassCastException.
         customLabelsMap.put(customLabel.getKey(), (String)customLabel.getValue());
      }
      licenseKeyDetailsProps.add(JsonLicenseKeyDetailsConstants.CUSTOM_LABELS_IDX,
                                 customLabelsMap);
   }

   private static void populateOrderDetails(
         ArrayList<Object> licenseKeyDetailsProps,
         OrderDetails[] ordersDetails) {

      final ArrayList<Object> ordersDetailsList = new ArrayList<Object>();

      // Each order becomes its own inner array, so the order details serialize as an array of
      // arrays, and an empty input array yields [].
      for (OrderDetails orderDetails : ordersDetails) {

         final ArrayList<Object> orderDetailsList = new ArrayList<Object>();

         orderDetailsList.add(JsonLicenseKeyDetailsConstants.ORDER_TYPE_IDX,
                              orderDetails.type);
         orderDetailsList.add(JsonLicenseKeyDetailsConstants.ORDER_NUMBER_IDX,
                              orderDetails.number);
         // As with the license quantity, the order quantity is written as a string.
         orderDetailsList.add(JsonLicenseKeyDetailsConstants.ORDER_QUANTITY_IDX,
                              String.valueOf(orderDetails.orderQuantity));
         orderDetailsList.add(JsonLicenseKeyDetailsConstants.ORDER_DATE_IDX,
                              orderDetails.orderDate);
         orderDetailsList.add(JsonLicenseKeyDetailsConstants.ORDER_PO_NUMBER_IDX,
                              orderDetails.poNumber);

         ordersDetailsList.add(orderDetailsList);
      }
      licenseKeyDetailsProps.add(JsonLicenseKeyDetailsConstants.ORDER_DETAILS_IDX,
                                 ordersDetailsList);
   }

   private static void populateContractDetails(
         ArrayList<Object> licenseKeyDetailsProps,
         ContractDetails[] contractsDetails) {

      final ArrayList<Object> contractsDetailsList = new ArrayList<Object>();

      // This works the same way as the order loop: each contract becomes one inner positional
      // array, and the array must be non-null.
      for (ContractDetails contractDetails : contractsDetails) {
         final ArrayList<Object> contractDetailsList = new ArrayList<Object>();

         contractDetailsList.add(JsonLicenseKeyDetailsConstants.CONTRACT_TYPE_IDX,
               contractDetails.type);
         contractDetailsList.add(JsonLicenseKeyDetailsConstants.CONTRACT_NUMBER_IDX,
               contractDetails.number);
         contractDetailsList.add(JsonLicenseKeyDetailsConstants.CONTRACT_LICENSE_COVERAGE_START_DATE_IDX,
                              contractDetails.licenseCoverageStartDate);
         contractDetailsList.add(JsonLicenseKeyDetailsConstants.CONTRACT_LICENSE_COVERAGE_END_DATE_IDX,
                              contractDetails.licenseCoverageEndDate);
         contractDetailsList.add(JsonLicenseKeyDetailsConstants.CONTRACT_SUPPORT_LEVEL_IDX,
                              contractDetails.supportLevel);
         contractDetailsList.add(JsonLicenseKeyDetailsConstants.CONTRACT_ELA_FLAG_IDX,
                              contractDetails.ELAFlag);

         contractsDetailsList.add(contractDetailsList);
      }
      // Because contract details are the last element inserted, their index must equal the number
      // of elements added before them.
      licenseKeyDetailsProps.add(JsonLicenseKeyDetailsConstants.CONTRACT_DETAILS_IDX,
                                 contractsDetailsList);
   }
}
