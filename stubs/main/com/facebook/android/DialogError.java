/*
 * Stand-in for the Facebook Android SDK's DialogError (com.facebook.android), which is not
 * served here: a sign-in dialog that could not be shown, reported to a DialogListener.
 */
package com.facebook.android;

public class DialogError extends Throwable {

	private static final long serialVersionUID = 1L;

	public DialogError(String message) {
		super(message);
	}
}
