/*
 * Data holders for the resource model query call. A QuerySpec names the properties and resource
 * models to read, together with an optional Filter of PropertyPredicate entries joined by one
 * LogicalOperator, a list of SortCriterion entries, and limit and offset for paging. A ResultSet
 * carries back the property names, a list of ResourceItem entries holding DataValue lists, and a
 * total count. Every structure returns the same StructType from ResourceModelDefinitions through
 * both _getType and the static _getClassType. The nested operator and direction types are open
 * enumerations: a name outside the known set still yields an object, marked unknown, instead of
 * failing.
 */
package com.vmware.cis.data.provider.vapi;

import com.vmware.vapi.bindings.ApiEnumeration;
import com.vmware.vapi.bindings.type.StructType;
import com.vmware.vapi.data.DataValue;
import com.vmware.vapi.internal.bindings.StaticStructureBase;

import java.util.List;
import java.util.Map;

/**
 * Structures of the <code>com.vmware.cis.data.provider.resource_model</code> interface, as
 * {@link ResourceModelDefinitions} describes them.
 */
public interface ResourceModelTypes {

    /**
     * Every field is a boxed type or a reference, so any of them may stay null. The setters store
     * the reference they are given without copying it, so later changes to a passed list show
     * through the getter.
     */
    public static final class QuerySpec extends StaticStructureBase {
        private static final long serialVersionUID = 1L;

        private List<String> properties;
        private List<String> resourceModels;
        private Filter filter;
        private List<SortCriterion> sortCriteria;
        /**
         * Long rather than long, so an unset limit or offset (null) can be told apart from zero.
         */
        private Long limit;
        private Long offset;
        private Boolean returnTotalCount;

        public List<String> getProperties() {
            return properties;
        }

        public void setProperties(List<String> properties) {
            this.properties = properties;
        }

        public List<String> getResourceModels() {
            return resourceModels;
        }

        public void setResourceModels(List<String> resourceModels) {
            this.resourceModels = resourceModels;
        }

        public Filter getFilter() {
            return filter;
        }

        public void setFilter(Filter filter) {
            this.filter = filter;
        }

        public List<SortCriterion> getSortCriteria() {
            return sortCriteria;
        }

        public void setSortCriteria(List<SortCriterion> sortCriteria) {
            this.sortCriteria = sortCriteria;
        }

        public Long getLimit() {
            return limit;
        }

        public void setLimit(Long limit) {
            this.limit = limit;
        }

        public Long getOffset() {
            return offset;
        }

        public void setOffset(Long offset) {
            this.offset = offset;
        }

        public Boolean getReturnTotalCount() {
            return returnTotalCount;
        }

        public void setReturnTotalCount(Boolean returnTotalCount) {
            this.returnTotalCount = returnTotalCount;
        }

        @Override
        public StructType _getType() {
            // _getType and the static _getClassType return the same definition, so an instance and
            // its class describe the same structure.
            return ResourceModelDefinitions.querySpec;
        }

        public static StructType _getClassType() {
            return ResourceModelDefinitions.querySpec;
        }
    }

    /**
     * Holds a list of predicates and the single operator that joins them. This class only stores
     * them; nothing here evaluates the filter.
     */
    public static final class Filter extends StaticStructureBase {
        private static final long serialVersionUID = 1L;

        private List<PropertyPredicate> criteria;
        private LogicalOperator operator;

        /**
         * AND and OR are shared constants. Any other name is wrapped in a new instance instead of
         * raising an error, so values this code does not know still convert.
         */
        public static final class LogicalOperator extends ApiEnumeration<LogicalOperator> {
            private static final long serialVersionUID = 1L;
            public static final LogicalOperator AND = new LogicalOperator("AND");
            public static final LogicalOperator OR = new LogicalOperator("OR");
            /**
             * Static fields initialize in textual order, so this array must come after the
             * constants; placed above them, it would hold nulls. The name map that valueOf and
             * isUnknown consult is built from this array.
             */
            private static final LogicalOperator[] $VALUES = { AND, OR };
            private static final Map<String, LogicalOperator> $NAME_TO_VALUE_MAP = buildNameMap($VALUES);

