package com.vmware.cis.license.common.cache;

/**
 * Cache - caches key value pairs. Deletion policy depends on the specific
 * implementation. Notice: The methods of this class do not throw any exceptions
 * and thus implementations should catch and handle internally any thrown
 * exceptions.
 */
public interface Cache<K, V> {
	/**
	 * Adds a new key value pair to cache.
	 * 
	 * @param key
	 *            the key
	 * @param value
	 *            the value
	 */
	void put(K key, V value);

	/**
	 * Retrieves the value mapped to a specific key.
	 * 
	 * @param key
	 *            the key
	 * @return the values. null if key is not present.
	 */
	V get(K key);

	/**
	 * Checks if there is value mapped to a specific key.
	 * 
	 * @param key
	 *            the key
	 * @return true if there is value mapped to a specific key, false otherwise.
	 */
	boolean contains(K key);

	/**
	 * Invalidates (removes) the value stored under given key.
	 * 
	 * @param key
	 *            the key
	 */
	void invalidate(K key);

	/**
	 * Invalidates (removes) all values from cache.
	 */
	void invalidate();
}
