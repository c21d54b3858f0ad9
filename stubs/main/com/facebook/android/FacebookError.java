/*
 * Stand-in for the Facebook Android SDK's FacebookError (com.facebook.android), which is not
 * served here: an error the Graph API reports to a DialogListener.
 */
package com.facebook.android;

public class FacebookError extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public FacebookError(String message) {
		super(message);
	}
}
