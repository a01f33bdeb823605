// Stand-in for the vAPI type converter com.vmware.vapi.internal.bindings.TypeConverterImpl (outside code).
package com.vmware.vapi.internal.bindings;

import com.vmware.vapi.bindings.ApiEnumeration;
import com.vmware.vapi.bindings.StaticStructure;
import com.vmware.vapi.bindings.Structure;
import com.vmware.vapi.bindings.type.BinaryType;
import com.vmware.vapi.bindings.type.BooleanType;
import com.vmware.vapi.bindings.type.DateTimeType;
import com.vmware.vapi.bindings.type.DoubleType;
import com.vmware.vapi.bindings.type.EnumType;
import com.vmware.vapi.bindings.type.IdType;
import com.vmware.vapi.bindings.type.IntegerType;
import com.vmware.vapi.bindings.type.ListType;
import com.vmware.vapi.bindings.type.MapType;
import com.vmware.vapi.bindings.type.OpaqueType;
import com.vmware.vapi.bindings.type.OptionalType;
import com.vmware.vapi.bindings.type.SecretType;
import com.vmware.vapi.bindings.type.StringType;
import com.vmware.vapi.bindings.type.StructType;
import com.vmware.vapi.bindings.type.Type;
import com.vmware.vapi.bindings.type.TypeReference;
import com.vmware.vapi.bindings.type.UriType;
import com.vmware.vapi.bindings.type.VoidType;
import com.vmware.vapi.client.exception.BindingsException;
import com.vmware.vapi.data.BlobValue;
import com.vmware.vapi.data.BooleanValue;
import com.vmware.vapi.data.DataValue;
import com.vmware.vapi.data.DoubleValue;
import com.vmware.vapi.data.IntegerValue;
import com.vmware.vapi.data.ListValue;
import com.vmware.vapi.data.OptionalValue;
import com.vmware.vapi.data.SecretValue;
import com.vmware.vapi.data.StringValue;
import com.vmware.vapi.data.StructValue;
import com.vmware.vapi.data.VoidValue;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URI;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The type converter: maps Java objects to data values and back by the binding type.
 * <ul>
 * <li>String/Id - StringValue - String; Integer - IntegerValue - Long; Double - DoubleValue - Double;
 * Boolean - BooleanValue - Boolean; Binary - BlobValue - byte[]; Secret - SecretValue - char[];
 * DateTime - StringValue (ISO 8601, UTC) - Calendar; Uri - StringValue - URI; Opaque - as is;
 * Void - VoidValue - null.</li>
 * <li>Enum - StringValue of the name - the ApiEnumeration class (through its valueOf).</li>
 * <li>Optional - OptionalValue - the value or null; List - ListValue - List;
 * Map - ListValue of "map-entry" structures (key, value) - Map.</li>
 * <li>Struct - StructValue - the binding class (a StaticStructure filled through its setters, with
 * fields the type does not declare kept as dynamic fields), or the StructValue itself when the
 * binding class is StructValue.</li>
 * </ul>
 * A null Java value of a type that is not optional converts to no value (null), and back.
 */
public class TypeConverterImpl implements TypeConverter {

