/*
 * Reports whether feedback succeeded; content stays empty unless assigned afterwards.
 */
package com.mellario.barrage.event;

public class FeedbackEvent {
	public boolean success = false;
	public String content= "";
	
	public FeedbackEvent(boolean suc){
		success = suc;
	}
}
