/*
 * Writes an AssetEntity as one flat JSON object whose "vmw-Asset..." keys are the ones
 * JsonAssetEntityDeserializerImpl reads back. serialize emits the scalar fields directly and hands
 * the eval info, cost unit usage and properties to static helpers. Each helper writes its own keys
 * into the same open object, so they must run between writeStartObject and writeEndObject. A null
 * eval info, usage array or property list is written as explicit JSON null fields, so the key is
 * still present for the reader.
 */
package com.vmware.cis.license.embedded.server.core.management.importexport.impl;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;
import com.vmware.cis.license.common.misc.Pair;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.AssetEntity;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.CostUnitUsageEntity;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.SerialKeyEvalInfoEntity;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class JsonAssetEntitySerializerImpl extends StdSerializer<AssetEntity> {

    /**
     * Passing AssetEntity.class to StdSerializer gives handledType() its value, which is how
     * Jackson matches this serializer to AssetEntity.
     */
    public JsonAssetEntitySerializerImpl() {

        super(AssetEntity.class);
    }

    @Override
    public void serialize(AssetEntity assetEntity, JsonGenerator jsonGenerator,
            SerializerProvider serializerProvider) throws IOException, JsonProcessingException {

        jsonGenerator.writeStartObject();

        jsonGenerator.writeStringField("vmw-AssetId", assetEntity.getId());
        jsonGenerator.writeStringField("vmw-AssetName", assetEntity.getName());
        jsonGenerator.writeStringField("vmw-AssetInstanceId", assetEntity.getInstanceId());
        jsonGenerator.writeStringField("vmw-AssetVersion", assetEntity.getVersion());
        jsonGenerator.writeStringField("vmw-AssetScopeId", assetEntity.getScopeId());
        jsonGenerator.writeStringField("vmw-AssetOwnerId", assetEntity.getOwnerId());
        jsonGenerator.writeStringField("vmw-AssetProductFamilyName", assetEntity.getProductFamilyName());
        jsonGenerator.writeStringField("vmw-AssetProductFamilyVersion", assetEntity.getProductFamilyVersion());
        writeEvalInfo(assetEntity, jsonGenerator);
        jsonGenerator.writeStringField("vmw-AssetLicenseId", assetEntity.getLicenseId());
        jsonGenerator.writeBooleanField("vmw-AssetIsInEvaluation", assetEntity.isInEvaluation());
        // writeObjectField lets Jackson write the String array as a JSON array, or as null when
        // the array is null.
        jsonGenerator.writeObjectField("vmw-AssetFeaturesInUse", assetEntity.getFeaturesInUse());
        writeCostUnitUsage(assetEntity, jsonGenerator);
        writeProperties(assetEntity, jsonGenerator);

        jsonGenerator.writeEndObject();
    }

    private static void writeEvalInfo(AssetEntity assetEntity, JsonGenerator jsonGenerator)
            throws JsonGenerationException, IOException {

        // Both keys are written in either branch, so the deserializer, which looks up the serial
        // key unconditionally, finds it.
        if (assetEntity.getEvalInfo() == null) {
            jsonGenerator.writeNullField("vmw-AssetEvalSerialKey");
            jsonGenerator.writeNullField("vmw-AssetEvalExpiration");
        } else {
            // The cast requires the eval info to be a SerialKeyEvalInfoEntity; any other subtype
            // throws ClassCastException.
            jsonGenerator.writeStringField(
                    "vmw-AssetEvalSerialKey",
                    ((SerialKeyEvalInfoEntity) assetEntity.getEvalInfo()).getSerialKey()
            );
            // The Date goes through Jackson's default handling as epoch milliseconds unless the
            // mapper is configured otherwise, which matches the reader's longValue call.
            jsonGenerator.writeObjectField(
                    "vmw-AssetEvalExpiration",
                    ((SerialKeyEvalInfoEntity) assetEntity.getEvalInfo()).getExpiration()
            );
        }
    }

    private static void writeCostUnitUsage(AssetEntity assetEntity, JsonGenerator jsonGenerator)
            throws JsonGenerationException, IOException {

        if (assetEntity.getCostUnitUsage() == null) {
            jsonGenerator.writeNullField("vmw-AssetCostUnitUsage");
        } else {
            // Values are written as decimal strings, e.g. 42 becomes "42", and the LinkedHashMap
            // keeps array order; two entries with the same id collapse into one, with the later
            // value in the first entry's position.
            HashMap<String, String> usages = new LinkedHashMap<String, String>();
            for (CostUnitUsageEntity usageEntity : assetEntity.getCostUnitUsage()) {
                usages.put(usageEntity.getId(), String.valueOf(usageEntity.getValue()));
            }
            jsonGenerator.writeObjectField("vmw-AssetCostUnitUsage", usages);
        }
    }

    private static void writeProperties(AssetEntity assetEntity, JsonGenerator jsonGenerator)
            throws JsonGenerationException, IOException {

        if (assetEntity.getProperties() == null) {
            jsonGenerator.writeNullField("vmw-AssetProperties");
        } else {
            // Same order and duplicate rule as the usage map: pairs (a,1),(b,2),(a,3) are written
            // as {"a":"3","b":"2"}.
            HashMap<String, String> properties = new LinkedHashMap<String, String>();
            for (Pair<String, String> property : assetEntity.getProperties()) {
                properties.put(property.getFirst(), property.getSecond());
            }
            jsonGenerator.writeObjectField("vmw-AssetProperties", properties);
        }
    }
}
