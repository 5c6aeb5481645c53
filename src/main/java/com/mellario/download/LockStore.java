/*
 * Contract for named locks keyed by a string such as a URL.
 */
package com.mellario.download;

interface LockStore {

	void clearLocks();

	void createLock(String url);

	void removeLock(String url);

	boolean hasLock(String url);

}
