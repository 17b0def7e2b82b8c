package com.telvetor.twitter;

/**
 * A failure of a Twitter dialog's page, with the error code and the URL that failed.
 */
public class DialogError extends Exception {
	private static final long serialVersionUID = 1L;

	public DialogError(String message, int errorCode, String failingUrl) {
		// Code -8 with the message "Timeout" reads "Timeout (-8, failingUrl)".
		super(message + " (" + errorCode + ", " + failingUrl + ")");
	}
}
