/*
 * Checked exception with a message and optional cause for failed request building or sending.
 */
package com.syrelio.core.exception;

public class HttpClientException extends Exception {
	private static final long serialVersionUID = -2407349484884757748L;

	public HttpClientException(String msg, Throwable e) {
		super(msg, e);
	}

	public HttpClientException(String msg) {
		super(msg);
	}
}
