package com.vmware.cis.license.common.evdatix;

import com.vmware.vim.binding.vmodl.KeyAnyValue;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Builds string description of given evdatix objects for debug & logging.
 */
public class EvdatixObjectDump {
    static private final Log _log = LogFactory.getLog(EvdatixObjectDump.class.getName());

    static protected final String NEW_LINE = "\n";
    static protected final String NULL_STRING = "null";
    static protected final String REC_STRING = "<recursion>";
    static protected final String OFFSET = "    ";
    static protected final int ARRAY_ITEM_LEN_THRESHOLD = 20;
    static protected final int ARRAY_ITEMS_PER_LINE = 4;
    static protected final int ARRAY_LEN_THRESHOLD = 100;


    static protected SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd'T'HH:mmZ");


    final protected boolean dumpShort;


    public EvdatixObjectDump(boolean dumpShort){
        this.dumpShort = dumpShort;
    }


    /**
     * Multi-line debug description of given object.
     *
     * @param obj
     *            object for which a description to build.
     *
     * @return String of given object.
     */
    public String dumpObject(Object obj){
        return dumpObject("", obj);
    }


    /**
     * Multi-line debug description of given object.
     *
     * @param name
     *            name of object for which a description to build.
     * @param obj
     *            object for which a description to build.
     *
     * @return String of given object.
     */
    public String dumpObject(String name, Object obj){
        try{
            // Each top-level call gets a new stack. Any failure is logged and its message is
            // returned instead of being thrown.
            Set<Object> dumpStack = new HashSet<Object>();
            return dumpObjectRec(name, obj, dumpStack);
        } catch (Exception e){
            if (_log.isErrorEnabled()){
                _log.error("Failed to dump obj", e);
            }
            return e.getMessage();
        }
    }


    // protected interface

    /**
     * Builds string of given value array.
     *
     * @param name
     *            name of object for which a description is built.
     * @param value
     *            array (of any type) for which a description is built.
     * @param dumpStack
     *            current objects in dump stack to avoid infinite recursion.
     *
     * @return String of given array.
     */
    protected String dumpValueArray(String name, Object value, Set<Object> dumpStack){
        String valueStr;
        Class<?> valueComponentType = value.getClass().getComponentType();

        // In WRAPPER_TYPES but not WRAPPER_OBJECT_TYPES means a primitive component type. Boxed
        // and String/URI arrays fall through to dumpObjectArray.
        if (isWrapperType(valueComponentType) && !isWrapperObjectType(valueComponentType)){
            if (valueComponentType == int.class){
                int[] ints = (int[]) value;
                // Longer primitive arrays show only type and length, e.g. 150 ints give
                // "int[150]".
                if (ints.length <= ARRAY_LEN_THRESHOLD){
                    valueStr = Arrays.toString(ints);
                } else {
                    valueStr = String.format("int[%d]", ints.length);
                }
            } else if (valueComponentType == long.class){
                long[] longs = (long[]) value;
                if (longs.length <= ARRAY_LEN_THRESHOLD){
                    valueStr = Arrays.toString(longs);
                } else {
                    valueStr = String.format("long[%d]", longs.length);
                }
            } else if (valueComponentType == float.class){
                float[] floats = (float[]) value;
                if (floats.length <= ARRAY_LEN_THRESHOLD){
                    valueStr = Arrays.toString(floats);
                } else {
                    valueStr = String.format("float[%d]", floats.length);
                }
            } else if (valueComponentType == double.class){
                double[] doubles = (double[]) value;
                if (doubles.length <= ARRAY_LEN_THRESHOLD){
                    valueStr = Arrays.toString(doubles);
                } else {
                    valueStr = String.format("double[%d]", doubles.length);
                }
            } else if (valueComponentType == short.class){
                short[] shorts = (short[]) value;
                if (shorts.length <= ARRAY_LEN_THRESHOLD){
                    valueStr = Arrays.toString(shorts);
                } else {
                    valueStr = String.format("short[%d]", shorts.length);
                }
            } else if (valueComponentType == byte.class){
                byte[] bytes = (byte[]) value;
                if (bytes.length <= ARRAY_LEN_THRESHOLD){
                    valueStr = Arrays.toString(bytes);
                } else {
                    valueStr = String.format("byte[%d]", bytes.length);
                }
            } else if (valueComponentType == char.class){
                char[] chars = (char[]) value;
                if (chars.length <= ARRAY_LEN_THRESHOLD){
                    valueStr = Arrays.toString(chars);
                } else {
                    valueStr = String.format("char[%d]", chars.length);
                }
            } else if (valueComponentType == boolean.class){
                boolean[] booleans = (boolean[]) value;
                if (booleans.length <= ARRAY_LEN_THRESHOLD){
                    valueStr = Arrays.toString(booleans);
                } else {
                    valueStr = String.format("boolean[%d]", booleans.length);
                }
            } else {
                valueStr = value.toString();
            }
        } else {
            Object[] values = (Object[]) value;
            valueStr = dumpObjectArray(name, values, dumpStack);
        }

        return valueStr;
    }


