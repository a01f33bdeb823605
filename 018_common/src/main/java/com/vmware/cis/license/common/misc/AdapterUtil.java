/*
 * Turns a group of objects into an array of adapters of one requested type, keeping each input's
 * position. Two overloads ask each Adaptable for its own adapter, and two ask a supplied
 * AdapterFactory for each element, which lets plain objects be adapted.
 */
package com.vmware.cis.license.common.misc;

import java.lang.reflect.Array;
import java.util.Collection;

public class AdapterUtil {
	
	//
	// Adapting arrays
	//
	
    public static <T extends Object> T[] getAdapter(Adaptable[] adaptableObjects, Class<T> adapterType) {
        // A null input gives null, while an empty array gives an empty array.
        if (adaptableObjects == null) {
        	return null;
        }

        // Array.newInstance builds an array whose runtime component type is adapterType, so the
        // unchecked cast holds even though T is erased.
        @SuppressWarnings("unchecked")
		T[] adapters = (T[]) Array.newInstance(adapterType, adaptableObjects.length);

        int i = 0;
        for (Adaptable adaptable : adaptableObjects) {
        	// Each slot gets whatever getAdapter returns, so a null adapter stays as a null slot
        	// at the same index.
        	adapters[i] = adaptable.getAdapter(adapterType);
        	i++;
        }

        return adapters;
    }

    public static <T extends Object> T[] getAdapter(Collection<? extends Adaptable> adaptableObjects, Class<T> adapterType) {
        if (adaptableObjects == null) {
        	return null;
        }

        @SuppressWarnings("unchecked")
		T[] adapters = (T[]) Array.newInstance(adapterType, adaptableObjects.size());

        int i = 0;
        // A collection has no index, so a counter tracks the slot, and the array was sized from
        // size() before iterating.
        for (Adaptable adaptable : adaptableObjects) {
        	adapters[i] = adaptable.getAdapter(adapterType);
        	i++;
        }

        return adapters;
    }
    
    public static final <T extends Object, E extends Object> T[] getAdapter(AdapterFactory adapterFactory, E[] adaptableObjects, Class<T> adapterType) {
        if (adaptableObjects == null) {
        	return null;
        }

        @SuppressWarnings("unchecked")
		T[] adapters = (T[]) Array.newInstance(adapterType, adaptableObjects.length);

        for (int i = 0; i < adaptableObjects.length; i++) {
        	adapters[i] = adapterFactory.getAdapter(adaptableObjects[i], adapterType);
        }

        return adapters;
    }
    
    public static final <T extends Object, E extends Object> T[] getAdapter(AdapterFactory adapterFactory, Collection<E> adaptableObjects, Class<T> adapterType) {
        if (adaptableObjects == null) {
        	return null;
        }

        @SuppressWarnings("unchecked")
		T[] adapters = (T[]) Array.newInstance(adapterType, adaptableObjects.size());

        int i = 0;
        for (E adaptable : adaptableObjects) {
        	adapters[i] = adapterFactory.getAdapter(adaptable, adapterType);
        	i++;
        }

        return adapters;
    }
}
