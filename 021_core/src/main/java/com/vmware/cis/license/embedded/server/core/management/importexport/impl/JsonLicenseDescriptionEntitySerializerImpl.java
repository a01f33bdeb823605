/*
 * Writes a SerialKeyLicenseDescriptionEntity as a JSON object with its id, name, content and a
 * properties object under the "vmw-LicenseFile..." keys that
 * JsonLicenseDescriptionEntityDeserializerImpl reads. The property helper writes into the object
 * that serialize has opened, so it must be called before writeEndObject.
 */
package com.vmware.cis.license.embedded.server.core.management.importexport.impl;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;
import com.vmware.cis.license.common.misc.Pair;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.SerialKeyLicenseDescriptionEntity;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class JsonLicenseDescriptionEntitySerializerImpl extends
        StdSerializer<SerialKeyLicenseDescriptionEntity> {

    /**
     * Passing the entity class to StdSerializer fixes handledType(), which Jackson uses to match
     * this serializer to SerialKeyLicenseDescriptionEntity values.
     */
    public JsonLicenseDescriptionEntitySerializerImpl() {

        super(SerialKeyLicenseDescriptionEntity.class);
    }

    @Override
    public void serialize(SerialKeyLicenseDescriptionEntity licenseDescriptionEntity,
            JsonGenerator jsonGenerator, SerializerProvider serializerProvider)
            throws IOException, JsonProcessingException {

        jsonGenerator.writeStartObject();

        jsonGenerator.writeStringField("vmw-LicenseFileId", licenseDescriptionEntity.getId());
        jsonGenerator.writeStringField("vmw-LicenseFileName", licenseDescriptionEntity.getName());
        jsonGenerator.writeStringField("vmw-LicenseFileContent", licenseDescriptionEntity.getContent());
        writeLicenseDescriptionProperties(licenseDescriptionEntity, jsonGenerator);

        jsonGenerator.writeEndObject();
    }

    private static void writeLicenseDescriptionProperties(
            SerialKeyLicenseDescriptionEntity licenseDescriptionEntity, JsonGenerator jsonGenerator)
            throws JsonGenerationException, IOException {

        // A null property list becomes an explicit JSON null, so the key is always present; the
        // reader turns that null into an empty list.
        if (licenseDescriptionEntity.getProperties() == null) {
            jsonGenerator.writeNullField("vmw-LicenseFileProperties");
        } else {
            // The LinkedHashMap writes pairs in list order; a repeated key keeps its first
            // position but takes the last value, so (x,1),(x,2) becomes {"x":"2"}.
            HashMap<String, String> properties = new LinkedHashMap<String, String>();
            for (Pair<String, String> propertyPair : licenseDescriptionEntity.getProperties()) {
                properties.put(propertyPair.getFirst(), propertyPair.getSecond());
            }
            jsonGenerator.writeObjectField("vmw-LicenseFileProperties", properties);
        }
    }
}
