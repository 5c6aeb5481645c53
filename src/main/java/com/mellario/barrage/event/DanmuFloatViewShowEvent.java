/*
 * Carries the visibility flag for the danmu float view.
 */
package com.mellario.barrage.event;

public class DanmuFloatViewShowEvent {
	public boolean visible = false;

	public DanmuFloatViewShowEvent(boolean vis) {
		visible = vis;
	}
}
