package com.mellario.barrage.load.obj;

import com.mellario.protocol.codec.tlv.ResponseBase;
import com.mellario.net.core.protocol.codec.annotation.FieldAnnotation;

/**
 * errorReason is bound to tag 2. obj has no tag and only holds whatever the caller attaches.
 */
public abstract class BaseResponse extends ResponseBase {

	@FieldAnnotation(tag = 2)
	private String errorReason;//错误理由
	private Object obj;
	
	/**
	 * get errorReason
	 *
	 * @return  the errorReason
	 */
	
	public String getErrorReason() {
		return errorReason;
	}

	
	/**
	 * get obj
	 *
	 * @return  the obj
	 */
	
	public Object getObj() {
		return obj;
	}

	
	/**
	 * set the errorReason
	 *
	 * @param   errorReason    
	 */
	
	public void setErrorReason(String errorReason) {
		this.errorReason = errorReason;
	}

	
	/**
	 * set the obj
	 *
	 * @param   obj    
	 */
	
	public void setObj(Object obj) {
		this.obj = obj;
	}

	
	
}
