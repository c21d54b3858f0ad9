/*
 * Reuses FacebookLike's sign-in and outcome dialog. Only the dialog texts and the Graph request
 * change; the request posts the "url" extra as a link.
 */
package com.prilaro.lab.nfc.launcher.plugin.face;

import android.os.Bundle;

/**
 * Authorizes with Facebook, shares the page in the "url" intent extra on the user's feed and
 * shows the outcome in a dialog, as FacebookLike does.
 */
public class FacebookOpenPage extends FacebookLike {

	{
		title = "Share Page";
		success = "Page Shared";
	}

	@Override
	String request() {
		Bundle parameters = new Bundle();
		parameters.putString("link", getIntent().getStringExtra("url"));
		return facebook.request("me/feed", parameters, "POST");
	}
}
