/*
 * Java bindings for the structures and enumerations of the assignment service, kept in step with
 * the StructType descriptions in AssignmentDefinitions. Each structure passes its definition to
 * the SubscriptionStructure constructor and returns the same definition from _getType and
 * _getClassType. _updateDataValue writes each Java field into the StructValue under its snake_case
 * wire name, converted by BindingsUtil against that field's declared type. The two enumerations
 * are open: known names map to shared constants, while any other name yields a new instance that
 * reports itself as unknown instead of failing.
 */
package com.vmware.cis.license.subscription;

import com.vmware.vapi.bindings.ApiEnumeration;
import com.vmware.vapi.bindings.type.StructType;
import com.vmware.vapi.data.StructValue;
import com.vmware.vapi.internal.bindings.BindingsUtil;

import java.util.Map;

/**
 * Structures and enumerations of the assignment service, described for the wire by
 * AssignmentDefinitions.
 */
public interface AssignmentTypes {

    /**
     * Update spec for the assignment.
     */
    public final static class UpdateSpec extends SubscriptionStructure {
        private static final long serialVersionUID = 1L;

        /**
         * Entitlement configuration to assign the resource object to.
         */
        private String entitlementConfiguration;

        /**
         * Hands the shared definition to the superclass; the field starts null until set.
         */
        public UpdateSpec() {
            super(AssignmentDefinitions.updateSpec);
        }

        public String getEntitlementConfiguration() {
            return entitlementConfiguration;
        }

        public void setEntitlementConfiguration(String entitlementConfiguration) {
            this.entitlementConfiguration = entitlementConfiguration;
        }

        @Override
        public StructType _getType() {
            // The same definition that _getClassType returns, so the instance and static views of
            // the type agree.
            return AssignmentDefinitions.updateSpec;
        }

        @Override
        protected void _updateDataValue(StructValue structValue) {
            // The wire name entitlement_configuration differs from the Java field name; the
            // field's declared type is looked up by that wire name, so both names must match the
            // definition.
            structValue.setField("entitlement_configuration",
                    BindingsUtil.toDataValue(entitlementConfiguration, _getType().getField("entitlement_configuration")));
        }

        /**
         * Static access to the type for code that has no instance.
         */
        public static StructType _getClassType() {
            return AssignmentDefinitions.updateSpec;
        }
    }

    /**
     * Problem of the subscription assigned to the resource object.
     */
    public final static class Problem extends SubscriptionStructure {
        private static final long serialVersionUID = 1L;

        /**
         * Kind of the problem.
         */
        private ProblemType type;

        /**
         * Severity of the problem.
         */
        private ProblemLevel level;

        /**
         * Description of the problem.
         */
        private com.vmware.vapi.std.LocalizableMessage message;

        public Problem() {
            // All three fields start null until set.
            super(AssignmentDefinitions.problem);
        }

        public ProblemType getType() {
            return type;
        }

        public void setType(ProblemType type) {
            this.type = type;
        }

        public ProblemLevel getLevel() {
            return level;
        }

        public void setLevel(ProblemLevel level) {
            this.level = level;
        }

        public com.vmware.vapi.std.LocalizableMessage getMessage() {
            return message;
        }

        public void setMessage(com.vmware.vapi.std.LocalizableMessage message) {
            this.message = message;
        }

        @Override
        public StructType _getType() {
            return AssignmentDefinitions.problem;
        }

        @Override
        protected void _updateDataValue(StructValue structValue) {
            // Each field is written under its wire name; the enumeration and message values are
            // converted by BindingsUtil using the field type from the definition.
            structValue.setField("type",
                    BindingsUtil.toDataValue(type, _getType().getField("type")));
            structValue.setField("level",
                    BindingsUtil.toDataValue(level, _getType().getField("level")));
            structValue.setField("message",
                    BindingsUtil.toDataValue(message, _getType().getField("message")));
        }

        public static StructType _getClassType() {
            return AssignmentDefinitions.problem;
        }
    }

    /**
     * Usage of one cost unit of the subscription.
     */
    public final static class Usage extends SubscriptionStructure {
        private static final long serialVersionUID = 1L;

        /**
         * Amount used.
         */
        private Long value;

