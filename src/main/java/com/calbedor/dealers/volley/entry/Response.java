/*
 * Holds one parsed API reply: an integer return code, a message and an untyped result. The
 * constructor sets all three, and no setters exist.
 */
package com.calbedor.dealers.volley.entry;

/**
 * 接口返回的数据：returncode, message, result
 */
public class Response {

	private int returnCode;
	private String message;
	private Object result;

	public Response(int returnCode, String message, Object result) {
		this.returnCode = returnCode;
		this.message = message;
		this.result = result;
	}

	public int getReturnCode() {
		return returnCode;
	}

	public String getMessage() {
		return message;
	}

	public Object getResult() {
		return result;
	}
}
