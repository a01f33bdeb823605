/*
 * Holds the static type metadata for the assignment service: struct types for the update spec,
 * problem, usage and info records, and the input and output types of each operation that
 * AssignmentApiInterface registers. Static fields initialize in declaration order, so
 * cross-references between them go through TypeReference objects that resolve when used, not when
 * built. Each struct builder fills an ordered field map from wire names to types and a second map
 * from each wire name to its Java property, getter and setter names, then binds the struct to a
 * generated class. Operation inputs are bound to StructValue itself, and update and delete return
 * VoidType.
 */
package com.vmware.cis.license.subscription;

import com.vmware.vapi.bindings.type.EnumType;
import com.vmware.vapi.bindings.type.IntegerType;
import com.vmware.vapi.bindings.type.ListType;
import com.vmware.vapi.bindings.type.OptionalType;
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

public class AssignmentDefinitions {

    /**
     * Textual order matters: a direct read of a field declared further down would see null during
     * class initialization, which is why the init methods refer to other structs only through
     * TypeReference.
     */
    public static final StructType updateSpec = updateSpecInit();
    public static final StructType problem = problemInit();
    public static final StructType usage = usageInit();
    public static final StructType info = infoInit();
    public static final StructType __getInput = __getInputInit();
    /**
     * Resolves info on every call instead of copying it, so it never depends on initialization
     * order.
     */
    public static final Type __getOutput = new TypeReference<StructType>() {
        @Override
        public StructType resolve() {
            return AssignmentDefinitions.info;
        };
    };
    public static final StructType __updateInput = __updateInputInit();
    /**
     * update and delete produce no value; their results arrive only through the task context.
     */
    public static final Type __updateOutput = new VoidType();
    public static final StructType __deleteInput = __deleteInputInit();
    public static final Type __deleteOutput = new VoidType();

    /**
     * One string field; its details map the wire name entitlement_configuration to the property
     * entitlementConfiguration and its accessors on Assignment.UpdateSpec.
     */
    private static StructType updateSpecInit() {
        StructType.FieldNameDetails details = null;
        // Left null, so no constraint validators are attached to this struct.
        List<ConstraintValidator> validators = null;
        // LinkedHashMap keeps fields in the order they are put, unlike the HashMap used for the
        // operation inputs.
        Map<String, Type> fields = new LinkedHashMap<>();
        Map<String, StructType.FieldNameDetails> fieldNameDetails = new HashMap<>();
        fields.put("entitlement_configuration", new StringType());
        details = new StructType.FieldNameDetails("entitlement_configuration", "entitlementConfiguration", "getEntitlementConfiguration", "setEntitlementConfiguration");
        // Keyed by canonical name, which here is the wire name passed as the first argument.
        fieldNameDetails.put(details.getCanonicalName(), details);
        return new StructType("com.vmware.cis.license.subscription.assignment.update_spec",
                              fields,
                              com.vmware.cis.license.subscription.Assignment.UpdateSpec.class,
                              validators,
                              false,
                              null,
                              fieldNameDetails,
                              null,
                              null);
    }

    /**
     * Two enum fields bound to ProblemType and ProblemLevel, plus a message typed as the standard
     * localizable message struct.
     */
    private static StructType problemInit() {
        StructType.FieldNameDetails details = null;
        List<ConstraintValidator> validators = null;
        Map<String, Type> fields = new LinkedHashMap<>();
        Map<String, StructType.FieldNameDetails> fieldNameDetails = new HashMap<>();
        fields.put("type", new EnumType("com.vmware.cis.license.subscription.assignment.problem_type", com.vmware.cis.license.subscription.Assignment.ProblemType.class));
        details = new StructType.FieldNameDetails("type", "type", "getType", "setType");
        fieldNameDetails.put(details.getCanonicalName(), details);
        fields.put("level", new EnumType("com.vmware.cis.license.subscription.assignment.problem_level", com.vmware.cis.license.subscription.Assignment.ProblemLevel.class));
        details = new StructType.FieldNameDetails("level", "level", "getLevel", "setLevel");
        fieldNameDetails.put(details.getCanonicalName(), details);
        // Deferred through TypeReference so the standard struct is looked up only when this
        // field's type is resolved.
        fields.put("message", new TypeReference<StructType>() {
            @Override
            public StructType resolve() {
                return com.vmware.vapi.std.StructDefinitions.localizableMessage;
            };
        });
        details = new StructType.FieldNameDetails("message", "message", "getMessage", "setMessage");
        fieldNameDetails.put(details.getCanonicalName(), details);
        return new StructType("com.vmware.cis.license.subscription.assignment.problem",
                              fields,
                              com.vmware.cis.license.subscription.Assignment.Problem.class,
                              validators,
                              false,
                              null,
                              fieldNameDetails,
                              null,
                              null);
    }

