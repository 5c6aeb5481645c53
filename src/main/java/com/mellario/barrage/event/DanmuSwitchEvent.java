/*
 * Event object holding a danmu switch's on/off state, with a code field that defaults to -1.
 */
package com.mellario.barrage.event;

/**
 * 弹幕开关事件
 * */
public class DanmuSwitchEvent {

	/** 开关编码 */
	public int switchCode = -1;
	/**
	 * 当前开关状态，true表示打开，false表示关闭
	 * */
	public boolean enabled = false;

	/**
	 * 只记录开关状态，编码不会被保存
	 * */
	public DanmuSwitchEvent(int code, boolean open) {
		enabled = open;
	}

}
