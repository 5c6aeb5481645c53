/*
 * Checked exception whose only content is the message passed to its constructor.
 */
package com.mellario.barrage.exception;

public class BarrageException extends Exception{

	public BarrageException(String e) {
		super(e);
	}
}
