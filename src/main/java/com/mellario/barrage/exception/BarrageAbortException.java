/*
 * Checked exception that carries no message or cause.
 */
package com.mellario.barrage.exception;

public class BarrageAbortException extends Exception{

	public BarrageAbortException(){
		
	}

}