    /**
     * Returns a string of custom types: Calendar, KeyAnyValue.
     *
     * @param name
     *            name property for which a description is built (if any).
     * @param value
     *            property of any possible type for which a description is built.
     *
     * @return String of a value, null if cannot build String of given value.
     */
    protected String dumpCustomTypes(String name, Object value){

        String valueStr = null;
        if (value instanceof Calendar){
            valueStr = dumpCalendar((Calendar) value);
        } else if (value instanceof KeyAnyValue){
            valueStr = dumpKeyAnyValue((KeyAnyValue) value);
        }

        return valueStr;
    }


    /**
     * Returns a string for given object.
     *
     * @param objName
     *            name of object for which a description is built.
     * @param obj
     *            object for which a description is built.
     * @param dumpStack
     *            current objects in dump stack to avoid infinite recursion.
     *
     * @return String of given object.
     */
    protected String dumpObjectRec(String objName, Object obj, Set<Object> dumpStack){
        if (obj == null){
            return NULL_STRING;
        }

        // dumpStack holds only the objects on the current descent path, not everything already
        // printed. A shared object reached twice through sibling properties is printed twice; only
        // a cycle yields REC_STRING. HashSet matching uses equals/hashCode, so an equal but
        // distinct object on the path also counts as recursion.
        if (dumpStack.contains(obj)){
            return REC_STRING;
        }

        if (obj instanceof KeyAnyValue){
            return dumpKeyAnyValue((KeyAnyValue) obj, dumpStack);
        }

        // check custom types
        String objStr = dumpCustomTypes(objName, obj);
        if (objStr != null){
            return objStr;
        }

        // Leaf values are printed directly and never enter dumpStack, so the same String appearing
        // on the path twice is not flagged as recursion.
        if (isWrapperType(obj.getClass())){
            return obj.toString();
        }

        // Added before the array or property walk so that self-references inside it are caught.
        // Every return below must remove it again (225, 281), or later siblings holding the same
        // object would wrongly print as recursion.
        dumpStack.add(obj);

        if (obj.getClass().isArray()){
            objStr = dumpValueArray(objName, obj, dumpStack);
            dumpStack.remove(obj);
            return objStr;
        }

        StringBuilder sb = new StringBuilder();

        Class clazz = obj.getClass();
        // Object dumps always start with NEW_LINE. sb_append and dumpObjectArray test for that
        // leading newline to tell multi-line values apart and indent them.
        sb.append(NEW_LINE);
        sb.append(clazz.getSimpleName());

        Method[] methods = obj.getClass().getMethods();

        for (Method method : methods){

            String name;
            if (method.getName().startsWith("get")){
                name = method.getName().substring(3);
            } else if (method.getName().startsWith("is")){
                name = method.getName().substring(2);
            } else {
                continue;
            }

            // only consider properties
            if (method.getParameterTypes().length != 0){
                continue;
            }

            if (method.isVarArgs()){
                continue;
            }

            if (method.getReturnType() == void.class){
                continue;
            }

            // getClass() would otherwise be dumped as a property of every object.
            if (name.equals("Class")){
                continue;
            }

            // Lowercases only the first letter, e.g. "getFooBar" becomes "fooBar".
            name = Character.toLowerCase(name.charAt(0)) + (name.length() > 1 ? name.substring(1) : "");

            Object value = null;
            // A getter that fails is skipped, and null results are left out of the dump entirely.
            try{
                value = method.invoke(obj);
            } catch (IllegalAccessException e){
                // property is skipped
            } catch (InvocationTargetException e){
                // property is skipped
            }

            if (value != null){
                sb_append(sb, " " + name + ": ", dumpObjectRec(name, value, dumpStack));
            }
        }

        dumpStack.remove(obj);

        return sb.toString();
    }


