/*
 * Builds, once at class load, the vAPI type descriptions that turn wire StructValues into
 * UsageTypes.Summary objects and operation arguments, and back. Each operation has an input
 * structure named "operation-input" and bound to StructValue, so arguments travel as fields keyed
 * by wire name. Each also has an output type: list returns a list of summary, and batchDelete
 * returns void. The list output reaches summary through a TypeReference.
 */
package com.vmware.cis.license.subscription;

import com.vmware.vapi.bindings.type.IdType;
import com.vmware.vapi.bindings.type.ListType;
import com.vmware.vapi.bindings.type.StringType;
import com.vmware.vapi.bindings.type.StructType;
import com.vmware.vapi.bindings.type.Type;
import com.vmware.vapi.bindings.type.TypeReference;
import com.vmware.vapi.bindings.type.VoidType;
import com.vmware.vapi.data.StructValue;
import com.vmware.vapi.internal.data.ConstraintValidator;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Static type descriptions used to convert between wire StructValues and the Usage binding
 * classes. The field names must match those UsageStub writes and the skeletons extract.
 */
public class UsageDefinitions {

    public static final StructType summary = summaryInit();
    public static final StructType __listInput = __listInputInit();
    /**
     * resolve() reads summary only when the list type asks for its element type, not while this
     * field is initialized.
     */
    public static final Type __listOutput = new ListType(new TypeReference<StructType>() {
        @Override
        public StructType resolve() {
            return UsageDefinitions.summary;
        }
    });
    public static final StructType __batchDeleteInput = __batchDeleteInputInit();
    public static final Type __batchDeleteOutput = new VoidType();

    private static StructType summaryInit() {
        StructType.FieldNameDetails details = null;
        List<ConstraintValidator> validators = null;
        // A LinkedHashMap keeps the wire fields in declaration order, usage_record then data.
        Map<String, Type> fields = new LinkedHashMap<>();
        Map<String, StructType.FieldNameDetails> fieldNameDetails = new HashMap<>();
        fields.put("usage_record", new IdType(UsageTypes.USAGE_RECORD));
        // Each FieldNameDetails ties a wire name to its Java property and accessors, here
        // usage_record to usageRecord, getUsageRecord and setUsageRecord, and is keyed by the wire
        // name.
        details = new StructType.FieldNameDetails("usage_record", "usageRecord", "getUsageRecord", "setUsageRecord");
        fieldNameDetails.put(details.getCanonicalName(), details);
        fields.put("data", new StringType());
        details = new StructType.FieldNameDetails("data", "data", "getData", "setData");
        fieldNameDetails.put(details.getCanonicalName(), details);
        // The first argument is the structure's canonical wire name and UsageTypes.Summary.class
        // is the binding class; no validators are passed.
        return new StructType("com.vmware.cis.license.subscription.usage.summary",
                              fields,
                              UsageTypes.Summary.class,
                              validators,
                              false,
                              null,
                              fieldNameDetails,
                              null,
                              null);
    }

    private static StructType __listInputInit() {
        List<ConstraintValidator> validators = null;
        Map<String, Type> fields = new HashMap<>();
        // list takes no arguments, so its input structure has an empty field map.
        return new StructType("operation-input",
                              fields,
                              StructValue.class,
                              validators,
                              false,
                              null,
                              null,
                              null,
                              null);
    }

    private static StructType __batchDeleteInputInit() {
        List<ConstraintValidator> validators = null;
        Map<String, Type> fields = new HashMap<>();
        // The key "usage_records" must match the name UsageStub adds and the skeletons extract.
        fields.put("usage_records", new ListType(new IdType(UsageTypes.USAGE_RECORD)));
        // batchDelete's input has the single field usage_records, a list of IDs of resource type
        // UsageTypes.USAGE_RECORD.
        return new StructType("operation-input",
                              fields,
                              StructValue.class,
                              validators,
                              false,
                              null,
                              null,
                              null,
                              null);
    }
}
