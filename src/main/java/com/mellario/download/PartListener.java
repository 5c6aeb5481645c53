/*
 * Receives each part's per-chunk progress and its final event.
 */
package com.mellario.download;

interface PartListener {

	void onPartEvent(int index, Throwable cause, int chunk,
			int partDownloaded);
}
