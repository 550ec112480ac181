/*
 * Unchecked exception type with an optional detail message, needing no throws clause.
 */
package com.seltetra.download;

class NetErrException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public NetErrException() {
		super();
	}
	
	public NetErrException(String detailMessage) {
		super(detailMessage);
	}
}
