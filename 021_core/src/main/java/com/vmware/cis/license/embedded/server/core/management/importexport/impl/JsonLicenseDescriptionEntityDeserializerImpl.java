/*
 * Rebuilds a SerialKeyLicenseDescriptionEntity from the JSON object that
 * JsonLicenseDescriptionEntitySerializerImpl writes. deserialize buffers the object into a tree;
 * the id, name and content texts and the property list are then read by key and passed to the
 * entity's constructor in one step. Each key must be present, since JsonNode.get returns null for
 * an absent key and the call that follows then throws.
 */
package com.vmware.cis.license.embedded.server.core.management.importexport.impl;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.ObjectCodec;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.vmware.cis.license.common.misc.Pair;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.SerialKeyLicenseDescriptionEntity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class JsonLicenseDescriptionEntityDeserializerImpl extends
        JsonDeserializer<SerialKeyLicenseDescriptionEntity> {

    @Override
    public SerialKeyLicenseDescriptionEntity deserialize(JsonParser jsonParser, DeserializationContext deserializationContext)
            throws IOException, JsonProcessingException {

        ObjectCodec oc = jsonParser.getCodec();
        JsonNode node = oc.readTree(jsonParser);

        return deserializeLicenseDescriptionEntity(node);
    }

    private static SerialKeyLicenseDescriptionEntity deserializeLicenseDescriptionEntity(
            JsonNode node) {

        // textValue returns null for a JSON null, so a description serialized with a null id, name
        // or content reads back with null in the same place.
        String licenseDescriptionId = node.get("vmw-LicenseFileId").textValue();

        String licenseDescriptionName = node.get("vmw-LicenseFileName").textValue();

        String licenseDescriptionContent = node.get("vmw-LicenseFileContent").textValue();

        List<Pair<String, String>> licenseDescriptionProperties =
                deserializeLicenseDescriptionProperties(node);

        SerialKeyLicenseDescriptionEntity licenseDescriptionEntity =
                new SerialKeyLicenseDescriptionEntity(licenseDescriptionId, licenseDescriptionName,
                        licenseDescriptionContent, licenseDescriptionProperties);

        return licenseDescriptionEntity;
    }

    private static List<Pair<String, String>> deserializeLicenseDescriptionProperties(JsonNode node) {

        ArrayList<Pair<String, String>> properties = new ArrayList<Pair<String, String>>();

        // fields yields the property object's entries in document order as key/text pairs; the
        // JSON null written for an entity with no properties gives an empty list, not null.
        Iterator<Map.Entry<String, JsonNode>> fieldsIterator = node.get(
                "vmw-LicenseFileProperties").fields();

        while (fieldsIterator.hasNext()) {
            Map.Entry<String, JsonNode> field = fieldsIterator.next();

            // A value that is not text, such as a number, is read as null; the serializer writes
            // only strings or nulls here.
            Pair<String, String> propertyPair = new Pair<String, String>(field.getKey(),
                    field.getValue().textValue()
            );
            properties.add(propertyPair);
        }

        return properties;
    }
}