    /**
     * Multi-line debug description of given array of objects.
     *
     * @param name
     *            name of array of objects.
     * @param values
     *            array of objects.
     * @param dumpStack
     *            current objects in dump stack to avoid infinite recursion.
     *
     * @return String of given array of objects.
     */
    protected String dumpObjectArray(String name, Object[] values, Set<Object> dumpStack){
        if (values == null){
            return NULL_STRING;
        }

        if (values.length == 0){
            return "[]";
        }

        int len = values.length;
        // Only the first ARRAY_LEN_THRESHOLD elements are dumped; the rest are marked with "..."
        // after the last one.
        if (len > ARRAY_LEN_THRESHOLD){
            len = ARRAY_LEN_THRESHOLD;
        }


        String[] strings = new String[len];
        boolean doItemsPerLine = true;
        for (int i = 0; i < len; ++i){
            String valueStr = dumpObjectRec(name, values[i], dumpStack);
            strings[i] = valueStr;

            // Grouping applies only if every shown item is single-line and at most 20 chars; one
            // long item switches the whole array to one item per line.
            if (valueStr != null && (valueStr.contains(NEW_LINE) || valueStr.length() > ARRAY_ITEM_LEN_THRESHOLD)){
                doItemsPerLine = false;
            }
        }

        StringBuilder sb = new StringBuilder();
        sb.append("[");
        // A lone element gets no line breaking; a closing newline is added only when that element
        // is itself multi-line.
        if (strings.length == 1){
            sb.append(strings[0]);
            if (strings[0].startsWith(NEW_LINE)){
                sb.append(NEW_LINE);
            }
        } else {
            // short items are grouped per line, long or multi-line items get a line each
            int itemsPerLine = 0;
            for (int i = 0; i < strings.length; ++i){

                boolean addNewLine = false;

                if (doItemsPerLine){
                    // Counter wraps every ARRAY_ITEMS_PER_LINE items, e.g. 10 short items are laid
                    // out as lines of 4, 4 and 2.
                    if (itemsPerLine >= ARRAY_ITEMS_PER_LINE){
                        itemsPerLine = 0;
                    }
                    if (itemsPerLine == 0){
                        addNewLine = true;
                    }

                    ++itemsPerLine;
                } else {
                    addNewLine = true;
                }

                // Items that already start with NEW_LINE supply their own line break.
                if (addNewLine && strings[i] != null && !strings[i].startsWith(NEW_LINE)){
                    sb.append(NEW_LINE);
                }

                sb.append(strings[i]);
                if (i + 1 < strings.length){
                    sb.append(", ");
                }
            }
            sb.append(NEW_LINE);
        }

        if (len < values.length){
            sb.append("...");
        }
        sb.append("]");

        if (len < values.length){
            // truncated array: append element type and full length
            sb.append((values[len] != null ? values[len].getClass() : values.getClass().getComponentType()).getSimpleName()).append("[");
            sb.append(values.length).append("]");
        }

        return sb.toString();
    }


    /**
     * Returns non-null string for given calendar object if possible.
     */
    protected String dumpCalendar(Calendar value){
        if (value == null){
            return NULL_STRING;
        }

        // getTime() drops the Calendar's own zone; the result is in SDF's zone at minute
        // precision, with seconds omitted.
        synchronized (SDF){
            return SDF.format(value.getTime());
        }
    }


    /**
     * Returns non-null string for given KeyAnyValue object if possible.
     */
    protected String dumpKeyAnyValue(KeyAnyValue keyAnyValue){
        return dumpKeyAnyValue(keyAnyValue, new HashSet<Object>());
    }


