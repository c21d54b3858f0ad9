/*
 * Sign-in runs in two stages. authorize() opens the sign-in page, and its redirect hands a code to
 * getAccessToken(). On a worker thread, getAccessToken() swaps the code for a token, reads the
 * user's name, stores both, and then reports to the listener on the main thread. mAccessToken and
 * the preferences are the shared state: the constructor loads the token, getAccessToken() replaces
 * it, and makeCheckin() reads it. All HTTP goes through request(), and encode() URL-encodes every
 * parameter.
 */
package com.prilaro.lab.nfc.launcher.plugin.foursquare;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;

import com.prilaro.lab.nfc.launcher.plugin.utils.NFCLauncherPluginUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Foursquare through its OAuth 2 web flow and v2 API: sign-in in a WebView dialog, the access
 * token and the user's name kept in SharedPreferences, and check-ins. The base URLs are
 * settings: the system properties foursquare.oauthURL and foursquare.apiURL, by default
 * Foursquare's own.
 */
public class FoursquareApp {

	public static final String CALLBACK_URL = "foursquareapp://connect";
	/**
	 * Sent as the v parameter on every API call.
	 */
	private static final String API_VERSION = "20120610";
	private static final String SHARED = "Foursquare_Preferences";
	private static final String TOKEN = "access_token";
	private static final String USER_NAME = "user_name";

	private Context mContext;
	private String mClientId, mClientSecret;
	private String mAccessToken;
	private SharedPreferences mSession;
	private FsqAuthListener mListener;
	private ProgressDialog mProgress;
	/**
	 * Bound to the main looper, so posted results reach the progress dialog and the listener on
	 * the UI thread, whichever thread posts them.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public FoursquareApp(Context context, String clientId, String clientSecret) {
		mContext = context;
		mClientId = clientId;
		mClientSecret = clientSecret;
		mProgress = new ProgressDialog(context);
		mProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mSession = context.getSharedPreferences(SHARED, Context.MODE_PRIVATE);
		// Null until a sign-in has completed once.
		mAccessToken = mSession.getString(TOKEN, null);
	}

	public void setListener(FsqAuthListener listener) {
		mListener = listener;
	}

	public boolean hasAccessToken() {
		return mAccessToken != null;
	}

	public String getUserName() {
		// Empty when no name was stored.
		return mSession.getString(USER_NAME, "");
	}

	/** Shows Foursquare's authorize page; its redirect to CALLBACK_URL carries the code. */
	public void authorize() {
		String url = oauthURL() + "authenticate?client_id=" + encode(mClientId)
				+ "&response_type=code&display=touch&redirect_uri=" + encode(CALLBACK_URL);
		// setListener() must be called first, because every outcome of the sign-in goes to
		// mListener.
		NFCLauncherPluginUtils.showSignInPage(mContext, url, CALLBACK_URL, new NFCLauncherPluginUtils.SignInListener() {
			public void onRedirect(Uri redirect) {
				// A redirect without a code reports its error parameter. If that parameter is
				// missing too, the message ends in "null".
				if (redirect.getQueryParameter("code") != null) {
					getAccessToken(redirect.getQueryParameter("code"));
				} else {
					mListener.onFail("Authorization failed: " + redirect.getQueryParameter("error"));
				}
			}

			public void onCancel() {
				mListener.onFail("Sign-in cancelled");
			}
		});
	}

	/** Trades the code for an access token off the UI thread, then keeps it with the user's name. */
	private void getAccessToken(final String code) {
		mProgress.setMessage("Getting access token ...");
		mProgress.show();
		new Thread() {
			@Override
			public void run() {
				String error = null;
				try {
					// The first exchange sends the code, client id and secret for a token. A
					// missing access_token field throws, and the exception becomes the error.
					String token = new JSONObject(request(oauthURL() + "access_token?client_id=" + encode(mClientId)
							+ "&client_secret=" + encode(mClientSecret) + "&grant_type=authorization_code&redirect_uri="
							+ encode(CALLBACK_URL) + "&code=" + encode(code), null)).getString(TOKEN);
					JSONObject user = new JSONObject(request(apiURL() + "users/self?oauth_token=" + encode(token)
							+ "&v=" + API_VERSION, null)).getJSONObject("response").getJSONObject("user");
					// Missing parts give empty strings that trim removes. A first name alone gives
					// just that name, and neither part gives "".
					String name = (user.optString("firstName") + " " + user.optString("lastName")).trim();
					// The token is stored before mAccessToken is set. Both happen only when both
					// requests succeed.
					mSession.edit().putString(TOKEN, token).putString(USER_NAME, name).commit();
					mAccessToken = token;
				} catch (Exception e) {
					// The message becomes the failure text, for example "HTTP 400: ..." from
					// request().
					error = e.getMessage();
				}
				final String failure = error;
				mHandler.post(new Runnable() {
					public void run() {
						// On both paths the dialog is dismissed before the listener runs.
						mProgress.dismiss();
						if (failure == null) {
							mListener.onSuccess();
						} else {
							mListener.onFail(failure);
						}
					}
				});
			}
		}.start();
	}

	/** Checks in at the venue from the given place; returns the venue's name, or null on failure. */
	public String makeCheckin(String venueId, double latitude, double longitude) {
		// Blocks on the network in the calling thread. Without a stored token, encode(null) throws
		// and the result is null.
		try {
			// A POST with a form body. For example, latitude 40.5 and longitude -3.25 give
			// ll=40.5,-3.25.
			JSONObject response = new JSONObject(request(apiURL() + "checkins/add", "venueId=" + encode(venueId)
					+ "&ll=" + latitude + "," + longitude + "&oauth_token=" + encode(mAccessToken) + "&v=" + API_VERSION));
			return response.getJSONObject("response").getJSONObject("checkin").getJSONObject("venue").getString("name");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** GET, or POST of a form when body is not null; an HTTP error throws with the answer. */
	private static String request(String url, String body) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			if (body != null) {
				// A non-null body turns the request into a POST of that form.
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = connection.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			int status = connection.getResponseCode();
			// Statuses of 400 and above carry their body on the error stream, which may be null.
			InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// The null check covers an absent error stream, and the loop stops at the end of the
			// stream.
			for (int n; in != null && (n = in.read(buffer)) > 0;) {
				text.write(buffer, 0, n);
			}
			if (status >= 400) {
				// For example, a 401 throws with "HTTP 401: " followed by the server's answer.
				throw new IOException("HTTP " + status + ": " + text.toString("UTF-8"));
			}
			return text.toString("UTF-8");
		} finally {
			// Runs on every path, including the throw above.
			connection.disconnect();
		}
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported, so this is not expected to run.
			throw new IllegalStateException(e);
		}
	}

	private static String oauthURL() {
		// A system property overrides the default base. It must end in a slash, because paths are
		// appended directly.
		return System.getProperty("foursquare.oauthURL", "https://foursquare.com/oauth2/");
	}

	private static String apiURL() {
		return System.getProperty("foursquare.apiURL", "https://api.foursquare.com/v2/");
	}

	public interface FsqAuthListener {
		public void onSuccess();

		public void onFail(String error);
	}
}
