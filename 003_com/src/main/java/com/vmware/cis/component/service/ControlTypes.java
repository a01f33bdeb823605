/*
 * Defines the data returned by the control get operation: Info, which holds one status value, and
 * Status, an open enumeration of service states. Info keeps its status in a Java field and any
 * extra fields in a wrapped StructValue. _getDataValue merges the two into one structure value
 * described by ControlDefinitions.info, and _validate checks that value against the type. The six
 * known status names map to shared constants, while any other name yields a new Status that
 * reports itself as unknown, so states not listed here can still be carried.
 */
package com.vmware.cis.component.service;

import com.vmware.vapi.internal.bindings.BindingsUtil;

import org.apache.commons.lang.Validate;

/**
 * Types of 'com.vmware.cis.component.service.control'.
 */
public interface ControlTypes {

    /**
     * 
     * <p>
     * Provides status information of a service.
     *
     */
    final public static class Info
            implements java.io.Serializable, com.vmware.vapi.bindings.StaticStructure {

        private final static long serialVersionUID = 1L;

        /**
         * Static field kept outside the wrapped structure value; it reaches a data value only
         * through _updateDataValue.
         */
        private Status status;

        /**
         * Store for dynamic fields; it is never null, because the constructor rejects null.
         * _setDynamicField refuses static names, so this store cannot receive a "status" entry
         * through that method.
         */
        protected final com.vmware.vapi.data.StructValue __dynamicStructureFields;

        /**
         * The status of the service.
         * <p>
         * @see Info.Status
         *
         */
        final public static class Status
                extends com.vmware.vapi.bindings.ApiEnumeration<Status> {

            /**
             * Known and supported values of the enumeration.
             */
            public static enum Values {
                /**
                 * _UNKNOWN is the fallback reported for any name without a matching constant; no
                 * Status constant is defined for it.
                 */
                RUNNING, START_PENDING, STOPPED, STOP_PENDING, NOT_RUNNING, UNSUPPORTED, _UNKNOWN
            };

            public final static Status RUNNING = new Status("RUNNING");
            public final static Status START_PENDING = new Status("START_PENDING");
            public final static Status STOPPED = new Status("STOPPED");
            public final static Status STOP_PENDING = new Status("STOP_PENDING");
            public final static Status NOT_RUNNING = new Status("NOT_RUNNING");
            public final static Status UNSUPPORTED = new Status("UNSUPPORTED");

            private static final long serialVersionUID = 1L;

            /**
             * This must be declared after the six constants and before the name map. Static fields
             * are initialised in textual order, so moving it would leave nulls in the array or
             * hand a null array to buildNameMap.
             */
            private static final Status[] $VALUES = {RUNNING, START_PENDING, STOPPED,
                                                     STOP_PENDING, NOT_RUNNING, UNSUPPORTED};

            /**
             * Lookup that valueOf uses to return the shared constant for a known name.
             */
            private static final java.util.Map<String, Status> $NAME_TO_VALUE_MAP = buildNameMap($VALUES);

            /**
             * A Status built this way carries the name "_UNKNOWN", which getEnumValue maps to
             * Values._UNKNOWN.
             */
            private Status() {
                super(Values._UNKNOWN.name());
            }

            private Status(String name) {
                super(name);
            }

            public static Status[] values() {
                // A clone is returned, so callers cannot change the array that backs the name map.
                return $VALUES.clone();
            }

            /**
             * A known name returns the shared constant, so == holds for it. Any other name, for
             * example "PAUSED", produces a fresh Status whose getEnumValue is _UNKNOWN, and two
             * such calls return distinct objects.
             */
            public static Status valueOf(String name) {
                if (name == null) {
                    throw new NullPointerException();
                }
                Status predefined = $NAME_TO_VALUE_MAP.get(name);
                if (predefined != null) {
                    return predefined;
                }
                return new Status(name);
            }

            @Override
            public boolean isUnknown() {
                // This is also true for a Status literally named "_UNKNOWN", because that name
                // converts to Values._UNKNOWN.
                return getEnumValue() == Values._UNKNOWN;
            }

            public Values getEnumValue() {
                try {
                    // Values.valueOf matches names exactly and throws IllegalArgumentException
                    // when none matches, which is mapped to _UNKNOWN; "running" in lower case
                    // therefore gives _UNKNOWN.
                    return Values.valueOf(this.name());
                } catch (IllegalArgumentException e) {
                    return Values._UNKNOWN;
                }
            }

            private Object readResolve() {
                // Deserialisation creates a new object; passing it through valueOf swaps in the
                // shared constant for a known name, so identity comparisons still hold afterwards.
                return valueOf(this.name());
            }
        };

        /**
         * Creates an empty instance.
         */
        public Info() {
            // Starts from an empty structure value named after ControlDefinitions.info, with
            // status left null.
            this(createEmptyStructValue());
        }

        /**
         * Wraps the given structure value.
         *
         * @param __dynamicStructureFields Structure value
         */
        protected Info(
                final com.vmware.vapi.data.StructValue __dynamicStructureFields) {
            // Validate.notNull throws IllegalArgumentException on null, so
            // __dynamicStructureFields is never null afterwards.
            Validate.notNull(__dynamicStructureFields);
            this.__dynamicStructureFields = __dynamicStructureFields;
        }

        /**
         * {@link Builder} class for {@link com.vmware.cis.component.service.ControlTypes.Info}
         * <p>
         */
        final public static class Builder {
            /**
            * See {@link Info#status}.
            */
            private Status status;

            /**
             * Builder constructor.
             *
             * @param status See {@link Info#status}.
            */
            public Builder(Status status) {
                // Stored without a check, so a null status is accepted here.
                this.status = status;
            }

            /**
             * Creates an instance of {@link com.vmware.cis.component.service.ControlTypes.Info}.
             *
             * @return new {@link com.vmware.cis.component.service.ControlTypes.Info}
             */
            public Info build() {
                // Each call creates a new Info, so one builder can produce several independent
                // instances.
                final Info result = new Info();
                result.setStatus(status);
                return result;
            }
        }

        /**
         * Returns the value of {@link #status}.
         *
         * @see #setStatus
         * @return {@link Status}
         */
        public Status getStatus() {
            return status;
        }

        /**
         * Sets the value of {@link #status}.
         * <p>
         *
         * Mandatory field
         *
         * @see #getStatus
         */
        public void setStatus(Status status) {
            // No check is made, so a null status is accepted.
            this.status = status;
        }

        @Override
        public com.vmware.vapi.bindings.type.StructType _getType() {
            return ControlDefinitions.info;
        }

        @Override
        public com.vmware.vapi.data.StructValue _getDataValue() {
            // status is written into the value returned by copy(), not into
            // __dynamicStructureFields itself.
            final com.vmware.vapi.data.StructValue _resultStructValue =
                    __dynamicStructureFields.copy();
            _updateDataValue(_resultStructValue);
            return _resultStructValue;
        }

        protected void _updateDataValue(
                final com.vmware.vapi.data.StructValue _resultStructValue) {
            // The status is converted according to the "status" field definition of the struct
            // type.
            _resultStructValue.setField("status", BindingsUtil.toDataValue(status,
                    _getType().getField("status")));
        }

        @Override
        public void _validate() {
            // Checks the merged value, so the status and any dynamic fields are both tested
            // against ControlDefinitions.info.
            _getType().validate(_getDataValue());
        }

        @Override
        public boolean equals(final Object o) {
            return BindingsUtil.areEqual(this, o);
        }

        @Override
        public int hashCode() {
            return BindingsUtil.computeHashCode(this);
        }

        @Override
        public String toString() {
            return BindingsUtil.convertToString(this, __dynamicStructureFields);
        }

        @Override
        public boolean _hasTypeNameOf(final Class<? extends com.vmware.vapi.bindings.Structure> clazz) {
            return BindingsUtil.hasTypeNameOf(__dynamicStructureFields, clazz);
        }

        @SuppressWarnings({"unchecked", "rawtype"})
        @Override
        public <T extends com.vmware.vapi.bindings.Structure> T _convertTo(final Class<T> clazz) {
            return BindingsUtil.convertTo(this, clazz);
        }

        @Override
        public void _setDynamicField(final String fieldName, final com.vmware.vapi.data.DataValue fieldValue) {
            // Rejects static field names such as "status", so a dynamic field cannot stand in for
            // the value set through setStatus.
            if (_getType().getFieldNames().contains(fieldName)) {
                throw new com.vmware.vapi.client.exception.BindingsException(
                        "The structure contains static field with name " + fieldName);
            }
            this.__dynamicStructureFields.setField(fieldName, fieldValue);
        }

        @Override
        public com.vmware.vapi.data.DataValue _getDynamicField(final String fieldName) {
            // An absent name throws BindingsException instead of returning null.
            if (!this.__dynamicStructureFields.getFieldNames().contains(fieldName)) {
                throw new com.vmware.vapi.client.exception.BindingsException(
                        "The structure doesn't contain dynamic field with name " + fieldName);
            }
            return this.__dynamicStructureFields.getField(fieldName);
        }

        @Override
        public java.util.Set<String> _getDynamicFieldNames() {
            return this.__dynamicStructureFields.getFieldNames();
        }

        /**
         * @return {@link com.vmware.vapi.bindings.type.StructType} representing this
         *         structure type.
         */
        public static com.vmware.vapi.bindings.type.StructType _getClassType() {
            return ControlDefinitions.info;
        }

        /**
         * @return Canonical name stored in the wrapped structure value.
         */
        public String _getCanonicalName() {
            return this.__dynamicStructureFields.getName();
        }

        /**
         * @return Canonical name of this structure type.
         */
        public static String _getCanonicalTypeName() {
            return _getClassType().getName();
        }

        /**
         * Creates a new instance of this class wrapping the provided
         * {@link com.vmware.vapi.data.StructValue}.
         *
         * @return {@link Info} with the {@link
         *         com.vmware.vapi.data.StructValue} provided.
         */
        public static Info _newInstance(final com.vmware.vapi.data.StructValue structValue) {
            // The given value becomes the dynamic-field store; this constructor sets no status.
            return new Info(structValue);
        }

        // Creates an empty structure value named after this type
        private static com.vmware.vapi.data.StructValue createEmptyStructValue() {
            // Uses the same name that _getClassType reports, so _getCanonicalName of a new empty
            // Info equals _getCanonicalTypeName.
            com.vmware.vapi.data.StructValue _result = new com.vmware.vapi.data.StructValue(
                    ControlDefinitions.info.getName());
            return _result;
        }
    };
}
