/*
 * Static helpers for working with KeyAnyValue property lists in both array and list form, plus
 * helpers that set messages on MethodFault and RuntimeFault exceptions and build
 * LocalizableMessage objects. Lookups match keys with equals and scan in order. Some helpers
 * return new arrays while others change the list they are given in place, and replaceOrAddProperty
 * also changes the KeyAnyValue entries it is passed. The message builder uses addKeyValue to turn
 * string pairs into message arguments, and the pair converters map each entry one to one, keeping
 * order.
 */
package com.vmware.cis.license.common.evdatix;

import com.vmware.cis.license.common.misc.Pair;
import com.vmware.cis.license.common.misc.Util;
import com.vmware.vim.binding.impl.vmodl.KeyAnyValueImpl;
import com.vmware.vim.binding.impl.vmodl.LocalizableMessageImpl;
import com.vmware.vim.binding.vmodl.KeyAnyValue;
import com.vmware.vim.binding.vmodl.LocalizableMessage;
import com.vmware.vim.binding.vmodl.MethodFault;
import com.vmware.vim.binding.vmodl.RuntimeFault;
import com.vmware.vim.binding.vmodl.wsdlName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * EVDATIX utilities
 */
public class EvdatixUtil {

    public static void addKeyValue(String key, Object value, ArrayList<KeyAnyValue> props){
        assert key != null && value != null && props != null;

        // A new KeyAnyValueImpl is created for each call, so adding the same key twice leaves two
        // entries rather than replacing the first.
        KeyAnyValue kv = new KeyAnyValueImpl();
        kv.setKey(key);
        kv.setValue(value);
        props.add(kv);
    }


    public static <T> T findFirstValue(String key, KeyAnyValue[] props){
        assert key != null && props != null;

        // With assertions disabled, a null key or array skips the scan and the method returns
        // null, which is the same result as finding no match.
        T res = null;
        if (props != null && key != null){
            for (int i = 0; i < props.length; i++){
                if (key.equals(props[i].getKey())){
                    // The cast is unchecked, so a value of the wrong type only fails when the
                    // caller uses the result as T.
                    res = (T) props[i].getValue();
                    break;
                }
            }
        }
        return res;
    }


    public static <T> T findFirstValue(String key, List<KeyAnyValue> props){
        assert key != null && props != null;

        T res = null;
        if (props != null && key != null){
            // Only the first entry whose key equals the given key is returned, even when later
            // entries share that key.
            Iterator iter = props.iterator();
            KeyAnyValue item;
            while (iter.hasNext()){
                item = (KeyAnyValue) iter.next();
                if (key.equals(item.getKey())){
                    res = (T) item.getValue();
                    break;
                }
            }
        }
        return res;
    }


    public static <T> List<T> findAllValues(String key, KeyAnyValue[] props){
        assert key != null && props != null;

        // The list is created lazily, so the result is null, not an empty list, when no key
        // matches; callers must check for null.
        List<T> res = null;
        if (props != null && key != null){
            for (int i = 0; i < props.length; i++){
                if (key.equals(props[i].getKey())){
                    if (res == null){
                        res = new ArrayList<T>();
                    }

                    res.add((T) props[i].getValue());
                }
            }
        }

        return res;
    }


    public static <T> List<T> findAllValues(String key, List<KeyAnyValue> props){
        assert key != null && props != null;

        List<T> res = null;
        if (props != null && key != null){
            for (KeyAnyValue item : props){
                if (key.equals(item.getKey())){
                    if (res == null){
                        res = new ArrayList<T>();
                    }

                    res.add((T) item.getValue());
                }
            }
        }

        return res;
    }


    public static KeyAnyValue[] mergeKeyValues(List<KeyAnyValue> newProps, KeyAnyValue[] oldProps){
        assert newProps != null;
        // When there are no new entries, the old array itself is returned, not a copy.
        if (newProps.size() == 0){
            return oldProps;
        }

        if (oldProps != null){
            // The old entries are appended to the caller's newProps list, so that list is changed
            // and the result puts new entries first, then old ones, with duplicate keys kept.
            for (int i = 0; i < oldProps.length; i++){
                newProps.add(oldProps[i]);
            }
        }

        return newProps.toArray(new KeyAnyValue[newProps.size()]);
    }


