/*
 * Rebuilds a LicenseEntity from JSON, choosing the concrete subtype from whichever payload key is
 * present. deserialize buffers the object as a tree. deserializeLicenseEntity reads the id, name
 * and properties common to both kinds and checks that exactly one of "vmw-LicenseSerialKeys" and
 * "vmw-LicenseProductDetails" exists. It then builds a SerialKeyLicenseEntity from the key array
 * or a SubscriptionLicenseEntity from the product details. The validation must run before the
 * branch, because with neither key present the branch would fall through and return null.
 */
package com.vmware.cis.license.embedded.server.core.management.importexport.impl;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.ObjectCodec;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.vmware.cis.license.common.misc.Pair;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.LicenseEntity;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.SerialKeyLicenseEntity;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.SubscriptionDetailsEntity;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.SubscriptionLicenseEntity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class JsonLicenseEntityDeserializerImpl extends JsonDeserializer<LicenseEntity> {

    @Override
    public LicenseEntity deserialize(JsonParser jsonParser, DeserializationContext deserializationContext)
            throws IOException {

        ObjectCodec oc = jsonParser.getCodec();
        JsonNode node = oc.readTree(jsonParser);

        return deserializeLicenseEntity(node);
    }

    private static LicenseEntity deserializeLicenseEntity(final JsonNode node)
            throws IOException {

        // The id and name are read before validation so the id can appear in its error messages; a
        // JSON null id reads as null.
        final String licenseId = node.get("vmw-LicenseId").textValue();

        final String licenseName = node.get("vmw-LicenseName").textValue();

        // Properties are read for both subtypes, so "vmw-LicenseProperties" must exist even when
        // its value is null; if the key is absent, get returns null and the fields() call throws.
        final List<Pair<String, String>> licenseProperties =
                deserializeLicenseProperties(node);

        // has is true even when the key holds JSON null, so an explicit null still selects that
        // subtype.
        boolean isSerialKeyLicenseEntity = node.has("vmw-LicenseSerialKeys");
        boolean isSubscriptionLicenseEntity = node.has("vmw-LicenseProductDetails");

        validateLicenseEntityJsonNode(licenseId, isSerialKeyLicenseEntity,
                isSubscriptionLicenseEntity);

        LicenseEntity licenseEntity = null;
        if (isSerialKeyLicenseEntity) {
            List<String> licenseSerialKeys = deserializeLicenseSerialKeys(node);

            licenseEntity =
                    new SerialKeyLicenseEntity(licenseId, licenseName, licenseSerialKeys.toArray(new String[licenseSerialKeys.size()]),
                            licenseProperties);
        } else if (isSubscriptionLicenseEntity) {
            SubscriptionDetailsEntity subscriptionDetailsEntity = deserializeSubscriptionDetails(node);
            licenseEntity =
                    new SubscriptionLicenseEntity(licenseId, licenseName, licenseProperties, subscriptionDetailsEntity);
        }

        return licenseEntity;
    }

    private static void validateLicenseEntityJsonNode(String licenseId,
            boolean isSerialKeyLicenseEntity, boolean isSubscriptionLicenseEntity)
                    throws IOException {

        // With both keys present the node is ambiguous, for example a license object carrying
        // serial keys and product details, and it is rejected instead of one being picked.
        if (isSerialKeyLicenseEntity && isSubscriptionLicenseEntity) {
            throw new IOException(
                    String.format(
                            "Invalid json node for license entity: %s. LicenseEntity cannot have " +
                            "both searial keys and be subscription license entity.", licenseId));
        }

        // The case with neither key present also covers a LicenseEntity of any other subtype, for
        // which the serializer writes neither key.
        if (!isSerialKeyLicenseEntity && !isSubscriptionLicenseEntity) {
            throw new IOException(
                    String.format(
                            "Invalid json node for license entity: %s. LicenseEntity cannot be " +
                            "missing both searial keys and subscription license product details.",
                            licenseId));
        }
    }

    private static List<Pair<String, String>> deserializeLicenseProperties(final JsonNode node) {
        ArrayList<Pair<String, String>> properties =
                new ArrayList<Pair<String, String>>();

        Iterator<Map.Entry<String, JsonNode>> fieldsIterator =
                node.get("vmw-LicenseProperties").fields();

        while (fieldsIterator.hasNext()) {
            Map.Entry<String, JsonNode> field = fieldsIterator.next();

            Pair<String, String> propertyPair = new Pair<String, String>(field.getKey(),
                    field.getValue().textValue());

            properties.add(propertyPair);
        }

        return properties;
    }

    private static List<String> deserializeLicenseSerialKeys(final JsonNode node) {
        ArrayList<String> serialKeys = new ArrayList<String>();

        // Keys are kept in array order; a JSON null yields no keys and so a zero-length array.
        Iterator<JsonNode> serialKeysIterator = node.get("vmw-LicenseSerialKeys")
                                                    .elements();

        while (serialKeysIterator.hasNext()) {
            serialKeys.add(serialKeysIterator.next()
                                             .textValue());
        }

        return serialKeys;
    }

    private static SubscriptionDetailsEntity deserializeSubscriptionDetails(final JsonNode node)
            throws IOException {

        // The product details subtree is turned back into JSON text and bound with a new
        // ObjectMapper, so the parser's codec and any settings on it play no part in reading
        // SubscriptionDetailsEntity. Binding failures surface as the IOException that readValue
        // declares.
        String productDetailsAsString = node.get("vmw-LicenseProductDetails").toString();

        ObjectMapper mapper = new ObjectMapper();

        SubscriptionDetailsEntity productDetails =
                mapper.readValue(productDetailsAsString, SubscriptionDetailsEntity.class);

        return productDetails;
    }
}