            /** The known values, as a Java enum. */
            public enum Values { AND, OR, _UNKNOWN }

            /**
             * Private, so instances come only from the constants and from valueOf for unknown
             * names.
             */
            private LogicalOperator(String name) {
                super(name);
            }

            public static LogicalOperator[] values() {
                // Returns a clone, so callers cannot overwrite or reorder the shared array.
                return $VALUES.clone();
            }

            /** @return the known value of that name, or an unknown value carrying it */
            public static LogicalOperator valueOf(String name) {
                // Example: valueOf("AND") returns the AND constant itself, while valueOf("XOR")
                // returns a new object named XOR whose isUnknown() is true. Each call with an
                // unknown name builds a separate instance.
                LogicalOperator known = $NAME_TO_VALUE_MAP.get(name);
                return known != null ? known : new LogicalOperator(name);
            }

            @Override
            public boolean isUnknown() {
                // Decided by the name, not by identity, so an instance is known exactly when its
                // name is a key of the name map.
                return !$NAME_TO_VALUE_MAP.containsKey(name());
            }

            @Override
            public Values getEnumValue() {
                // Known names map onto the Java enum constant of the same name, and unknown ones
                // go to _UNKNOWN. Values.valueOf would throw for a name it lacks, so every key in
                // the name map must also be a Values constant.
                return isUnknown() ? Values._UNKNOWN : Values.valueOf(name());
            }
        }

        public List<PropertyPredicate> getCriteria() {
            return criteria;
        }

        public void setCriteria(List<PropertyPredicate> criteria) {
            this.criteria = criteria;
        }

        public LogicalOperator getOperator() {
            return operator;
        }

        public void setOperator(LogicalOperator operator) {
            this.operator = operator;
        }

        @Override
        public StructType _getType() {
            return ResourceModelDefinitions.filter;
        }

        public static StructType _getClassType() {
            return ResourceModelDefinitions.filter;
        }
    }

    /**
     * One condition on a property: operator compares it with either comparableValue or
     * comparableList, and arrayOperator and ignoreCase are further options. This class does not
     * check that the fields fit one another, so any combination can be set.
     */
    public static final class PropertyPredicate extends StaticStructureBase {
        private static final long serialVersionUID = 1L;

        private String property;
        private ComparisonOperator operator;
        /**
         * Values are stored as untyped vAPI DataValue, so the same structure carries comparisons
         * for properties of any type.
         */
        private DataValue comparableValue;
        private List<DataValue> comparableList;
        private ArrayOperator arrayOperator;
        private Boolean ignoreCase;

        /**
         * Same open-enumeration scheme as LogicalOperator, with eleven known names.
         */
        public static final class ComparisonOperator extends ApiEnumeration<ComparisonOperator> {
            private static final long serialVersionUID = 1L;
            public static final ComparisonOperator EQUAL = new ComparisonOperator("EQUAL");
            public static final ComparisonOperator NOT_EQUAL = new ComparisonOperator("NOT_EQUAL");
            public static final ComparisonOperator GREATER = new ComparisonOperator("GREATER");
            public static final ComparisonOperator GREATER_OR_EQUAL = new ComparisonOperator("GREATER_OR_EQUAL");
            public static final ComparisonOperator LESS = new ComparisonOperator("LESS");
            public static final ComparisonOperator LESS_OR_EQUAL = new ComparisonOperator("LESS_OR_EQUAL");
            public static final ComparisonOperator LIKE = new ComparisonOperator("LIKE");
            public static final ComparisonOperator NOT_LIKE = new ComparisonOperator("NOT_LIKE");
            public static final ComparisonOperator UNSET = new ComparisonOperator("UNSET");
            public static final ComparisonOperator IN = new ComparisonOperator("IN");
            public static final ComparisonOperator NOT_IN = new ComparisonOperator("NOT_IN");
            /**
             * This array and the Values enum must list the same names, or getEnumValue would throw
             * for a known name that Values lacks.
             */
            private static final ComparisonOperator[] $VALUES = { EQUAL, NOT_EQUAL, GREATER, GREATER_OR_EQUAL, LESS, LESS_OR_EQUAL, LIKE, NOT_LIKE, UNSET, IN, NOT_IN };
            private static final Map<String, ComparisonOperator> $NAME_TO_VALUE_MAP = buildNameMap($VALUES);

