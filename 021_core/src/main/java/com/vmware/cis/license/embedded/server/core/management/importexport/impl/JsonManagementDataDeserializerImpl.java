/*
 * Reads an exported licensing-management JSON document back into a ManagementImportExportData. A
 * mapper is configured with custom deserializers for the asset, license and license-description
 * entities, and the whole stream is parsed into a tree. Four helpers each pick one element of the
 * top-level array by its index constant and convert it into a map or property values, all filling
 * the same result object. Parse errors and type mismatches surface as CorruptedDataException.
 */
package com.vmware.cis.license.embedded.server.core.management.importexport.impl;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.Version;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.vmware.cis.license.common.serialization.DeserializeException;
import com.vmware.cis.license.common.serialization.Deserializer;
import com.vmware.cis.license.common.serialization.impl.BaseDeserializer;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.AssetEntity;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.LicenseEntity;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.SerialKeyLicenseDescriptionEntity;
import com.vmware.cis.license.embedded.server.core.management.importexport.ManagementImportExportData;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.LinkedHashMap;

public class JsonManagementDataDeserializerImpl
    extends BaseDeserializer<ManagementImportExportData> implements
    Deserializer<ManagementImportExportData> {

  private static final String DESERIALIZATION_MODULE_NAME = "ManagementDataDeserializationModule";

  @Override
  public ManagementImportExportData deserializeData(InputStream inputStream)
      throws DeserializeException {

    ObjectMapper objectMapper = new ObjectMapper();
    configureObjectMapper(objectMapper);

    try {
      // Reads the whole stream into a tree before any conversion; the stream is left open
      // afterwards, so closing it stays with the caller.
      JsonNode rootNode = objectMapper.readTree(inputStream);
      ManagementImportExportData managementData = new ManagementImportExportData();
      deserializeDataProperties(objectMapper, rootNode, managementData);
      deserializeLicenseEntities(objectMapper, rootNode, managementData);
      deserializeAssetEntities(objectMapper, rootNode, managementData);
      deserializeLicenseDescriptionEntities(objectMapper, rootNode, managementData);
      return managementData;
    } catch (IOException e) {
      throw new DeserializeException.CorruptedDataException("Failed to deserialize json data", e);
    } catch (IllegalArgumentException e) {
      throw new DeserializeException.CorruptedDataException("Failed to deserialize json data", e);
    }
  }

  /**
   * Registers the three entity deserializers so that converting to maps of AssetEntity,
   * LicenseEntity or SerialKeyLicenseDescriptionEntity goes through them instead of default bean
   * mapping.
   */
  private static void configureObjectMapper(ObjectMapper objectMapper) {

    Version moduleVersion = new Version(1, 0, 0, null);
    SimpleModule module = new SimpleModule(DESERIALIZATION_MODULE_NAME, moduleVersion);
    module.addDeserializer(AssetEntity.class, new JsonAssetEntityDeserializerImpl());
    module.addDeserializer(LicenseEntity.class, new JsonLicenseEntityDeserializerImpl());
    module.addDeserializer(SerialKeyLicenseDescriptionEntity.class,
        new JsonLicenseDescriptionEntityDeserializerImpl());
    objectMapper.registerModule(module);

    // leave the input stream open for the caller
    objectMapper.getJsonFactory().disable(JsonParser.Feature.AUTO_CLOSE_SOURCE);
  }

  /**
   * Element 0 must be an object holding a DATA_PROPERTIES object, which in turn holds the
   * timestamp and version; a missing nested object leaves timestamp null, so it fails the check
   * below as IOException.
   */
  private static void deserializeDataProperties(ObjectMapper objectMapper, JsonNode rootNode,
      ManagementImportExportData managementData) throws IOException {
    // deserialize licensing data properties
    JsonNode propertiesNode = rootNode.path(JsonManagementDataConstants.DATA_PROPERTIES_NODE_INDEX);

    LinkedHashMap<String, LinkedHashMap<String, Object>> propertiesMap = objectMapper
        .convertValue(
            propertiesNode,
            new TypeReference<LinkedHashMap<String, LinkedHashMap<String, Object>>>() {
            });

    LinkedHashMap<String, Object> dataProperties = propertiesMap == null ? null : propertiesMap
        .get(JsonManagementDataConstants.DATA_PROPERTIES);
    Object timestamp = dataProperties == null ? null
        : dataProperties.get(JsonManagementDataConstants.DATA_TIMESTAMP);
    // Checked as Number rather than Long because Jackson yields Integer for small JSON integers
    // and Long for larger ones; e.g. 1000 arrives as Integer 1000 and becomes a Date one second
    // after the epoch, while the string "1000" fails here.
    if (!(timestamp instanceof Number)) {
      throw new IOException("Missing or invalid management data timestamp");
    }

    // deserialize management data timestamp
    Long timestampInMillis = ((Number) timestamp).longValue();
    managementData.setManagementDataTimestamp(new Date(timestampInMillis));
    // deserialize management data version
    String managementDataVersion = (String) dataProperties
        .get(JsonManagementDataConstants.DATA_VERSION);
    managementData.setManagementDataVersion(managementDataVersion);
  }

  /**
   * Element 1 is an object keyed by license id; the LinkedHashMap keeps the keys in the order read
   * from the file.
   */
  private static void deserializeLicenseEntities(ObjectMapper objectMapper, JsonNode rootNode,
      ManagementImportExportData managementData) throws IOException {

    JsonNode licensesNode = rootNode.path(JsonManagementDataConstants.DATA_LICENSES_NODE_INDEX);

    LinkedHashMap<String, LicenseEntity> licensesMap = objectMapper.convertValue(licensesNode,
        new TypeReference<LinkedHashMap<String, LicenseEntity>>() {
        });

    managementData.setLicenseIdToLicenseEntity(licensesMap);
  }

  /**
   * Same pattern as the licenses, for element 2 keyed by asset id.
   */
  private static void deserializeAssetEntities(ObjectMapper objectMapper, JsonNode rootNode,
      ManagementImportExportData managementData) throws IOException {

    JsonNode assetsNode = rootNode.path(JsonManagementDataConstants.DATA_ASSETS_NODE_INDEX);

    LinkedHashMap<String, AssetEntity> assetsMap = objectMapper.convertValue(assetsNode,
        new TypeReference<LinkedHashMap<String, AssetEntity>>() {
        });

    managementData.setAssetIdToAssetEntity(assetsMap);

  }

  /**
   * Same pattern again, for element 3 keyed by license description id.
   */
  private static void deserializeLicenseDescriptionEntities(ObjectMapper objectMapper,
      JsonNode rootNode, ManagementImportExportData managementData) throws IOException {

    JsonNode licenseDescriptionsNode = rootNode
        .path(JsonManagementDataConstants.DATA_LICENSE_DESCRIPTIONS_NODE_INDEX);

    LinkedHashMap<String, SerialKeyLicenseDescriptionEntity> licenseDescriptionsMap = objectMapper
        .convertValue(licenseDescriptionsNode,
            new TypeReference<LinkedHashMap<String, SerialKeyLicenseDescriptionEntity>>() {
            });

    managementData.setLicenseDescIdToLicenseDescription(licenseDescriptionsMap);
  }

}