    /**
     * Dumps the value with a copy of the current dump stack and turns any failure into the
     * exception message, which then stands in as the value.
     */
    private String dumpKeyAnyValue(KeyAnyValue keyAnyValue, Set<Object> dumpStack){
        String name = keyAnyValue.getKey();
        String value;
        try{
            value = dumpObjectRec(name, keyAnyValue.getValue(), new HashSet<Object>(dumpStack));
        } catch (Exception e){
            if (_log.isErrorEnabled()){
                _log.error("Failed to dump obj", e);
            }
            value = e.getMessage();
        }
        return String.format("%s=%s", name, addQuotesIfNeeded(value));
    }


    /**
     * Appends label on a new line to string builder.
     */
    static protected void sb_append(StringBuilder sb, String label){
        sb.append(NEW_LINE).append(label);
    }


    /**
     * Appends value string to string builder.
     */
    static protected void sb_append(StringBuilder sb, String label, Object value){
        sb_append(sb, label);

        String valueStr = value != null ? value.toString() : NULL_STRING;

        // Values containing a space are quoted unless they are multi-line or already bracketed.
        boolean appendQuotes = valueStr.contains(" "); // space ' '

        // Indenting replaces every newline, so each nesting level adds one more OFFSET to all
        // lines of the nested dump.
        if (valueStr.startsWith(NEW_LINE) || valueStr.startsWith("[" + NEW_LINE)){
            // indent multi-lined values by OFFSET
            valueStr = valueStr.replace(NEW_LINE, NEW_LINE + OFFSET);
            appendQuotes = false;
        } else if (valueStr.startsWith("{") && valueStr.endsWith("}")
                   || valueStr.startsWith("[") && valueStr.endsWith("]")){
            appendQuotes = false;
        }

        if (appendQuotes){
            sb.append('\'');
        }

        sb.append(valueStr);

        if (appendQuotes){
            sb.append('\'');
        }
    }


    /**
     * Adds quotes to {@paramref value} if it contains spaces.
     */
    protected String addQuotesIfNeeded(String value){
        if (value != null && value.contains(" ")){
            return String.format("'%s'", value);
        }
        return value;
    }


    // wrapper types

    final static protected Set<Class<?>> WRAPPER_TYPES = getWrapperTypes();


    /**
     * Returns true if given class is a wrapper type.
     */
    static protected boolean isWrapperType(Class<?> clazz){
        // String and URI count as leaves and are printed with toString rather than walked.
        return WRAPPER_TYPES.contains(clazz);
    }


    /**
     * @return Returns wrapper types.
     */
    static protected Set<Class<?>> getWrapperTypes(){
        Set<Class<?>> ret = new HashSet<Class<?>>();
        ret.add(Boolean.class);
        ret.add(Character.class);
        ret.add(Byte.class);
        ret.add(Short.class);
        ret.add(Integer.class);
        ret.add(Long.class);
        ret.add(Float.class);
        ret.add(Double.class);
        ret.add(String.class);
        ret.add(URI.class);

        ret.add(boolean.class);
        ret.add(char.class);
        ret.add(byte.class);
        ret.add(short.class);
        ret.add(int.class);
        ret.add(long.class);
        ret.add(float.class);
        ret.add(double.class);

        return ret;
    }


    final static protected Set<Class<?>> WRAPPER_OBJECT_TYPES = getWrapperObjectTypes();


    /**
     * Returns true if given class is not a primitive type.
     */
    static protected boolean isWrapperObjectType(Class<?> clazz){
        return WRAPPER_OBJECT_TYPES.contains(clazz);
    }


    /**
     * @return Returns wrapper non-primitive object types.
     */
    static protected Set<Class<?>> getWrapperObjectTypes(){
        Set<Class<?>> ret = new HashSet<Class<?>>();
        ret.add(Boolean.class);
        ret.add(Character.class);
        ret.add(Byte.class);
        ret.add(Short.class);
        ret.add(Integer.class);
        ret.add(Long.class);
        ret.add(Float.class);
        ret.add(Double.class);
        ret.add(String.class);
        ret.add(URI.class);

        return ret;
    }

}
