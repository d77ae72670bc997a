/*
 * Generic read-only response holder with error, message and a payload typed by T; toString prints
 * all three for logging.
 */
package com.tellevia.global;

/**
 * Envelope of every API answer: an empty error means success, message is the text for the user,
 * data the payload.
 */
public class HttpBean<T> {
	private String error;
	private String message;
	private T data;

	public String getError() {
		return error;
	}

	public String getMessage() {
		return message;
	}

	public T getData() {
		return data;
	}

	@Override
	public String toString() {
		return "HttpBean{error='" + error + "', message='" + message + "', data=" + data + "}";
	}
}
