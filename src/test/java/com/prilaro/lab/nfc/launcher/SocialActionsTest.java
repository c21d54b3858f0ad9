/*
 * Runs the social actions through their screens. open taps a code and builds whatever screen the
 * Intent names. signIn plays the user on the sign-in page: it fetches that page's URL from the
 * stub and feeds the redirect to the page's WebViewClient. outcome then reads the result dialog.
 * Twitter and Foursquare go through signIn, while the Facebook tests read the outcome directly.
 * last returns the newest record of a kind, so repeated actions are checked against what arrived
 * most recently.
 */
package com.prilaro.lab.nfc.launcher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Social actions from tags (ids 28, 27, 30, 29, 18, 22, 24), through their stand-ins. */
public class SocialActionsTest extends TestSupport {

	/** Taps a tag holding the code; starts the screen its action opens, as the system would. */
	private void open(String code) throws Exception {
		Intent next = tap("!L_" + code);
		// The class is loaded by the name in the Intent, so any activity the action picks can be
		// built without the test naming it.
		Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
	}

	/**
	 * Depth-first search for the first WebView at or under view; returns null when there is none.
	 */
	private static WebView find(View view) {
		if (view instanceof WebView)
			return (WebView) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			WebView found = find(((ViewGroup) view).getChildAt(i));
			if (found != null)
				return found;
		}
		return null;
	}

	/** Plays the user on the sign-in page: asks the stub for it and hands its redirect to the app. */
	private static void signIn() throws Exception {
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& find(ShadowDialog.getLatestDialog().getWindow().getDecorView()) != null);
		WebView web = find(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		// Redirects are not followed, so the 302 and its Location header can be read and handed to
		// shouldOverrideUrlLoading, as the WebView would do on that redirect.
		HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
		page.setInstanceFollowRedirects(false);
		assertEquals(302, page.getResponseCode());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page.getHeaderField("Location"));
	}

	/** Waits for the outcome dialog; returns its text, and whether it shows the success icon. */
	private static String outcome() throws InterruptedException {
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(com.prilaro.R.id.text_description) != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		ImageView icon = dialog.findViewById(com.prilaro.R.id.image_success);
		// Success is read from the resource the image_success icon was created from, not from the
		// text.
		boolean ok = shadowOf(icon.getDrawable()).getCreatedFromResId() == com.prilaro.R.drawable.success_icon;
		return (ok ? "ok: " : "failed: ") + ((TextView) dialog.findViewById(com.prilaro.R.id.text_description)).getText();
	}

	private Map<String, String> last(String kind) {
		List<Map<String, String>> records = stub.records(kind);
		return records.get(records.size() - 1);
	}

	@Test
	public void twitterPostSignsInPostsThenGetsTheDuplicateAnswer() throws Exception {
		open("TWPOST");
		signIn();
		assertEquals("ok: You've posted with success", outcome());
		assertEquals("Just tapped an NFC Launcher tag", last("twitter.status").get("status"));
		// Posting the same status a second time must be answered as a duplicate.
		open("TWPOST");
		signIn();
		assertEquals("failed: Posting Failed because of duplicate message...", outcome());
	}

	@Test
	public void twitterPostThatTwitterRefusesShowsTheFailure() throws Exception {
		open("TWNOMS");
		signIn();
		assertEquals("failed: Posting Failed", outcome());
	}

	@Test
	public void twitterFollowSignsInAndFollowsTheName() throws Exception {
		open("TWFOLW");
		signIn();
		assertEquals("ok: You're following prilarolab", outcome());
		assertEquals("prilarolab", last("twitter.follow").get("screen_name"));
	}

	@Test
	public void foursquareChecksInAtTheDeviceLocationThenReusesTheToken() throws Exception {
		// The check-in is made at the device position, and the ll field sent must carry these
		// coordinates exactly.
		placePhoneAt(38.7223, -9.1393);
		open("FSQCHK");
		signIn();
		assertEquals("ok: You've checked in \"Blue Harbor Cafe\"", outcome());
		assertEquals("Connected as Ana Tapper", ShadowToast.getTextOfLatestToast());
		Map<String, String> checkin = last("foursquare.checkin");
		assertEquals("4b5a3c7df964a520e0b828e3", checkin.get("venueid"));
		assertEquals("38.7223,-9.1393", checkin.get("ll"));
		assertEquals(last("foursquare.token").get("access_token"), checkin.get("oauth_token"));

		// The token-record count is kept and the dialogs are reset, so the second check-in's
		// dialog is its own and no sign-in is awaited. An unchanged count and the same oauth_token
		// show that the first token was reused.
		int signIns = stub.records("foursquare.token").size();
		ShadowDialog.reset();
		open("FSQCHK");
		assertEquals("ok: You've checked in \"Blue Harbor Cafe\"", outcome());
		assertEquals(signIns, stub.records("foursquare.token").size());
		assertEquals(checkin.get("oauth_token"), last("foursquare.checkin").get("oauth_token"));
	}

	@Test
	public void foursquareCheckinAtAnUnknownVenueShowsTheFailure() throws Exception {
		placePhoneAt(38.7223, -9.1393);
		open("FSQGON");
		signIn();
		assertEquals("failed: Checkin Failed", outcome());
	}

	@Test
	public void facebookPostPostsTheMessageAndAnEmptyOneGetsTheGraphError() throws Exception {
		open("FBPOST");
		assertEquals("ok: Post Successful", outcome());
		// FBNOMS carries no message, and the Graph error text is shown as the failure.
		open("FBNOMS");
		assertEquals("failed: (#100) Missing message or attachment", outcome());
	}

	@Test
	public void facebookLikeAddFriendAndPageShowTheirOutcome() throws Exception {
		open("FBLIKE");
		assertEquals("ok: Like Successful", outcome());
		open("FBFRND");
		assertEquals("ok: Friend Request Sent", outcome());
		open("FBPAGE");
		assertEquals("ok: Page Shared", outcome());
	}
}
