package com.vmware.cis.license.common.misc;

/**
 * An object that can be queried for adapters.  An adapter represents a
 * Java interface that an object must implement as a bean.
 * 
 */
public interface Adaptable {
    /**
     * Returns this object's view as adapterType, typed by the class token so callers need no cast.
     */
    public <T> T getAdapter(Class<T> adapterType);
}
