// Stand-in helper of the vAPI runtime (outside code): the JSON encoding of calls between
// VapiHttpClient and VapiHttpServer.
package com.vmware.vapi.standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.vmware.vapi.core.ExecutionContext;
import com.vmware.vapi.data.BlobValue;
import com.vmware.vapi.data.BooleanValue;
import com.vmware.vapi.data.DataValue;
import com.vmware.vapi.data.DoubleValue;
import com.vmware.vapi.data.ErrorValue;
import com.vmware.vapi.data.IntegerValue;
import com.vmware.vapi.data.ListValue;
import com.vmware.vapi.data.OptionalValue;
import com.vmware.vapi.data.SecretValue;
import com.vmware.vapi.data.StringValue;
import com.vmware.vapi.data.StructValue;
import com.vmware.vapi.data.VoidValue;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Encodes data values as JSON objects with one member naming the kind of value, e.g.
 * {@code {"string":"a"}}, {@code {"struct":"name","fields":{...}}}, {@code {"optional":null}}.
 * A request is {@code {"service","operation","input","applicationData","securityContext"}}; a
 * response is {@code {"output":value}} or {@code {"error":value}}.
 */
final class DataValueJson {
    static final ObjectMapper MAPPER = new ObjectMapper();
    private static final JsonNodeFactory NODES = JsonNodeFactory.instance;

    private DataValueJson() {
    }

    /**
     * Requests are encoded in this stub's own JSON shape, which only VapiHttpServer reads, unlike
     * the vAPI runtime, which sends each call as a JSON-RPC 2.0 invoke message.
     */
    static byte[] request(String serviceId, String operationId, DataValue input, ExecutionContext ctx)
            throws IOException {
        ObjectNode node = NODES.objectNode();
        node.put("service", serviceId);
        node.put("operation", operationId);
        node.set("input", encode(input));
        ObjectNode appData = node.putObject("applicationData");
        if (ctx != null) {
            ctx.retrieveApplicationData().getAllProperties().forEach(appData::put);
        }
        ObjectNode security = node.putObject("securityContext");
        ExecutionContext.SecurityContext securityContext = ctx != null ? ctx.retrieveSecurityContext() : null;
        if (securityContext != null) {
            for (Map.Entry<String, Object> property : securityContext.getAllProperties().entrySet()) {
                Object value = property.getValue();
                if (value instanceof String) {
                    security.put(property.getKey(), (String) value);
                } else if (value instanceof char[]) {
                    security.put(property.getKey(), new String((char[]) value));
                }
            }
            // A holder-of-key SAML context (cis.authn.SecurityContextFactory) signs the request
            // as encoded so far; the key itself is not sent.
            Object key = securityContext.getProperty("privateKey");
            if (key instanceof PrivateKey) {
                security.put("signature", sign(MAPPER.writeValueAsBytes(node), (PrivateKey) key));
            }
        }
        return MAPPER.writeValueAsBytes(node);
    }

    private static String sign(byte[] content, PrivateKey key) throws IOException {
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(key);
            signature.update(content);
            return Base64.getEncoder().encodeToString(signature.sign());
        } catch (GeneralSecurityException e) {
            throw new IOException("Cannot sign the request", e);
        }
    }

    static Map<String, String> applicationData(JsonNode request) {
        Map<String, String> data = new HashMap<>();
        request.path("applicationData").fields().forEachRemaining(e -> data.put(e.getKey(), e.getValue().asText()));
        return data;
    }

    static Map<String, Object> securityProperties(JsonNode request) {
        Map<String, Object> properties = new LinkedHashMap<>();
        request.path("securityContext").fields().forEachRemaining(e -> properties.put(e.getKey(), e.getValue().asText()));
        return properties;
    }

    static ExecutionContext.SecurityContext securityContext(Map<String, Object> properties) {
        Map<String, Object> copy = Collections.unmodifiableMap(new LinkedHashMap<>(properties));
        return new ExecutionContext.SecurityContext() {
            @Override
            public Object getProperty(String key) {
                return copy.get(key);
            }

            @Override
            public Map<String, Object> getAllProperties() {
                return copy;
            }
        };
    }

    static JsonNode encode(DataValue value) {
        ObjectNode node = NODES.objectNode();
        if (value == null) {
            return NODES.nullNode();
        } else if (value instanceof StructValue) {
            StructValue struct = (StructValue) value;
            node.put(value instanceof ErrorValue ? "error" : "struct", struct.getName());
            ObjectNode fields = node.putObject("fields");
            for (String field : struct.getFieldNames()) {
                fields.set(field, encode(struct.getField(field)));
            }
        } else if (value instanceof StringValue) {
            node.put("string", ((StringValue) value).getValue());
        } else if (value instanceof IntegerValue) {
            node.put("integer", ((IntegerValue) value).getValue());
        } else if (value instanceof DoubleValue) {
            node.put("double", ((DoubleValue) value).getValue());
        } else if (value instanceof BooleanValue) {
            node.put("boolean", ((BooleanValue) value).getValue());
        } else if (value instanceof BlobValue) {
            node.put("binary", Base64.getEncoder().encodeToString(((BlobValue) value).getValue()));
        } else if (value instanceof SecretValue) {
            node.put("secret", new String(((SecretValue) value).getValue()));
        } else if (value instanceof ListValue) {
            ArrayNode list = node.putArray("list");
            for (DataValue element : (ListValue) value) {
                list.add(encode(element));
            }
        } else if (value instanceof OptionalValue) {
            node.set("optional", encode(((OptionalValue) value).getValue()));
        } else if (value instanceof VoidValue) {
            node.put("void", true);
        } else {
            throw new IllegalArgumentException("Cannot encode " + value.getClass().getName());
        }
        return node;
    }

    static DataValue decode(JsonNode node) {
        if (node == null || node.isNull() || node.isMissingNode()) {
            return null;
        }
        if (node.has("struct") || node.has("error")) {
            StructValue struct = node.has("error") ? new ErrorValue(node.get("error").asText())
                    : new StructValue(node.get("struct").asText());
            for (Iterator<Map.Entry<String, JsonNode>> it = node.path("fields").fields(); it.hasNext();) {
                Map.Entry<String, JsonNode> field = it.next();
                struct.setField(field.getKey(), decode(field.getValue()));
            }
            return struct;
        } else if (node.has("string")) {
            return new StringValue(node.get("string").asText());
        } else if (node.has("integer")) {
            return new IntegerValue(node.get("integer").asLong());
        } else if (node.has("double")) {
            return new DoubleValue(node.get("double").asDouble());
        } else if (node.has("boolean")) {
            return new BooleanValue(node.get("boolean").asBoolean());
        } else if (node.has("binary")) {
            return new BlobValue(Base64.getDecoder().decode(node.get("binary").asText()));
        } else if (node.has("secret")) {
            return new SecretValue(node.get("secret").asText().toCharArray());
        } else if (node.has("list")) {
            ListValue list = new ListValue();
            node.get("list").forEach(element -> list.add(decode(element)));
            return list;
        } else if (node.has("optional")) {
            return new OptionalValue(decode(node.get("optional")));
        } else if (node.has("void")) {
            return VoidValue.getInstance();
        }
        throw new IllegalArgumentException("Cannot decode " + node);
    }
}
