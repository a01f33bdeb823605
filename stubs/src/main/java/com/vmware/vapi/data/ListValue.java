// Stand-in for the vAPI data value com.vmware.vapi.data.ListValue (outside code).
package com.vmware.vapi.data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * An ordered list of data values.
 */
public final class ListValue implements DataValue, Iterable<DataValue> {
    private static final long serialVersionUID = 1L;

    private final List<DataValue> list = new ArrayList<>();

    public void add(DataValue value) {
        list.add(value);
    }

    @Override
    public Iterator<DataValue> iterator() {
        return list.iterator();
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ListValue && list.equals(((ListValue) obj).list);
    }

    @Override
    public int hashCode() {
        return list.hashCode();
    }

    @Override
    public String toString() {
        return list.toString();
    }
}
