/*
 * An unchecked exception with an optional message and cause, offering the four usual
 * RuntimeException constructors so callers need not declare it.
 */
package com.talveren.giraffe.exception;

public class UnRegisteredGsonException extends RuntimeException{
	private static final long serialVersionUID = -2421186180721386381L;

	public UnRegisteredGsonException() {}

	public UnRegisteredGsonException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public UnRegisteredGsonException(String detailMessage) {
		super(detailMessage);
	}

	public UnRegisteredGsonException(Throwable throwable) {
		super(throwable);
	}
}
