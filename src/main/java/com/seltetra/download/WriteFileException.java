/*
 * Unchecked exception with an optional detail message; the no-argument form leaves the message
 * null.
 */
package com.seltetra.download;

class WriteFileException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public WriteFileException() {
	}

	public WriteFileException(String detailMessage) {
		super(detailMessage);
	}

}