    static final String MAP_ENTRY = "map-entry";
    private static final DateTimeFormatter DATE_TIME =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT).withZone(ZoneOffset.UTC);

    @Override
    public DataValue convertToVapi(Object value, Type type, ConversionContext context) {
        return convertToVapi(value, type);
    }

    @Override
    public DataValue convertToVapi(Object value, Type type) {
        type = resolve(type);
        if (type instanceof VoidType) {
            return VoidValue.getInstance();
        }
        if (type instanceof OptionalType) {
            return value == null ? new OptionalValue()
                    : new OptionalValue(convertToVapi(value, ((OptionalType) type).getElementType()));
        }
        if (value == null) {
            return null;
        }
        try {
            if (type instanceof StringType || type instanceof IdType) {
                return new StringValue((String) value);
            } else if (type instanceof IntegerType) {
                return new IntegerValue(((Number) value).longValue());
            } else if (type instanceof DoubleType) {
                return new DoubleValue(((Number) value).doubleValue());
            } else if (type instanceof BooleanType) {
                return new BooleanValue((Boolean) value);
            } else if (type instanceof BinaryType) {
                return new BlobValue((byte[]) value);
            } else if (type instanceof SecretType) {
                return new SecretValue((char[]) value);
            } else if (type instanceof DateTimeType) {
                return new StringValue(DATE_TIME.format(((Calendar) value).toInstant()));
            } else if (type instanceof UriType) {
                return new StringValue(value.toString());
            } else if (type instanceof OpaqueType) {
                return (DataValue) value;
            } else if (type instanceof EnumType) {
                return new StringValue(((ApiEnumeration<?>) value).name());
            } else if (type instanceof ListType) {
                ListValue list = new ListValue();
                for (Object element : (Collection<?>) value) {
                    list.add(convertToVapi(element, ((ListType) type).getElementType()));
                }
                return list;
            } else if (type instanceof MapType) {
                ListValue list = new ListValue();
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    StructValue struct = new StructValue(MAP_ENTRY);
                    struct.setField("key", convertToVapi(entry.getKey(), ((MapType) type).getKeyType()));
                    struct.setField("value", convertToVapi(entry.getValue(), ((MapType) type).getValueType()));
                    list.add(struct);
                }
                return list;
            } else if (type instanceof StructType) {
                return value instanceof StructValue ? (StructValue) value : ((Structure) value)._getDataValue();
            }
        } catch (ClassCastException e) {
            throw new BindingsException("Cannot convert " + value.getClass().getName() + " to " + type, e);
        }
        throw new BindingsException("Unsupported binding type " + type);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T convertToJava(DataValue value, Type type) {
        return (T) toJava(value, resolve(type));
    }

    private Object toJava(DataValue value, Type type) {
        if (type instanceof OptionalType) {
            return toJava(value, resolve(((OptionalType) type).getElementType()));
        }
        if (value instanceof OptionalValue) {
            value = ((OptionalValue) value).getValue();
        }
        if (value == null || type instanceof VoidType) {
            return null;
        }
        try {
            if (type instanceof StringType || type instanceof IdType) {
                return ((StringValue) value).getValue();
            } else if (type instanceof IntegerType) {
                return ((IntegerValue) value).getValue();
            } else if (type instanceof DoubleType) {
                return value instanceof IntegerValue ? (double) ((IntegerValue) value).getValue()
                        : ((DoubleValue) value).getValue();
            } else if (type instanceof BooleanType) {
                return ((BooleanValue) value).getValue();
            } else if (type instanceof BinaryType) {
                return ((BlobValue) value).getValue();
            } else if (type instanceof SecretType) {
                return value instanceof StringValue ? ((StringValue) value).getValue().toCharArray()
                        : ((SecretValue) value).getValue();
            } else if (type instanceof DateTimeType) {
                ZonedDateTime time = Instant.from(DATE_TIME.parse(((StringValue) value).getValue()))
                        .atZone(ZoneOffset.UTC);
                return GregorianCalendar.from(time);
            } else if (type instanceof UriType) {
                return URI.create(((StringValue) value).getValue());
            } else if (type instanceof OpaqueType) {
                return value;
            } else if (type instanceof EnumType) {
                return invokeStatic(((EnumType) type).getBindingClass(), "valueOf",
                        ((StringValue) value).getValue());
            } else if (type instanceof ListType) {
                List<Object> list = new ArrayList<>();
                for (DataValue element : (ListValue) value) {
                    list.add(toJava(element, resolve(((ListType) type).getElementType())));
                }
                return list;
            } else if (type instanceof MapType) {
                Map<Object, Object> map = new LinkedHashMap<>();
                for (DataValue element : (ListValue) value) {
                    StructValue entry = (StructValue) element;
                    map.put(toJava(entry.getField("key"), resolve(((MapType) type).getKeyType())),
                            toJava(entry.getField("value"), resolve(((MapType) type).getValueType())));
                }
                return map;
            } else if (type instanceof StructType) {
                return toStructure((StructValue) value, (StructType) type);
            }
        } catch (ClassCastException e) {
            throw new BindingsException("Cannot convert " + value + " to " + type, e);
        }
        throw new BindingsException("Unsupported binding type " + type);
    }

    private Object toStructure(StructValue value, StructType type) {
        Class<?> bindingClass = type.getBindingClass();
        if (bindingClass == null || bindingClass.isAssignableFrom(value.getClass())) {
            return value;
        }
        Object result;
        try {
            result = bindingClass.getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new BindingsException("Cannot create " + bindingClass.getName(), e);
        }
        for (String field : value.getFieldNames()) {
            Type fieldType = type.getField(field);
            if (fieldType == null) {
                if (result instanceof Structure) {
                    ((Structure) result)._setDynamicField(field, value.getField(field));
                }
                continue;
            }
            Object fieldValue = toJava(value.getField(field), resolve(fieldType));
            Method setter = findMethod(bindingClass, setterName(type, field), 1);
            if (fieldValue != null || !setter.getParameterTypes()[0].isPrimitive()) {
                invoke(setter, result, fieldValue);
            }
        }
        return result;
    }

    /**
     * @return the Java setter name of a structure field: from the type's field name details, or
     *         else derived from the wire name ({@code usage_record} gives {@code setUsageRecord})
     */
    static String setterName(StructType type, String field) {
        StructType.FieldNameDetails details = type.getFieldNameDetails(field);
        return details != null ? details.getSetterName() : "set" + camelCase(field);
    }

    static String getterName(StructType type, String field) {
        StructType.FieldNameDetails details = type.getFieldNameDetails(field);
        return details != null ? details.getGetterName() : "get" + camelCase(field);
    }

    private static String camelCase(String field) {
        StringBuilder name = new StringBuilder();
        for (String part : field.split("_")) {
            if (!part.isEmpty()) {
                name.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
            }
        }
        return name.toString();
    }

    static Method findMethod(Class<?> clazz, String name, int parameterCount) {
        for (Method method : clazz.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == parameterCount) {
                return method;
            }
        }
        throw new BindingsException("No method " + name + " in " + clazz.getName());
    }

    static Object invoke(Method method, Object target, Object... args) {
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            throw new BindingsException("Call of " + method + " failed", e.getCause());
        } catch (IllegalAccessException | IllegalArgumentException e) {
            throw new BindingsException("Cannot call " + method, e);
        }
    }

    static Object invokeStatic(Class<?> clazz, String name, Object... args) {
        return invoke(findMethod(clazz, name, args.length), null, args);
    }

    static Type resolve(Type type) {
        while (type instanceof TypeReference) {
            type = ((TypeReference<?>) type).resolve();
        }
        return type;
    }
}