    /**
     * An integer value paired with a localizable message as its unit, bound to Assignment.Usage.
     */
    private static StructType usageInit() {
        StructType.FieldNameDetails details = null;
        List<ConstraintValidator> validators = null;
        Map<String, Type> fields = new LinkedHashMap<>();
        Map<String, StructType.FieldNameDetails> fieldNameDetails = new HashMap<>();
        fields.put("value", new IntegerType());
        details = new StructType.FieldNameDetails("value", "value", "getValue", "setValue");
        fieldNameDetails.put(details.getCanonicalName(), details);
        fields.put("unit", new TypeReference<StructType>() {
            @Override
            public StructType resolve() {
                return com.vmware.vapi.std.StructDefinitions.localizableMessage;
            };
        });
        details = new StructType.FieldNameDetails("unit", "unit", "getUnit", "setUnit");
        fieldNameDetails.put(details.getCanonicalName(), details);
        return new StructType("com.vmware.cis.license.subscription.assignment.usage",
                              fields,
                              com.vmware.cis.license.subscription.Assignment.Usage.class,
                              validators,
                              false,
                              null,
                              fieldNameDetails,
                              null,
                              null);
    }

    /**
     * Combines the subscription type name, an optional problem and a list of usages into the
     * struct returned by get.
     */
    private static StructType infoInit() {
        StructType.FieldNameDetails details = null;
        List<ConstraintValidator> validators = null;
        Map<String, Type> fields = new LinkedHashMap<>();
        Map<String, StructType.FieldNameDetails> fieldNameDetails = new HashMap<>();
        fields.put("subscription_type_name", new StringType());
        details = new StructType.FieldNameDetails("subscription_type_name", "subscriptionTypeName", "getSubscriptionTypeName", "setSubscriptionTypeName");
        fieldNameDetails.put(details.getCanonicalName(), details);
        // OptionalType lets an Info carry no problem at all; the TypeReference points at problem
        // declared above.
        fields.put("problem", new OptionalType(new TypeReference<StructType>() {
            @Override
            public StructType resolve() {
                return AssignmentDefinitions.problem;
            };
        }));
        details = new StructType.FieldNameDetails("problem", "problem", "getProblem", "setProblem");
        fieldNameDetails.put(details.getCanonicalName(), details);
        // ListType of usage structs, so an Info may hold zero or more usages.
        fields.put("usages", new ListType(new TypeReference<StructType>() {
            @Override
            public StructType resolve() {
                return AssignmentDefinitions.usage;
            };
        }));
        details = new StructType.FieldNameDetails("usages", "usages", "getUsages", "setUsages");
        fieldNameDetails.put(details.getCanonicalName(), details);
        return new StructType("com.vmware.cis.license.subscription.assignment.info",
                              fields,
                              com.vmware.cis.license.subscription.Assignment.Info.class,
                              validators,
                              false,
                              null,
                              fieldNameDetails,
                              null,
                              null);
    }

    /**
     * get takes no parameters, so the field map stays empty; with StructValue as the binding class
     * the input is handled as a generic struct.
     */
    private static StructType __getInputInit() {
        List<ConstraintValidator> validators = null;
        Map<String, Type> fields = new HashMap<>();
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

    /**
     * The single key "spec" must equal the name UpdateApiMethod passes to valueForField, or
     * extraction finds no value.
     */
    private static StructType __updateInputInit() {
        List<ConstraintValidator> validators = null;
        Map<String, Type> fields = new HashMap<>();
        // Resolves updateSpec lazily, though it is declared earlier and would already be set.
        fields.put("spec", new TypeReference<StructType>() {
            @Override
            public StructType resolve() {
                return AssignmentDefinitions.updateSpec;
            };
        });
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

    /**
     * Built the same way as the get input, with no fields, since delete also takes no parameters.
     */
    private static StructType __deleteInputInit() {
        List<ConstraintValidator> validators = null;
        Map<String, Type> fields = new HashMap<>();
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
