/*
 * Unchecked exception carrying an optional detail message; callers need not declare it when
 * thrown.
 */
package com.seltetra.download;

class NoSpaceException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public NoSpaceException() {
		super();
	}

	public NoSpaceException(String detailMessage) {
		super(detailMessage);
	}
	
}