    public static KeyAnyValue[] removeKeyValue(String key, KeyAnyValue[] props){
        assert key != null && props != null;

        // A new array is always built, holding every entry whose key differs from the given key,
        // in the original order.
        List<KeyAnyValue> res = new ArrayList<KeyAnyValue>();

        for (int i = 0; i < props.length; i++){
            KeyAnyValue prop = props[i];
            if (!prop.getKey().equals(key)){
                res.add(prop);
            }
        }

        KeyAnyValue[] resArr = res.toArray(new KeyAnyValue[res.size()]);
        return resArr;
    }


    public static void removeKeyValue(String key, ArrayList<KeyAnyValue> props){
        assert key != null && props != null;

        List<KeyAnyValue> res = new ArrayList<KeyAnyValue>();

        for (int i = 0; i < props.size(); i++){
            KeyAnyValue prop = props.get(i);
            if (!prop.getKey().equals(key)){
                res.add(prop);
            }
        }

        // The list is rewritten only when something was removed, and it keeps the same list
        // object, so other references to it see the change.
        if (res.size() != props.size()){
            props.clear();
            props.addAll(res);
        }
    }


    public static List<String> getKeys(List<KeyAnyValue> properties){
        assert properties != null;

        List<String> keys = new ArrayList<String>();
        for (int i = 0; i < properties.size(); i++){
            keys.add(properties.get(i).getKey());
        }

        return keys;
    }


    public static String getWsdlTypeName(Class<?> evdatixClass){
        String typeName = null;
        // The wsdlName annotation value wins; when it is absent or Util.isNullOrEmpty rejects it,
        // the simple class name is used.
        wsdlName wsdlNameAnnotation = evdatixClass.getAnnotation(wsdlName.class);
        if (wsdlNameAnnotation != null){
            typeName = wsdlNameAnnotation.value();
        }
        if (Util.isNullOrEmpty(typeName)){
            typeName = evdatixClass.getSimpleName();
        }

        return typeName;
    }


    public static ArrayList<KeyAnyValue> createExtensibleList(KeyAnyValue[] arr){
        ArrayList<KeyAnyValue> list = new ArrayList<KeyAnyValue>();
        // A null array gives an empty list; the returned ArrayList can grow, unlike the fixed-size
        // view from Arrays.asList.
        if (arr != null){
            list.addAll(Arrays.asList(arr));
        }
        return list;
    }


    /**
     * Creates assertion error used in server evdatix implementation.
     */
    public static AssertionError createNoServerSideImplAssertionError(){
        return new java.lang.AssertionError("This method should not be used in server evdatix impl.");
    }


    /**
     * Sets a message to a evdatix fault.
     */
    public static void setEvdatixFaultMessage(Exception evdatixFault, String message){
        // MethodFault is checked before RuntimeFault; any other exception hits assert false, which
        // throws only when assertions are enabled and is otherwise silently ignored.
        if (evdatixFault instanceof MethodFault){
            ((MethodFault) evdatixFault).setMessage(message);
        } else if (evdatixFault instanceof RuntimeFault){
            ((RuntimeFault) evdatixFault).setMessage(message);
        } else {
            assert false;
        }
    }


    /**
     * Sets LocalizableMessage to server exception.
     */
    public static void setEvdatixFaultLocalizeMessage(Exception fault, LocalizableMessage localizableMessage){
        // A null message leaves the fault unchanged; otherwise any earlier fault messages are
        // replaced by a one-element array.
        if (localizableMessage == null){
            return;
        }

        if (fault instanceof MethodFault){
            ((MethodFault) fault).setFaultMessage(new LocalizableMessage[] { localizableMessage });
        } else if (fault instanceof RuntimeFault){
            ((RuntimeFault) fault).setFaultMessage(new LocalizableMessage[] { localizableMessage });
        }
    }


