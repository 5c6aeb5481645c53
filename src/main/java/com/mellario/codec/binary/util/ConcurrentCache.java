/*
 * Per-key memo over a ConcurrentHashMap. A miss is filled by the given Callable, and any exception
 * it throws is rethrown wrapped in a RuntimeException.
 */
package com.mellario.codec.binary.util;

import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * 描述具有并发能力的缓存. 
 */
public class ConcurrentCache<K, V> {

	private ConcurrentMap<K, V> cache = new ConcurrentHashMap<K, V>();

	public V getOrCompute(K key, Callable<V> c) {
		V value = cache.get(key);

		// Threads that miss at the same time each compute a value; putIfAbsent stores only the
		// first.
		if (value == null) {
			try {
				value = c.call();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			cache.putIfAbsent(key, value);
		}
		return value;
	}
}
