/*
 * The instance initialiser runs before onCreate, so the outcome dialog uses these texts. request()
 * is called only after sign-in completes.
 */
package com.prilaro.lab.nfc.launcher.plugin.face;

import android.os.Bundle;

/**
 * Authorizes with Facebook, sends a friend request to the user in the "id" intent extra and
 * shows the outcome in a dialog, as FacebookLike does.
 */
public class FacebookAddFriend extends FacebookLike {

	{
		title = "Add Friend";
		success = "Friend Request Sent";
	}

	@Override
	String request() {
		return facebook.request(getIntent().getStringExtra("id") + "/friendrequests", new Bundle(), "POST");
	}
}
