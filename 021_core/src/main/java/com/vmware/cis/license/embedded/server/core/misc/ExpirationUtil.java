package com.vmware.cis.license.embedded.server.core.misc;

import com.vmware.vim.binding.impl.vmodl.KeyAnyValueImpl;
import com.vmware.vim.binding.vmodl.KeyAnyValue;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ExpirationUtil {
    public static final String PROP_EXPIRATION_DATE    = "expirationDate";
    public static final String PROP_EXPIRATION_HOURS   = "expirationHours";
    public static final String PROP_EXPIRATION_MINUTES = "expirationMinutes";

    /**
     * Generates license expiration properties list.
     * 
     * @param expiryDate
     *            date at which expiration properties will be set.
     * @return generated expiration properties list.
     */
    public static List<KeyAnyValue> getExpirationProperties(
            Calendar expiryDate) {
        // A null date gives an empty list, not zero-valued properties.
        if (expiryDate == null) {
            return new ArrayList<KeyAnyValue>();
        }

        long remainingHours = 0;
        long remainingMinutes = 0;

        long timeDiffMs = expiryDate.getTimeInMillis()
                - System.currentTimeMillis();
        // A date already in the past leaves hours and minutes at 0, but the date property is still
        // added.
        if (timeDiffMs >= 0) {
            // Whole minutes are split into hours and leftover minutes. For example, 5,430,000 ms
            // is 90 minutes, which gives 1 hour and 30 minutes. Partial minutes are dropped.
            remainingMinutes = timeDiffMs / 60000L;
            
            remainingHours = remainingMinutes / 60L;
            remainingMinutes = remainingMinutes % 60L;
        }

        List<KeyAnyValue> expirationProperties = new ArrayList<KeyAnyValue>();
        KeyAnyValue property;

        property = new KeyAnyValueImpl();
        property.setKey(PROP_EXPIRATION_HOURS);
        property.setValue(new Long(remainingHours));
        expirationProperties.add(property);

        property = new KeyAnyValueImpl();
        property.setKey(PROP_EXPIRATION_MINUTES);
        property.setValue(new Long(remainingMinutes));
        expirationProperties.add(property);

        property = new KeyAnyValueImpl();
        property.setKey(PROP_EXPIRATION_DATE);
        // A clone is stored so later changes to the caller's Calendar do not alter the property.
        property.setValue(expiryDate.clone());
        expirationProperties.add(property);

        return expirationProperties;
    }

    /**
     * Removes expiration properties from the list of
     * KeyValue objects.
     * 
     * @param properties : properties list that needs to be checked
     */
    public static void removeExpirationProperties(ArrayList<KeyAnyValue> properties) {
        removeKeyValue(PROP_EXPIRATION_HOURS, properties);
        removeKeyValue(PROP_EXPIRATION_MINUTES, properties);
        removeKeyValue(PROP_EXPIRATION_DATE, properties);
    }

    /**
     * Removes objects with specified key from the list
     * 
     * @param key : object key to remove
     * @param props : the list of KeyValue objects
     */
    private static void removeKeyValue(String key, ArrayList<KeyAnyValue> props) {
        assert key != null && props != null;
        // Every entry with the key is removed, including duplicates. The caller's list is changed
        // in place, so its reference sees the result.
        List<KeyAnyValue> res = new ArrayList<KeyAnyValue>();
        for (int i = 0; i < props.size(); i++) {
            KeyAnyValue prop = props.get(i);
            if (!prop.getKey().equals(key)) {
                res.add(prop);
            }
        }
        // copy, if necessary
        if (res.size() != props.size()) {
            props.clear();
            props.addAll(res);
        }
    }

}
