/*
 * Writes an AssetUsage as one flat JSON object with "vmw-" prefixed fields, in a fixed order:
 * product, license, asset attributes, asset properties, then a "vmw-Usages" array. serialize
 * drives the generator directly and hands the property map to writeAssetProperties. A missing
 * license or empty usage list is replaced by a default object, so the license fields and at least
 * one usage entry are always written.
 */
package com.vmware.cis.license.embedded.server.core.history.assetusage.impl;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;
import com.vmware.cis.license.common.misc.Util;
import com.vmware.cis.license.embedded.server.core.history.assetusage.AssetUsage;
import com.vmware.vim.binding.vmodl.KeyAnyValue;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * {@link JsonSerializer} implementation for {@link AssetUsage} type.
 */
public class JsonAssetUsageSerializerImpl extends StdSerializer<AssetUsage> {
    public JsonAssetUsageSerializerImpl() {
        // Registers AssetUsage as the type this Jackson StdSerializer handles.
        super(AssetUsage.class);
    }

    @Override
    public void serialize(
            AssetUsage assetEntity,
            JsonGenerator jsonGenerator,
            SerializerProvider serializerProvider)
            throws IOException, JsonProcessingException {
        jsonGenerator.writeStartObject();

        jsonGenerator.writeStringField("vmw-ProductId", assetEntity.getProductId());
        jsonGenerator.writeStringField("vmw-ProductName", assetEntity.getProductName());

        // write the license information
        if (assetEntity.getLicense() == null) {
            // The default License is stored on the entity itself, so serializing changes the
            // caller's object and later getLicense calls return this default.
            assetEntity.setLicense(new AssetUsage.License());
        }
        jsonGenerator.writeStringField("vmw-LicenseId", assetEntity.getLicense().getLicenseId());
        jsonGenerator.writeStringField("vmw-LicenseName", assetEntity.getLicense().getLicenseName());
        // The expiration timestamp is written as a JSON string via String.valueOf rather than as a
        // number; cost unit capacity and usage below follow the same rule.
        jsonGenerator.writeStringField(
                "vmw-LicenseExpTimestamp",
                String.valueOf(assetEntity.getLicense().getLicenseExpirationTimestamp()));
        jsonGenerator.writeBooleanField(
                "vmw-LicenseIsExpired",
                assetEntity.getLicense().isLicenseExpired());

        // A non-empty EA number selects the entitlement-account form (EA number plus service ID);
        // otherwise only the serial keys are written, so exactly one of the two forms appears.
        if (!Util.isNullOrEmpty(assetEntity.getLicense().getEANumber())) {
            jsonGenerator.writeStringField(
                    "vmw-LicenseEntitlementAccount",
                    assetEntity.getLicense().getEANumber());
            jsonGenerator.writeStringField(
                    "vmw-LicenseServiceId",
                    assetEntity.getLicense().getSID());
        } else {
            jsonGenerator.writeObjectField(
                    "vmw-LicenseSerialKeys",
                    assetEntity.getLicense().getSerialKeys());
        }

        // write the asset attributes
        jsonGenerator.writeStringField("vmw-AssetId", assetEntity.getAssetId());
        jsonGenerator.writeStringField("vmw-AssetName", assetEntity.getAssetName());
        jsonGenerator.writeStringField("vmw-AssetScopeId", assetEntity.getAssetScopeId());

        // write the asset properties
        writeAssetProperties(assetEntity, jsonGenerator);

        // write the usages information
        AssetUsage.Usage[] usages = assetEntity.getUsages();
        jsonGenerator.writeArrayFieldStart("vmw-Usages");
        // When the usages array is null or empty, one default Usage takes its place, so the array
        // always holds at least one object carrying that Usage's default values.
        if (Util.isNullOrEmpty(usages)) {
            AssetUsage.Usage usage = new AssetUsage.Usage();
            usages = new AssetUsage.Usage[] {usage};
        }

        for (AssetUsage.Usage usage : usages) {
            jsonGenerator.writeStartObject();

            jsonGenerator.writeStringField("vmw-CostUnitId", usage.getCostUnitId());
            jsonGenerator.writeStringField(
                    "vmw-CostUnitCapacity",
                    String.valueOf(usage.getCostUnitCapacity()));
            jsonGenerator.writeBooleanField(
                    "vmw-CostUnitCapacityIsUnlimited",
                    usage.isCostUnitCapacityUnlimited());
            jsonGenerator.writeStringField(
                    "vmw-CostUnitUsage",
                    String.valueOf(usage.getCostUnitUsage()));

            jsonGenerator.writeEndObject();
        }
        jsonGenerator.writeEndArray();

        jsonGenerator.writeEndObject();
    }

    /**
     * Writes JSON null when the entity has no properties, otherwise an object of key/value pairs;
     * the LinkedHashMap keeps input order and a repeated key keeps its last value. Each value is
     * cast to String, so a non-string value throws ClassCastException.
     */
    private static void writeAssetProperties(
            AssetUsage assetEntity,
            JsonGenerator jsonGenerator)
            throws JsonGenerationException, IOException {
        if (assetEntity.getAssetProperties() == null) {
            jsonGenerator.writeNullField("vmw-AssetProperties");
        } else {
            HashMap<String, String> properties = new LinkedHashMap<String, String>();
            for (KeyAnyValue property : assetEntity.getAssetProperties()) {
                properties.put(property.getKey(), (String) property.getValue());
            }
            jsonGenerator.writeObjectField("vmw-AssetProperties", properties);
        }
    }
}
