/*
 * Carries a single flag telling whether a login succeeded.
 */
package com.mellario.barrage.event;

public class LoginEvent {
	public boolean success = false;
	
	public LoginEvent(boolean suc) {
		success = suc;
	}
}