            /** The known values, as a Java enum. */
            public enum Values { EQUAL, NOT_EQUAL, GREATER, GREATER_OR_EQUAL, LESS, LESS_OR_EQUAL, LIKE, NOT_LIKE, UNSET, IN, NOT_IN, _UNKNOWN }

            private ComparisonOperator(String name) {
                super(name);
            }

            public static ComparisonOperator[] values() {
                return $VALUES.clone();
            }

            /** @return the known value of that name, or an unknown value carrying it */
            public static ComparisonOperator valueOf(String name) {
                ComparisonOperator known = $NAME_TO_VALUE_MAP.get(name);
                // Known names return the shared constant, but an unknown name yields a fresh
                // object on each call, so two unknown results may be different objects with the
                // same name.
                return known != null ? known : new ComparisonOperator(name);
            }

            @Override
            public boolean isUnknown() {
                return !$NAME_TO_VALUE_MAP.containsKey(name());
            }

            @Override
            public Values getEnumValue() {
                return isUnknown() ? Values._UNKNOWN : Values.valueOf(name());
            }
        }

        /**
         * Same open-enumeration scheme, with ANY and ALL as the known names.
         */
        public static final class ArrayOperator extends ApiEnumeration<ArrayOperator> {
            private static final long serialVersionUID = 1L;
            public static final ArrayOperator ANY = new ArrayOperator("ANY");
            public static final ArrayOperator ALL = new ArrayOperator("ALL");
            private static final ArrayOperator[] $VALUES = { ANY, ALL };
            private static final Map<String, ArrayOperator> $NAME_TO_VALUE_MAP = buildNameMap($VALUES);

            /** The known values, as a Java enum. */
            public enum Values { ANY, ALL, _UNKNOWN }

            private ArrayOperator(String name) {
                super(name);
            }

            public static ArrayOperator[] values() {
                return $VALUES.clone();
            }

            /** @return the known value of that name, or an unknown value carrying it */
            public static ArrayOperator valueOf(String name) {
                ArrayOperator known = $NAME_TO_VALUE_MAP.get(name);
                return known != null ? known : new ArrayOperator(name);
            }

            @Override
            public boolean isUnknown() {
                return !$NAME_TO_VALUE_MAP.containsKey(name());
            }

            @Override
            public Values getEnumValue() {
                return isUnknown() ? Values._UNKNOWN : Values.valueOf(name());
            }
        }

        public String getProperty() {
            return property;
        }

        public void setProperty(String property) {
            this.property = property;
        }

        public ComparisonOperator getOperator() {
            return operator;
        }

        public void setOperator(ComparisonOperator operator) {
            this.operator = operator;
        }

        public DataValue getComparableValue() {
            return comparableValue;
        }

        public void setComparableValue(DataValue comparableValue) {
            this.comparableValue = comparableValue;
        }

        public List<DataValue> getComparableList() {
            return comparableList;
        }

        public void setComparableList(List<DataValue> comparableList) {
            this.comparableList = comparableList;
        }

        public ArrayOperator getArrayOperator() {
            return arrayOperator;
        }

        public void setArrayOperator(ArrayOperator arrayOperator) {
            this.arrayOperator = arrayOperator;
        }

        public Boolean getIgnoreCase() {
            return ignoreCase;
        }

        public void setIgnoreCase(Boolean ignoreCase) {
            this.ignoreCase = ignoreCase;
        }

        @Override
        public StructType _getType() {
            return ResourceModelDefinitions.propertyPredicate;
        }

        public static StructType _getClassType() {
            return ResourceModelDefinitions.propertyPredicate;
        }
    }

