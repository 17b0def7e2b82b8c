package com.telvetor.twitter;

/**
 * An error answered by Twitter.
 */
public class TwitterError extends Exception {
	/**
	 * A fixed id keeps the serialized form stable across builds.
	 */
	private static final long serialVersionUID = 1L;

	public TwitterError(String message) {
		super(message);
	}
}
