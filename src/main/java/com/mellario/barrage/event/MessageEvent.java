/*
 * Pairs a chat message with a sent flag, which default to null and false.
 */
package com.mellario.barrage.event;

import com.mellario.barrage.entity.ChatMessage;

/**
 * Message event.
 */
public class MessageEvent{
	public boolean sent = false;
	public ChatMessage message = null;
}