        /**
         * Cost unit the amount is counted in.
         */
        private com.vmware.vapi.std.LocalizableMessage unit;

        public Usage() {
            // Both fields start null; the Builder below sets both at once.
            super(AssignmentDefinitions.usage);
        }

        public Long getValue() {
            return value;
        }

        public void setValue(Long value) {
            this.value = value;
        }

        public com.vmware.vapi.std.LocalizableMessage getUnit() {
            return unit;
        }

        public void setUnit(com.vmware.vapi.std.LocalizableMessage unit) {
            this.unit = unit;
        }

        @Override
        public StructType _getType() {
            return AssignmentDefinitions.usage;
        }

        @Override
        protected void _updateDataValue(StructValue structValue) {
            // The Long amount and the message unit are converted against their declared field
            // types.
            structValue.setField("value",
                    BindingsUtil.toDataValue(value, _getType().getField("value")));
            structValue.setField("unit",
                    BindingsUtil.toDataValue(unit, _getType().getField("unit")));
        }

        public static StructType _getClassType() {
            return AssignmentDefinitions.usage;
        }

        /**
         * Builder for Usage.
         */
        public static final class Builder {
            private final Long value;
            private final com.vmware.vapi.std.LocalizableMessage unit;

            /**
             * Both values are fixed when the builder is made, so every build uses the same pair.
             */
            public Builder(Long value, com.vmware.vapi.std.LocalizableMessage unit) {
                this.value = value;
                this.unit = unit;
            }

            public Usage build() {
                // Each call makes a new Usage, but all of them hold the same unit message object
                // rather than copies.
                Usage result = new Usage();
                result.setValue(value);
                result.setUnit(unit);
                return result;
            }
        }
    }

    /**
     * Information of the subscription assigned to the resource object.
     */
    public final static class Info extends SubscriptionStructure {
        private static final long serialVersionUID = 1L;

        /**
         * Name of the subscription type.
         */
        private String subscriptionTypeName;

        /**
         * Problem of the subscription, or null if there is none.
         */
        private Problem problem;

        /**
         * Usages of the subscription.
         */
        private java.util.List<Usage> usages;

        public Info() {
            // Problem and usages start null; a null problem means the subscription has none.
            super(AssignmentDefinitions.info);
        }

        public String getSubscriptionTypeName() {
            return subscriptionTypeName;
        }

        public void setSubscriptionTypeName(String subscriptionTypeName) {
            this.subscriptionTypeName = subscriptionTypeName;
        }

        public Problem getProblem() {
            return problem;
        }

        public void setProblem(Problem problem) {
            this.problem = problem;
        }

        public java.util.List<Usage> getUsages() {
            return usages;
        }

        public void setUsages(java.util.List<Usage> usages) {
            this.usages = usages;
        }

        @Override
        public StructType _getType() {
            return AssignmentDefinitions.info;
        }

        @Override
        protected void _updateDataValue(StructValue structValue) {
            structValue.setField("subscription_type_name",
                    BindingsUtil.toDataValue(subscriptionTypeName, _getType().getField("subscription_type_name")));
            structValue.setField("problem",
                    BindingsUtil.toDataValue(problem, _getType().getField("problem")));
            // The list is converted as a whole against the usages field type, so each Usage
            // element is written as a nested structure, as the problem field is above.
            structValue.setField("usages",
                    BindingsUtil.toDataValue(usages, _getType().getField("usages")));
        }

        public static StructType _getClassType() {
            return AssignmentDefinitions.info;
        }
    }

    /**
     * Kind of a subscription problem.
     */
    public static final class ProblemType extends ApiEnumeration<ProblemType> {
        private static final long serialVersionUID = 1L;

        /**
         * The known values; _UNKNOWN stands for a name this version does not know.
         */
        public static enum Values {
            /**
             * The names here must match the constant names exactly, because getEnumValue looks up
             * name() in this enum.
             */
            ACCOUNT, CONNECTIVITY,
            /**
             * _UNKNOWN is not among the constants in $VALUES, so values() never returns it.
             */
            _UNKNOWN
        }

        /**
         * The problem lies with the subscription account.
         */
        public static final ProblemType ACCOUNT = new ProblemType("ACCOUNT");

