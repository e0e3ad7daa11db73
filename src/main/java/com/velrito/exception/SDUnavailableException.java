/*
 * Checked exception that keeps its own message field and returns it from getMessage instead of the
 * superclass message.
 */
package com.velrito.exception;

/**
 * 如果SD卡当前不可用，比如：挂载过程中，不可用时用该异常
 */
public class SDUnavailableException extends Exception {

	private String msg = null;
	
	public SDUnavailableException(String msg) {
		super();
		this.msg = msg;
	}
	
	@Override
	public String getMessage() {
		return msg;
	}
}
