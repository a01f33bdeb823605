/*
 * Rebuilds an AssetEntity from the JSON object that JsonAssetEntitySerializerImpl writes, reading
 * each "vmw-Asset..." key by name so the order of keys in the input does not matter. deserialize
 * buffers the whole object into a JsonNode tree through the parser's codec. deserializeAssetEntity
 * then copies the scalar fields and hands the eval info, features, cost unit usage and properties
 * to helpers, each of which reads one key from the same node and shares no state with the others.
 * Apart from the eval expiration, every key is looked up with JsonNode.get, which returns null for
 * an absent key, so input missing any of them throws a NullPointerException instead of yielding a
 * partial entity.
 */
package com.vmware.cis.license.embedded.server.core.management.importexport.impl;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.ObjectCodec;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.vmware.cis.license.common.misc.Pair;
import com.vmware.cis.license.common.misc.Util;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.AssetEntity;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.CostUnitUsageEntity;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.SerialKeyEvalInfoEntity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class JsonAssetEntityDeserializerImpl extends JsonDeserializer<AssetEntity> {

    @Override
    public AssetEntity deserialize(JsonParser jsonParser, DeserializationContext deserializationContext)
            throws IOException, JsonProcessingException {

        // Reading the tree first lets the helpers look up keys by name in any order, and readTree
        // consumes the entire object from the parser.
        ObjectCodec oc = jsonParser.getCodec();
        JsonNode node = oc.readTree(jsonParser);

        return deserializeAssetEntity(node);
    }

    private static AssetEntity deserializeAssetEntity(JsonNode node) {

        AssetEntity assetEntity = new AssetEntity();

        // textValue gives null when the key holds JSON null or a non-text value, so such fields
        // end up null on the entity instead of failing.
        String assetId = node.get("vmw-AssetId").textValue();
        assetEntity.setId(assetId);

        String assetName = node.get("vmw-AssetName").textValue();
        assetEntity.setName(assetName);

        String assetInstanceId = node.get("vmw-AssetInstanceId").textValue();
        assetEntity.setInstanceId(assetInstanceId);

        String assetVersion = node.get("vmw-AssetVersion").textValue();
        assetEntity.setVersion(assetVersion);

        String assetScopeId = node.get("vmw-AssetScopeId").textValue();
        assetEntity.setScopeId(assetScopeId);

        String assetOwnerId = node.get("vmw-AssetOwnerId").textValue();
        assetEntity.setOwnerId(assetOwnerId);

        String assetProductFamilyName = node.get("vmw-AssetProductFamilyName").textValue();
        assetEntity.setProductFamilyName(assetProductFamilyName);

        String assetProductFamilyVersion = node.get("vmw-AssetProductFamilyVersion")
                                               .textValue();
        assetEntity.setProductFamilyVersion(assetProductFamilyVersion);

        SerialKeyEvalInfoEntity skEvalInfoEntity = deserializeAssetEvalInfo(node);
        assetEntity.setEvalInfo(skEvalInfoEntity);

        String assetLicenseId = node.get("vmw-AssetLicenseId").textValue();
        assetEntity.setLicenseId(assetLicenseId);

        // booleanValue yields false for anything other than a JSON boolean, so a null or textual
        // value reads as not in evaluation.
        boolean assetIsInEvaluation = node.get("vmw-AssetIsInEvaluation").booleanValue();
        assetEntity.setInEvaluation(assetIsInEvaluation);

        List<String> assetFeaturesInUse = deserializeAssetFeaturesInUse(node);
        // The list becomes an array of exactly its size, so an empty or null JSON value gives a
        // zero-length array, never null.
        assetEntity.setFeaturesInUse(assetFeaturesInUse.toArray(new String[assetFeaturesInUse.size()]));

        List<CostUnitUsageEntity> assetCostUnitUsage = deserializeAssetCostUnitUsage(node);
        assetEntity.setCostUnitUsage(assetCostUnitUsage.toArray(new CostUnitUsageEntity[assetCostUnitUsage.size()]));

        List<Pair<String, String>> assetProperties = deserializeAssetProperties(node);
        assetEntity.setProperties(assetProperties);

        return assetEntity;
    }

    private static List<String> deserializeAssetFeaturesInUse(JsonNode node) {

        ArrayList<String> assetFeaturesInUse = new ArrayList<String>();

        // elements walks an array in order and iterates nothing on a non-array node such as the
        // JSON null the serializer writes for a null array.
        Iterator<JsonNode> featuresIterator = node.get("vmw-AssetFeaturesInUse")
                                                  .elements();

        while (featuresIterator.hasNext()) {
            // Array items that are not text become null entries.
            assetFeaturesInUse.add(featuresIterator.next()
                                                   .textValue());
        }
        return assetFeaturesInUse;
    }

    private static List<CostUnitUsageEntity> deserializeAssetCostUnitUsage(JsonNode node) {

        ArrayList<CostUnitUsageEntity> assetCostUnitUsage = new ArrayList<CostUnitUsageEntity>();

        // The usage is a JSON object mapping id to value; fields returns its entries in document
        // order, and none for a JSON null.
        Iterator<Map.Entry<String, JsonNode>> costUnitUsageIterator = node.get("vmw-AssetCostUnitUsage")
                                                                          .fields();

        while (costUnitUsageIterator.hasNext()) {
            Map.Entry<String, JsonNode> field = costUnitUsageIterator.next();

            // The serializer stores values as strings, so each is read as text and parsed; for
            // example {"cpu":"42"} gives an entity with id cpu and value 42. A numeric JSON value
            // has no textValue, so parseLong receives null and throws NumberFormatException.
            CostUnitUsageEntity costUnitUsageEntity =
                    new CostUnitUsageEntity(field.getKey(), Long.parseLong(field.getValue()
                                                                                .textValue()));

            assetCostUnitUsage.add(costUnitUsageEntity);
        }
        return assetCostUnitUsage;
    }

    private static List<Pair<String, String>> deserializeAssetProperties(JsonNode node) {

        List<Pair<String, String>> assetProperties = new ArrayList<Pair<String, String>>();

        // Each property becomes a Pair in document order, and a JSON null yields an empty list,
        // never null.
        Iterator<Map.Entry<String, JsonNode>> propertiesIterator = node.get(
                "vmw-AssetProperties").fields();

        while (propertiesIterator.hasNext()) {
            Map.Entry<String, JsonNode> field = propertiesIterator.next();

            Pair<String, String> property = new Pair<String, String>(field.getKey(),
                    field.getValue().textValue()
            );
            assetProperties.add(property);
        }
        return assetProperties;
    }

    private static SerialKeyEvalInfoEntity deserializeAssetEvalInfo(JsonNode node) {

        // The serial key decides whether eval info exists at all: when it is null or empty the
        // method returns null and the expiration key is never read.
        String assetEvalSerialKey = node.get("vmw-AssetEvalSerialKey")
                                        .textValue();

        Date assetEvalExpiration = null;
        if (!Util.isNullOrEmpty(assetEvalSerialKey)) {
            // The serializer writes the expiration Date through Jackson's default handling as
            // epoch milliseconds, so a stored 1000 becomes new Date(1000).
            long expirationInMillis = node.get("vmw-AssetEvalExpiration")
                                          .longValue();

            assetEvalExpiration = new Date(expirationInMillis);
        }

        SerialKeyEvalInfoEntity serialKeyEvalInfoEntity = null;
        if (!Util.isNullOrEmpty(assetEvalSerialKey)) {
            serialKeyEvalInfoEntity =
                    new SerialKeyEvalInfoEntity(assetEvalExpiration, assetEvalSerialKey);
        }

        return serialKeyEvalInfoEntity;
    }
}
