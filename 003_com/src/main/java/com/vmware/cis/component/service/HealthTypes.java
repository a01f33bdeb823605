package com.vmware.cis.component.service;

import com.vmware.vapi.bindings.ApiEnumeration;
import com.vmware.vapi.bindings.StaticStructure;
import com.vmware.vapi.bindings.Structure;
import com.vmware.vapi.bindings.type.StructType;
import com.vmware.vapi.client.exception.BindingsException;
import com.vmware.vapi.data.DataValue;
import com.vmware.vapi.data.StructValue;
import com.vmware.vapi.internal.bindings.BindingsUtil;
import com.vmware.vapi.std.LocalizableMessage;

import java.io.Serializable;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.Validate;

/**
 * HealthSyncProvider extends this interface, so implementations can refer to Info and Info.Code
 * without qualification.
 */
public interface HealthTypes {


    /**
     * Health information of a service.
     * Health information of the provided component service defined by a set of health
     * state status codes, messages, and time stamp of the report.
     */
    public final static class Info
            implements Serializable, StaticStructure {

        /**
         * Info is Serializable. Changing this value makes previously serialized instances
         * unreadable.
         */
        private static final long serialVersionUID = 1L;

        /**
         * Date and time when the health information for this service was
         * produced
         */
        private Calendar timeReceived;
        /**
         * Possible status codes for the service
         *
         * @see Code property contains possible values
         */
        private Code statusCode;
        /**
         * Optional array of status messages describing the current health of
         * the service. For GREEN health the array is empty. For ORANGE and RED
         * status the array must not be empty. For YELLOW status the array is
         * optionally empty. For UNSUPPORTED, FAILED and UNKNOWN status the
         * array must not be empty.
         *
         * <p>For example: an information message for the overall GREEN health
         * of the service or the details for YELLOW status.
         */
        private List<LocalizableMessage> messages;
        /**
         * Service Identifier of the resource bundle service. May be empty. When
         * missing the value of serviceType.service is used to identify the
         * resource bundle service.
         */
        private String rescBundleServiceId;
        /**
         * This holds the structure type name plus any fields outside the four static ones. The
         * static properties live in the Java fields and are merged in only by _getDataValue.
         */
        protected final StructValue __dynamicStructureFields;

        /**
         * Possible Code values.
         * @see Code
         */
        public static final class Code extends com.vmware.vapi.bindings.ApiEnumeration<Code> {

            /**
             * Enum constants. To get access to the collection of constants, use the
             * {@link Code#values()} method.
             *
             */
            public static enum Values {
                /**
                 * The service is in a healthy state.
                 */
                GREEN,
                /**
                 * The service is still operational but there is an indication that
                 * a future failure may occur which requires attention. A partial
                 * loss of functionality may be present to some or all clients. It
                 * is still possible to reach the service by using an existing
                 * stable network connection.
                 */
                YELLOW,
                /**
                 * The service is still operational but the functionality is
                 * constraint. May support only a subset of operations and the
                 * client is in a degraded mode. It is no longer possible to reach
                 * the service by using a network connection. This status code
                 * should be handled with high priority and the code utilizing the
                 * service should be prepared for handling temporary switch into
                 * Retry logic should be applied in order that future or queued
                 * service operations will receive response and the service client
                 * can be restored.
                 */
                ORANGE,
                /**
                 * The service is no longer operational and the client cannot
                 * recover by any means - for example retry with exponential back
                 * off. The service is considered shutdown or completely
                 * unreachable
                 */
                RED,
                /**
                 * The service could not be started in its normal mode of
                 * operation. A mode of operation with lower support level may
                 * still be possible but only for lower functionality of the
                 * service
                 */
                FAILED,
                /**
                 * The system component implements an older service interface token
                 * but it is not backward compatible with the current framework
                 * version which obsoletes the support for it. This interface is no
                 * longer supported and the client should either upgrade to using a
                 * later version of the interface or if not available to use a
                 * different service provider implementation which implements the
                 * same service
                 */
                UNSUPPORTED,
                /**
                 * The reported health status is unknown due to an internal error.
                 * The reported messages must contain a Localizable message key
                 * describing the reason for the error. The message may be logged,
                 * or reported to some central error-reporting location (like
                 * VMware Analytics)
                 */
                UNKNOWN,
                /**
                 * Reserved for unknown values, in case a new token is added and
                 * data is retrieved with an older API
                 */
                _UNKNOWN
            }

            /**
             * The service is in a healthy state.
             */
            public static final Code GREEN = new Code("GREEN");
            /**
             * The service is still operational but there is an indication that
             * a future failure may occur which requires attention. A partial
             * loss of functionality may be present to some or all clients. It
             * is still possible to reach the service by using an existing
             * stable network connection.
             */
            public static final Code YELLOW = new Code("YELLOW");
            /**
             * The service is still operational but the functionality is
             * constraint. May support only a subset of operations and the
             * client is in a degraded mode. It is no longer possible to reach
             * the service by using a network connection. This status code
             * should be handled with high priority and the code utilizing the
             * service should be prepared for handling temporary switch into
             * Retry logic should be applied in order that future or queued
             * service operations will receive response and the service client
             * can be restored.
             */
            public static final Code ORANGE = new Code("ORANGE");
            /**
             * The service is no longer operational and the client cannot
             * recover by any means - for example retry with exponential back
             * off. The service is considered shutdown or completely
             * unreachable
             */
            public static final Code RED = new Code("RED");
            /**
             * The service could not be started in its normal mode of
             * operation. A mode of operation with lower support level may
             * still be possible but only for lower functionality of the
             * service
             */
            public static final Code FAILED = new Code("FAILED");
            /**
             * The system component implements an older service interface token
             * but it is not backward compatible with the current framework
             * version which obsoletes the support for it. This interface is no
             * longer supported and the client should either upgrade to using a
             * later version of the interface or if not available to use a
             * different service provider implementation which implements the
             * same service
             */
            public static final Code UNSUPPORTED = new Code("UNSUPPORTED");
            /**
             * The reported health status is unknown due to an internal error.
             * The reported messages must contain a Localizable message key
             * describing the reason for the error. The message may be logged,
             * or reported to some central error-reporting location (like
             * VMware Analytics)
             */
            public static final Code UNKNOWN = new Code("UNKNOWN");
            private static final long serialVersionUID = 1L;
            /**
             * _UNKNOWN is deliberately absent. values() and the name map therefore cover only the
             * seven codes that have constants.
             */
            private static final Code[] $VALUES = {
                GREEN,
                YELLOW,
                ORANGE,
                RED,
                FAILED,
                UNSUPPORTED,
                UNKNOWN,
            };
            /**
             * Lookup is by exact, case-sensitive name. "green" does not resolve to GREEN.
             */
            private static final Map<String, Code> $NAME_TO_VALUE_MAP = buildNameMap($VALUES);

            /**
             * Creates an instance with the {@link Code.Values#_UNKNOWN} value.
             *
             * @see Code.Values#_UNKNOWN
             */
            private Code() {
                // This produces an instance named "_UNKNOWN", for which getEnumValue returns
                // _UNKNOWN.
                super(Values._UNKNOWN.name());
            }

            /**
             * Creates a Code instance with the specified name.
             *
             * @param name the name of the value to create Code instance with
             * @see #name
             * @see Code.Values
             */
            private Code(String name) {
                super(name);
            }

            /**
             * Returns the list of defined Code constants.
             * @see Code.Values
             */
            public static Code[] values() {
                // A clone is returned so callers cannot reorder or overwrite the shared array that
                // backs the name map.
                return $VALUES.clone();
            }

            /**
             * Returns the Code with the specified name.
             *
             * @param name the name of the value
             * @return Code with the name equal to the specified one
             * @throws NullPointerException if the specified name is null
             * @see Code.Values
             */
            public static Code valueOf(String name) {
                // The null check runs before the map lookup, so null fails with
                // NullPointerException and is never treated as an unknown name.
                if (name == null) {
                    throw new NullPointerException();
                }
                Code valueOpt = $NAME_TO_VALUE_MAP.get(name);
                if (valueOpt != null) {
                    return valueOpt;
                }
                // A name with no constant, for example one added by a newer server, still yields a
                // Code instead of an error. Such an instance is never identical to any constant,
                // and getEnumValue reports _UNKNOWN for it.
                return new Code(name);
            }

            /**
             * Check whether this Code instance has
             * {@link Code.Values#_UNKNOWN}.
             *
             * @return true if this Code instance has
             *         {@link Code.Values#_UNKNOWN}
             * @see Code.Values#_UNKNOWN
             */
            public boolean isUnknown() {
                // This is true both for names outside Values and for the literal name "_UNKNOWN".
                return this.getEnumValue() == Values._UNKNOWN;
            }

            /**
             * Get the {@link Code.Values} associated with this
             * ApiEnumeration instance.
             *
             * @return {@link Code.Values} associated with this
             *         ApiEnumeration instance. If this ApiEnumeration instance
             *         has name that has no corresponding
             *         {@link Code.Values}, then
             *         {@link Code.Values#_UNKNOWN} will be returned.
             * @see Code.Values
             * @see Code.Values#_UNKNOWN
             */
            public Values getEnumValue() {
                // The mapping is recomputed on every call from the name. It is not cached.
                Values value = null;
                try {
                    // Values.valueOf throws IllegalArgumentException for names it does not know,
                    // and that case is mapped to _UNKNOWN below. The name cannot be null here,
                    // because valueOf rejects null names.
                    value = Values.valueOf(this.name());
                } catch (IllegalArgumentException e) {
                    value = Values._UNKNOWN;
                }
                return value;
            }

            private Object readResolve() {
                // Deserialization is routed back through valueOf, so a known name resolves to the
                // shared constant and == comparisons keep working. An unknown name yields a fresh
                // instance.
                return valueOf(this.name());
            }
        }

        /**
         * Creates an instance with empty structure value
         *
         * @see #Info(StructValue)
         */
        public Info() {
            // The backing structure starts with only the Info type name and no fields. The four
            // properties start as null.
            this(createEmptyStructValue());
        }

        /**
         * Create an instance with structure value.
         *
         * @param __dynamicStructureFields structure value to be used for
         *     creation; must not be null
         * @see StructValue
         */
        protected Info(
                StructValue __dynamicStructureFields) {
            // Null is rejected because every dynamic-field accessor and _getDataValue dereference
            // this value.
            Validate.notNull(__dynamicStructureFields);
            this.__dynamicStructureFields = __dynamicStructureFields;
        }

        /**
         * Property getter.
         */
        public Calendar getTimeReceived() {
            return timeReceived;
        }

        /**
         * Property setter.
         */
        public void setTimeReceived(Calendar timeReceived) {
            this.timeReceived = timeReceived;
        }

        /**
         * Property getter.
         */
        public Code getStatusCode() {
            return statusCode;
        }

        /**
         * Property setter.
         */
        public void setStatusCode(Code statusCode) {
            this.statusCode = statusCode;
        }

        /**
         * Property getter.
         */
        public List<LocalizableMessage> getMessages() {
            // This returns the stored list itself, so changes through it change this Info.
            return messages;
        }

        /**
         * Property setter.
         */
        public void setMessages(List<LocalizableMessage> messages) {
            this.messages = messages;
        }

        /**
         * Property getter.
         */
        public String getRescBundleServiceId() {
            return rescBundleServiceId;
        }

        /**
         * Property setter.
         */
        public void setRescBundleServiceId(String rescBundleServiceId) {
            this.rescBundleServiceId = rescBundleServiceId;
        }

        /**
         * Returns EVDATIX2 type for this instance.
         * It should be used only as utility method while creating a {@link StructValue}
         *
         * @return {@link StructType} instance corresponding to EVDATIX2 type of this
         *     instance.
         */
        public StructType _getType() {
            return HealthDefinitions.info;
        }

        /**
         * Returns EVDATIX2 {@link StructValue} for this instance.
         * It's intended for internal use and may not be used in applications implementing services
         *
         * @return {@link StructValue} instance corresponding to EVDATIX2 type of this
         *     instance
         */
        public StructValue _getDataValue() {
            // The copy keeps the static fields written below out of the dynamic-field store.
            // Repeated calls therefore start from the same base and do not alter this instance.
            StructValue dataValue = __dynamicStructureFields.copy();
            _updateDataValue(dataValue);
            return dataValue;
        }

        /**
         * Updates EVDATIX2 {@link StructValue} for this instance.
         * 
         * @param structValue structure value of the class instance to be updated.
         */
        protected void _updateDataValue(StructValue structValue) {
            // The snake_case names must match the fields of HealthDefinitions.info, which
            // _getType().getField also resolves. A name missing there has no field definition to
            // convert with.
            structValue.setField(
                    "time_received",
                    BindingsUtil.toDataValue(timeReceived,
                         _getType().getField(
                                 "time_received")));
            structValue.setField(
                    "status_code",
                    BindingsUtil.toDataValue(statusCode,
                         _getType().getField(
                                 "status_code")));
            structValue.setField(
                    "messages",
                    BindingsUtil.toDataValue(messages,
                         _getType().getField(
                                 "messages")));
            // This runs last among the writes. Since all four static fields are written after the
            // copy, any same-named entry in the dynamic store is overwritten.
            structValue.setField(
                    "resc_bundle_service_id",
                    BindingsUtil.toDataValue(rescBundleServiceId,
                         _getType().getField(
                                 "resc_bundle_service_id")));
        }

        /**
         * Validates a structure according to the underlying EVDATIX2 class.
         * It's intended for internal use and may not be used in applications implementing services
         *
         * @see StructType#validate Structure.validate
         */
        public void _validate() {
            // Validation runs on the merged value, so values set through the setters are checked
            // together with dynamic fields.
            _getType().validate(_getDataValue());
        }

        /**
         * <p>This method compares only {@link Info} specific fields
         */
        @Override
        public boolean equals(Object obj) {
            return BindingsUtil.areEqual(this, obj);
        }

        /**
         * Compute the hash code of the class instance based on its properties
         */
        @Override
        public int hashCode() {
            return BindingsUtil.computeHashCode(this);
        }

        @Override
        public String toString() {
            // The dynamic store is passed in addition to this, so extra fields appear in the text
            // even though equals compares only Info fields.
            return BindingsUtil.convertToString(this, __dynamicStructureFields);
        }

        /**
         * Checks whether the underlying structure value has the type name of
         * the given structure class.
         */
        public boolean _hasTypeNameOf(Class<? extends Structure> clazz) {
            return BindingsUtil.hasTypeNameOf(__dynamicStructureFields, clazz);
        }

        /**
         * {@inheritDoc}
         */
        public <T extends Structure> T _convertTo(Class<T> clazz) {
            return BindingsUtil.convertTo(this, clazz);
        }

        public void _setDynamicField(String fieldName, DataValue fieldValue) {
            // Static names are refused because _updateDataValue would overwrite them anyway. This
            // also keeps a dynamic field from shadowing a property.
            if (this._getType().getFieldNames().contains(fieldName)) {
                throw new BindingsException("The structure contains static field with name " + fieldName);
            }
            this.__dynamicStructureFields.setField(fieldName, fieldValue);
        }

        public DataValue _getDynamicField(String fieldName) {
            // An absent name throws instead of returning null. Check _getDynamicFieldNames first
            // when presence is uncertain.
            if (!this.__dynamicStructureFields.getFieldNames().contains(fieldName)) {
                throw new BindingsException("The structure doesn't contain dynamic field with name " + fieldName);
            }
            return this.__dynamicStructureFields.getField(fieldName);
        }

        public Set<String> _getDynamicFieldNames() {
            // The returned set comes from the backing structure, whose field set grows as
            // _setDynamicField adds fields.
            return this.__dynamicStructureFields.getFieldNames();
        }

        /**
         * Returns EVDATIX2 representation of this class. 
         * It should be used only as utility method while creating a {@link StructValue}
         *
         * @see StructValue
         */
        public static StructType _getClassType() {
            return HealthDefinitions.info;
        }

        /**
         * Retrieve EVDATIX2 full typeName of {@link Info} structure.
         *
         * @return String corresponding to EVDATIX2 typeName of this instance
         */
        public String _getCanonicalName() {
            // This is read from the backing structure. For an instance made by _newInstance, it is
            // whatever name that value carries, which can differ from _getCanonicalTypeName.
            return __dynamicStructureFields.getName();
        }

        /**
         * Retrieve EVDATIX2 full typeName of {@link Info} structure
         *
         * @return String corresponding to EVDATIX2 type
         * @see StructValue
         */
        public static String _getCanonicalTypeName() {
            return _getClassType().getName();
        }

        /**
         * Create an instance of {@link Info} from {@link StructValue}
         *
         * <p>For internal utility methods
         *
         * @param structValue {@link StructValue} as returned by the runtime
         * @return {@link Info} representation of {@link StructValue}
         * @see StructValue
         */
        public static Info _newInstance(StructValue structValue) {
            // The given value only becomes the backing structure. The four properties are not read
            // from it here and stay null until set.
            return new Info(structValue);
        }

        private static StructValue createEmptyStructValue() {
            // Only the type name is set, and no fields are present.
            return new StructValue(HealthDefinitions.info.getName());
        }

        /**
         * Helper class for constructing {@link Info} instance
         */
        public static final class Builder {

            private Calendar timeReceived;
            private Code statusCode;
            private List<LocalizableMessage> messages;
            private String rescBundleServiceId;

            /**
             * Constructor for initializing {@link Builder} with mandatory
             * properties of {@link Info} class
             *
             * @param timeReceived Property of the {@link Info}
             * @param statusCode Property of the {@link Info}
             * @param messages Property of the {@link Info}
             * @param rescBundleServiceId Property of the {@link Info}
             */
            public Builder(
                    Calendar timeReceived, 
                    Code statusCode, 
                    List<LocalizableMessage> messages, 
                    String rescBundleServiceId) {
                // All four values are taken positionally and without null checks, so nulls reach
                // the built Info unchanged.
                this.timeReceived = timeReceived;
                this.statusCode = statusCode;
                this.messages = messages;
                this.rescBundleServiceId = rescBundleServiceId;
            }

            /**
             * Build an instance of {@link Info} with properties specified
             * in the {@link Builder}
             *
             * @return  {@link Info} instance with the assigned properties
             * set to the values in {@link Builder}
             */
            public Info build() {
                // Each call creates a new Info. The messages list is shared by reference between
                // the builder and every Info it builds.
                Info result = new Info();
                result.setTimeReceived(this.timeReceived);
                result.setStatusCode(this.statusCode);
                result.setMessages(this.messages);
                result.setRescBundleServiceId(this.rescBundleServiceId);
                return result;
            }

        }

    }


}