    /**
     * Builds localized message with properties.
     */
    public static LocalizableMessage buildLocalizableMessage(String key, String[][] args){
        LocalizableMessage localizableMessage = new LocalizableMessageImpl();
        localizableMessage.setKey(key);

        ArrayList<KeyAnyValue> messageArgs = new ArrayList<KeyAnyValue>();
        if (!Util.isNullOrEmpty(args)){
            for (int i = 0; i < args.length; ++i){
                // Each row of args is read as a key at index 0 and a value at index 1, so each row
                // needs at least two elements.
                String argKey = args[i][0];
                String argValue = args[i][1];

                addKeyValue(argKey, argValue, messageArgs);
            }
            // The arg array is set only when args is non-empty; for empty or null args the message
            // keeps only its key.
            localizableMessage.setArg(messageArgs.toArray(new KeyAnyValue[messageArgs.size()]));
        }

        return localizableMessage;
    }


    /**
     * Creates value for localized message argument that has multiple values.
     */
    public static String encodeMultiValueForLocalizeMessageArgument(String[] values){
        StringBuilder result = new StringBuilder();
        if (values != null){
            for (String value : values){

                // The separator is written before every item after the first, so {"a","b","c"}
                // gives "a, b, c"; a null array gives an empty string.
                if (result.length() > 0){
                    result.append(", ");
                }
                result.append(value);
            }
        }

        return result.toString();
    }


    /**
     * Returns new instance of {@paramref properties} with sets/modifies given property.
     */
    public static KeyAnyValue[] replaceOrAddProperty(String key, Object value, KeyAnyValue[] properties){
        assert !Util.isNullOrEmpty(key);

        List<KeyAnyValue> res = new ArrayList<KeyAnyValue>();

        boolean toAdd = true;

        if (!Util.isNullOrEmpty(properties)){
            for (int i = 0; i < properties.length; i++){
                KeyAnyValue property = properties[i];

                // Every entry with a matching key has its value set on the same object, so the
                // caller's original array sees the new value too.
                if (property.getKey().equals(key)){
                    property.setValue(value);
                    toAdd = false;
                }
                res.add(property);
            }
        }

        // When no entry matched, a new entry is appended at the end; for {x=1} and key y the
        // result is {x=1, y=value}.
        if (toAdd){
            KeyAnyValue prop = new KeyAnyValueImpl();
            prop.setKey(key);
            prop.setValue(value);
            res.add(prop);
        }

        return res.toArray(new KeyAnyValue[res.size()]);
    }


    /**
     * Converts string pairs to key-values, in order; null gives null.
     */
    public static KeyAnyValue[] convertStringPairListToKeyAnyValueArray(List<Pair<String, String>> pairs){
        if (pairs == null){
            return null;
        }

        ArrayList<KeyAnyValue> props = new ArrayList<KeyAnyValue>();
        for (Pair<String, String> pair : pairs){
            // Each pair becomes a new KeyAnyValueImpl with the first element as key and the second
            // as value.
            KeyAnyValue kv = new KeyAnyValueImpl();
            kv.setKey(pair.getFirst());
            kv.setValue(pair.getSecond());
            props.add(kv);
        }
        return props.toArray(new KeyAnyValue[props.size()]);
    }


    /**
     * Converts key-values holding String values to string pairs, in order; null gives null.
     */
    public static List<Pair<String, String>> convertKeyAnyValueArrayToStringPairList(KeyAnyValue[] props){
        if (props == null){
            return null;
        }

        List<Pair<String, String>> pairs = new ArrayList<Pair<String, String>>();
        for (KeyAnyValue prop : props){
            // Each value is cast to String, so a non-String value throws ClassCastException, while
            // a null value passes through as null.
            pairs.add(new Pair<String, String>(prop.getKey(), (String) prop.getValue()));
        }
        return pairs;
    }

}
