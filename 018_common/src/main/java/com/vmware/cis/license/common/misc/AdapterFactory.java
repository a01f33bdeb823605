package com.vmware.cis.license.common.misc;

/**
 * Provides adapters for arbitrary objects.  An adapter represents a
 * Java interface that an object must implement as a bean.
 * 
 */
public interface AdapterFactory {
	/**
	 * Adapts objects that need not implement Adaptable; E is unbounded, so any object may be
	 * passed.
	 */
	public <T, E extends Object> T getAdapter(E adaptableObject, Class<T> adapterType);
}
