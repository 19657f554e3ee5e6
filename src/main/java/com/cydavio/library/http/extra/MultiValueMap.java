package com.cydavio.library.http.extra;

import java.util.List;
import java.util.Map;

interface MultiValueMap<K, V> extends Map<K, List<V>> {

	/**
	 * Return the first value for the given key.
	 * 
	 * @param key
	 *            the key
	 * @return the first value for the specified key, or {@code null}
	 */
	V getFirst(K key);

	/**
	 * Add the given value to the list of values for the given key.
	 * 
	 * @param key
	 *            the key
	 * @param value
	 *            the value to add
	 */
	void add(K key, V value);

	/**
	 * Set the given single value under the given key.
	 * 
	 * @param key
	 *            the key
	 * @param value
	 *            the value to set
	 */
	void set(K key, V value);

	/**
	 * Set the given values under. Also see {@link #add(Object, Object)}.
	 * 
	 * @param values
	 *            the values.
	 */
	void setAll(Map<K, V> values);

	/**
	 * Return a {@link Map} with the first values contained in this
	 * {@link MultiValueMap}.
	 * 
	 * @return a single value representation of this map
	 */
	Map<K, V> toSingleValueMap();

}