        /**
         * The subscription service could not be reached for too long.
         */
        public static final ProblemType CONNECTIVITY = new ProblemType("CONNECTIVITY");

        /**
         * Declared after the constants, which static initialization must have set first.
         */
        private static final ProblemType[] $VALUES = { ACCOUNT, CONNECTIVITY };
        /**
         * Maps each known name to its shared constant, for example "ACCOUNT" to ACCOUNT; valueOf
         * looks names up here.
         */
        private static final Map<String, ProblemType> $NAME_TO_VALUE_MAP = buildNameMap($VALUES);

        /**
         * Private, so new instances come only from the constants above and from valueOf for
         * unknown names.
         */
        private ProblemType(String name) {
            super(name);
        }

        public static ProblemType[] values() {
            // A clone, so callers cannot change the shared array that the name map was built from.
            return $VALUES.clone();
        }

        /**
         * @return the known constant of the name, or a new unknown instance
         */
        public static ProblemType valueOf(String name) {
            // A null name is rejected before the map lookup.
            if (name == null) {
                throw new NullPointerException();
            }
            ProblemType value = $NAME_TO_VALUE_MAP.get(name);
            // For example, valueOf("ACCOUNT") returns the shared constant, while valueOf("OTHER")
            // returns a new instance on each call, so unknown values must be compared with equals,
            // not by reference.
            return value != null ? value : new ProblemType(name);
        }

        @Override
        public boolean isUnknown() {
            // True when the name is not one of the Values names, for example "OTHER".
            return getEnumValue() == Values._UNKNOWN;
        }

        @Override
        public Values getEnumValue() {
            try {
                // The lookup is case-sensitive, so "account" maps to _UNKNOWN, not ACCOUNT.
                return Values.valueOf(name());
            } catch (IllegalArgumentException e) {
                return Values._UNKNOWN;
            }
        }

        /**
         * On deserialization the object read is replaced by valueOf of its name, so a known name
         * resolves back to the shared constant and reference comparison still holds.
         */
        private Object readResolve() {
            return valueOf(name());
        }
    }

    /**
     * Severity of a subscription problem.
     */
    public static final class ProblemLevel extends ApiEnumeration<ProblemLevel> {
        private static final long serialVersionUID = 1L;

        /**
         * The known values; _UNKNOWN stands for a name this version does not know.
         */
        public static enum Values {
            /**
             * As in ProblemType, these names must match the constant names for getEnumValue to map
             * them.
             */
            WARNING, CRITICAL,
            _UNKNOWN
        }

        /**
         * The subscription still works, but action is needed.
         */
        public static final ProblemLevel WARNING = new ProblemLevel("WARNING");

        /**
         * The subscription stops working unless action is taken.
         */
        public static final ProblemLevel CRITICAL = new ProblemLevel("CRITICAL");

        /**
         * Declared after the constants, which static initialization must have set first.
         */
        private static final ProblemLevel[] $VALUES = { WARNING, CRITICAL };
        /**
         * Maps "WARNING" and "CRITICAL" to their shared constants for valueOf.
         */
        private static final Map<String, ProblemLevel> $NAME_TO_VALUE_MAP = buildNameMap($VALUES);

        private ProblemLevel(String name) {
            super(name);
        }

        public static ProblemLevel[] values() {
            // A clone keeps the shared array unchanged.
            return $VALUES.clone();
        }

        /**
         * @return the known constant of the name, or a new unknown instance
         */
        public static ProblemLevel valueOf(String name) {
            if (name == null) {
                throw new NullPointerException();
            }
            ProblemLevel value = $NAME_TO_VALUE_MAP.get(name);
            // An unknown name such as "OTHER" gives a new instance on each call, whose isUnknown
            // is true.
            return value != null ? value : new ProblemLevel(name);
        }

        @Override
        public boolean isUnknown() {
            return getEnumValue() == Values._UNKNOWN;
        }

        @Override
        public Values getEnumValue() {
            try {
                // A name not in Values, including a different case, maps to _UNKNOWN.
                return Values.valueOf(name());
            } catch (IllegalArgumentException e) {
                return Values._UNKNOWN;
            }
        }

        /**
         * Restores the shared constant for known names after deserialization.
         */
        private Object readResolve() {
            return valueOf(name());
        }
    }
}
