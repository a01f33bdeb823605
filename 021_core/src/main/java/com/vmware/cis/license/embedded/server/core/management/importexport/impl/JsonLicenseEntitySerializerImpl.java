/*
 * Writes a LicenseEntity as a JSON object holding its id, name, a subtype-specific payload and its
 * properties, in the form JsonLicenseEntityDeserializerImpl reads. The runtime type picks the
 * payload: serial keys for SerialKeyLicenseEntity, product details for SubscriptionLicenseEntity,
 * and nothing for any other subtype. Properties are written last by a helper that writes into the
 * same open object.
 */
package com.vmware.cis.license.embedded.server.core.management.importexport.impl;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;
import com.vmware.cis.license.common.misc.Pair;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.LicenseEntity;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.SerialKeyLicenseEntity;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.SubscriptionLicenseEntity;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class JsonLicenseEntitySerializerImpl extends StdSerializer<LicenseEntity> {

    private static final long serialVersionUID = 1L;

    public JsonLicenseEntitySerializerImpl() {

        super(LicenseEntity.class);
    }

    @Override
    public void serialize(LicenseEntity licenseEntity, JsonGenerator jsonGenerator,
            SerializerProvider serializerProvider) throws IOException, JsonProcessingException {

        jsonGenerator.writeStartObject();

        jsonGenerator.writeStringField("vmw-LicenseId", licenseEntity.getId());
        jsonGenerator.writeStringField("vmw-LicenseName", licenseEntity.getName());

        // Only the key that matches the subtype is written, because the reader rejects a node that
        // has both keys.
        if (licenseEntity instanceof SerialKeyLicenseEntity) {
            jsonGenerator.writeObjectField("vmw-LicenseSerialKeys",
                    ((SerialKeyLicenseEntity) licenseEntity).getSerialKeys());
        } else if (licenseEntity instanceof SubscriptionLicenseEntity) {
            // The product details are written by whatever serializer Jackson finds for their type,
            // and the reader binds them back as a SubscriptionDetailsEntity.
            jsonGenerator.writeObjectField("vmw-LicenseProductDetails",
                    ((SubscriptionLicenseEntity) licenseEntity).getProductDetails());
        }

        writeLicenseProperties(licenseEntity, jsonGenerator);

        jsonGenerator.writeEndObject();
    }

    private static void writeLicenseProperties(LicenseEntity licenseEntity,
            JsonGenerator jsonGenerator) throws JsonGenerationException, IOException {

        // Null properties still produce the key, because the reader calls fields() on it
        // unconditionally.
        if (licenseEntity.getProperties() == null) {
            jsonGenerator.writeNullField("vmw-LicenseProperties");
        } else {
            // Insertion order follows the list and duplicate keys collapse, so (k,a),(k,b) is
            // written as {"k":"b"}.
            HashMap<String, String> properties = new LinkedHashMap<String, String>();
            for (Pair<String, String> propertyPair : licenseEntity.getProperties()) {
                properties.put(propertyPair.getFirst(), propertyPair.getSecond());
            }

            jsonGenerator.writeObjectField("vmw-LicenseProperties", properties);
        }
    }
}
