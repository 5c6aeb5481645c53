/*
 * Carries whether the settings view should be shown or hidden.
 */
package com.mellario.barrage.event;

public class SettingViewShowEvent {
	public boolean visible;

	public SettingViewShowEvent(boolean visible) {
		this.visible = visible;
	}
}