    /**
     * One sort key, giving the property, the direction and whether case is ignored. A QuerySpec
     * holds these in a list.
     */
    public static final class SortCriterion extends StaticStructureBase {
        private static final long serialVersionUID = 1L;

        private String property;
        private SortDirection sortDirection;
        private Boolean ignoreCase;

        /**
         * Same open-enumeration scheme, with ASCENDING and DESCENDING as the known names.
         */
        public static final class SortDirection extends ApiEnumeration<SortDirection> {
            private static final long serialVersionUID = 1L;
            public static final SortDirection ASCENDING = new SortDirection("ASCENDING");
            public static final SortDirection DESCENDING = new SortDirection("DESCENDING");
            private static final SortDirection[] $VALUES = { ASCENDING, DESCENDING };
            private static final Map<String, SortDirection> $NAME_TO_VALUE_MAP = buildNameMap($VALUES);

            /** The known values, as a Java enum. */
            public enum Values { ASCENDING, DESCENDING, _UNKNOWN }

            private SortDirection(String name) {
                super(name);
            }

            public static SortDirection[] values() {
                return $VALUES.clone();
            }

            /** @return the known value of that name, or an unknown value carrying it */
            public static SortDirection valueOf(String name) {
                SortDirection known = $NAME_TO_VALUE_MAP.get(name);
                return known != null ? known : new SortDirection(name);
            }

            @Override
            public boolean isUnknown() {
                return !$NAME_TO_VALUE_MAP.containsKey(name());
            }

            @Override
            public Values getEnumValue() {
                return isUnknown() ? Values._UNKNOWN : Values.valueOf(name());
            }
        }

        public String getProperty() {
            return property;
        }

        public void setProperty(String property) {
            this.property = property;
        }

        public SortDirection getSortDirection() {
            return sortDirection;
        }

        public void setSortDirection(SortDirection sortDirection) {
            this.sortDirection = sortDirection;
        }

        public Boolean getIgnoreCase() {
            return ignoreCase;
        }

        public void setIgnoreCase(Boolean ignoreCase) {
            this.ignoreCase = ignoreCase;
        }

        @Override
        public StructType _getType() {
            return ResourceModelDefinitions.sortCriterion;
        }

        public static StructType _getClassType() {
            return ResourceModelDefinitions.sortCriterion;
        }
    }

    /**
     * Result of a query: properties gives the property names, and items holds one ResourceItem per
     * result, each a list of DataValue.
     */
    public static final class ResultSet extends StaticStructureBase {
        private static final long serialVersionUID = 1L;

        private List<String> properties;
        private List<ResourceItem> items;
        /**
         * Long, so the count can stay null.
         */
        private Long totalCount;

        public List<String> getProperties() {
            return properties;
        }

        public void setProperties(List<String> properties) {
            this.properties = properties;
        }

        public List<ResourceItem> getItems() {
            return items;
        }

        public void setItems(List<ResourceItem> items) {
            this.items = items;
        }

        public Long getTotalCount() {
            return totalCount;
        }

        public void setTotalCount(Long totalCount) {
            this.totalCount = totalCount;
        }

        @Override
        public StructType _getType() {
            return ResourceModelDefinitions.resultSet;
        }

        public static StructType _getClassType() {
            return ResourceModelDefinitions.resultSet;
        }
    }

    /**
     * Holds only a list of values and no property names of its own; the names are in the enclosing
     * ResultSet's properties list.
     */
    public static final class ResourceItem extends StaticStructureBase {
        private static final long serialVersionUID = 1L;

        private List<DataValue> propertyValues;

        public List<DataValue> getPropertyValues() {
            return propertyValues;
        }

        public void setPropertyValues(List<DataValue> propertyValues) {
            this.propertyValues = propertyValues;
        }

        @Override
        public StructType _getType() {
            return ResourceModelDefinitions.resourceItem;
        }

        public static StructType _getClassType() {
            return ResourceModelDefinitions.resourceItem;
        }
    }
}
