/*
 * Checked exception whose getMessage returns the message given at construction.
 */
package com.velrito.exception;

public class SDNotEnouchSpaceException extends Exception {
	private String msg = null; 
	
	public SDNotEnouchSpaceException(String msg){
		this.msg = msg;  
	}
	public String getMessage() {
		return msg; 
	}
}
