/*
 * Writes a ManagementImportExportData as one compact JSON array of four elements, the form the
 * deserializer reads back. The data is first merged into an ArrayList placed by the index
 * constants: a properties object with version and timestamp, then the license, asset and
 * license-description maps. Entities inside those maps are written by the custom serializers
 * registered on a mapper built for each call. Write failures become SerializeException and the
 * output stream stays open.
 */
package com.vmware.cis.license.embedded.server.core.management.importexport.impl;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.Version;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.vmware.cis.license.common.serialization.SerializeException;
import com.vmware.cis.license.common.serialization.Serializer;
import com.vmware.cis.license.common.serialization.impl.BaseSerializer;
import com.vmware.cis.license.embedded.server.core.management.importexport.ManagementImportExportData;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class JsonManagementDataSerializerImpl extends BaseSerializer<ManagementImportExportData>
    implements Serializer<ManagementImportExportData> {

  private static final String SERIALIZATION_MODULE_NAME = "ManagementDataSerializationModule";

  @Override
  public void serializeData(ManagementImportExportData data, OutputStream outputStream)
      throws SerializeException {

    ObjectMapper objectMapper = new ObjectMapper();
    configureObjectMapper(objectMapper);

    Object mergedData = mergeManagementData(data);
    try {
      objectMapper.writeValue(outputStream, mergedData);
    } catch (IOException e) {
      throw new SerializeException("Failed to serialize data in json format", e);
    }
  }

  private static void configureObjectMapper(ObjectMapper objectMapper) {

    Version moduleVersion = new Version(1, 0, 0, null);
    SimpleModule module = new SimpleModule(SERIALIZATION_MODULE_NAME, moduleVersion);
    module.addSerializer(new JsonLicenseDescriptionEntitySerializerImpl());
    module.addSerializer(new JsonLicenseEntitySerializerImpl());
    module.addSerializer(new JsonAssetEntitySerializerImpl());
    objectMapper.registerModule(module);

    objectMapper.configure(SerializationFeature.INDENT_OUTPUT, false);
    // ALWAYS writes null values too, so a null version or timestamp appears as JSON null; a null
    // timestamp is then rejected by the deserializer's Number check.
    objectMapper.setSerializationInclusion(JsonInclude.Include.ALWAYS);
    // write date object to json file as long.
    objectMapper.configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, true);
    // Leaves the caller's stream open after writing, as the deserializer does for its input.
    objectMapper.getJsonFactory().disable(JsonGenerator.Feature.AUTO_CLOSE_TARGET);
  }

  private static Object mergeManagementData(ManagementImportExportData managementData) {

    // The order of the add calls matters: each inserts at its index constant, which must not
    // exceed the current size, so properties (0) go first, then licenses (1), assets (2) and
    // descriptions (3).
    ArrayList<Object> mergedManagementData = new ArrayList<Object>(
        JsonManagementDataConstants.DATA_ELEMENTS_COUNT);
    mergeManagementDataProperties(mergedManagementData,
        managementData.getМanagementDataVersion(), managementData.getМanagementDataTimestamp());

    mergedManagementData.add(JsonManagementDataConstants.DATA_LICENSES_NODE_INDEX,
        managementData.getLicenseIdToLicenseEntity());
    mergedManagementData.add(JsonManagementDataConstants.DATA_ASSETS_NODE_INDEX,
        managementData.getAssetIdToAssetEntity());
    mergedManagementData.add(JsonManagementDataConstants.DATA_LICENSE_DESCRIPTIONS_NODE_INDEX,
        managementData.getLicenseDescIdToLicenseDescription());

    return mergedManagementData;
  }

  private static void mergeManagementDataProperties(ArrayList<Object> mergedManagementData,
      String managementDataVersion, Date managementDataTimestamp) {
    // set licensing data properties
    LinkedHashMap<String, HashMap<String, Object>> managementDataProperties = new LinkedHashMap<String, HashMap<String, Object>>();
    // Declared as HashMap but built as LinkedHashMap so the version key is written before the
    // timestamp.
    HashMap<String, Object> propertiesMap = new LinkedHashMap<String, Object>();
    propertiesMap.put(JsonManagementDataConstants.DATA_VERSION, managementDataVersion);
    // The Date is stored as is; WRITE_DATES_AS_TIMESTAMPS turns it into epoch milliseconds, the
    // number the deserializer expects.
    propertiesMap.put(JsonManagementDataConstants.DATA_TIMESTAMP, managementDataTimestamp);
    managementDataProperties.put(JsonManagementDataConstants.DATA_PROPERTIES, propertiesMap);
    mergedManagementData.add(JsonManagementDataConstants.DATA_PROPERTIES_NODE_INDEX,
        managementDataProperties);

  }

}
