/*
 * The constructor builds a twitter4j client from the consumer keys and signs it in at once if a
 * token pair is stored. authorize() replaces the client and runs OAuth in three steps. First it
 * gets a request token on a worker thread, then it shows the sign-in page, then processVerifier()
 * trades the verifier for an access token on another worker thread. Results and errors reach the
 * listener on the main thread through mHandler, and fail() is the shared error path.
 * updateStatus() and follow() use whichever client is current.
 */
package com.prilaro.lab.nfc.launcher.plugin.twitter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;

import com.prilaro.lab.nfc.launcher.plugin.utils.NFCLauncherPluginUtils;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;

/**
 * Twitter through twitter4j: OAuth sign-in in a WebView dialog, the session kept in
 * SharedPreferences, and the calls TwitterPost and TwitterFollow make. twitter4j takes the
 * Twitter URLs from its own settings (twitter4j.restBaseURL, twitter4j.oauth.*URL).
 */
public class TwitterApp {

	public static final String CALLBACK_URL = "twitterapp://connect";
	private static final String SHARED = "Twitter_Preferences";
	private static final String TOKEN = "access_token";
	private static final String SECRET = "access_token_secret";

	private Context mContext;
	private String mConsumerKey, mSecretKey;
	private Twitter mTwitter;
	private SharedPreferences mSession;
	private AccessToken mAccessToken;
	private TwDialogListener mListener;
	private ProgressDialog mProgressDlg;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public TwitterApp(Context context, String consumerKey, String secretKey) {
		mContext = context;
		mConsumerKey = consumerKey;
		mSecretKey = secretKey;
		mProgressDlg = new ProgressDialog(context);
		mProgressDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mSession = context.getSharedPreferences(SHARED, Context.MODE_PRIVATE);
		mTwitter = new TwitterFactory().getInstance();
		mTwitter.setOAuthConsumer(consumerKey, secretKey);
		if (mSession.getString(TOKEN, null) != null) {
			// The secret is read with the same null default. Only the presence of the token
			// decides whether a session is restored.
			mAccessToken = new AccessToken(mSession.getString(TOKEN, null), mSession.getString(SECRET, null));
			mTwitter.setOAuthAccessToken(mAccessToken);
		}
	}

	public void setListener(TwDialogListener listener) {
		mListener = listener;
	}

	public boolean hasAccessToken() {
		// True for a stored or newly obtained token, until resetAccessToken() is called.
		return mAccessToken != null;
	}

	/** Forgets the kept session; the client signed in by this object stays signed in. */
	public void resetAccessToken() {
		mSession.edit().remove(TOKEN).remove(SECRET).commit();
		mAccessToken = null;
	}

	/**
	 * Blocks on the network in the calling thread; errors reach the caller as TwitterException.
	 */
	public void updateStatus(String status) throws TwitterException {
		mTwitter.updateStatus(status);
	}

	public void follow(String screenName) throws TwitterException {
		mTwitter.createFriendship(screenName);
	}

	/**
	 * Starts a new sign-in: gets a request token off the UI thread, then shows Twitter's
	 * authorize page. The listener hears the outcome.
	 */
	public void authorize() {
		// A fresh client that holds only the consumer keys, so the request token below belongs to
		// this sign-in.
		mTwitter = new TwitterFactory().getInstance();
		mTwitter.setOAuthConsumer(mConsumerKey, mSecretKey);
		mProgressDlg.setMessage("Initializing ...");
		mProgressDlg.show();
		new Thread() {
			@Override
			public void run() {
				try {
					// The request token stays in mTwitter, and processVerifier() uses the same
					// client to trade it. mTwitter must therefore not be replaced between the two
					// steps.
					final String authUrl = mTwitter.getOAuthRequestToken(CALLBACK_URL).getAuthorizationURL();
					mHandler.post(new Runnable() {
						public void run() {
							mProgressDlg.dismiss();
							showLoginDialog(authUrl);
						}
					});
				} catch (Exception e) {
					fail("Error getting request token: " + e.getMessage());
				}
			}
		}.start();
	}

	private void showLoginDialog(String authUrl) {
		NFCLauncherPluginUtils.showSignInPage(mContext, authUrl, CALLBACK_URL, new NFCLauncherPluginUtils.SignInListener() {
			public void onRedirect(Uri redirect) {
				// A denied sign-in redirects without oauth_verifier, which arrives here as null.
				processVerifier(redirect.getQueryParameter("oauth_verifier"));
			}

			public void onCancel() {
				mListener.onError("Sign-in cancelled");
			}
		});
	}

	/** Trades the verifier for an access token and keeps it as the session. */
	private void processVerifier(final String verifier) {
		if (verifier == null) {
			mListener.onError("Authorization denied");
			return;
		}
		mProgressDlg.setMessage("Finalizing ...");
		mProgressDlg.show();
		new Thread() {
			@Override
			public void run() {
				try {
					final AccessToken accessToken = mTwitter.getOAuthAccessToken(verifier);
					// Stored from the worker thread before the main thread learns of it; commit()
					// blocks until the write is done.
					mSession.edit().putString(TOKEN, accessToken.getToken())
							.putString(SECRET, accessToken.getTokenSecret()).commit();
					mHandler.post(new Runnable() {
						public void run() {
							// Set on the main thread together with the listener call, so
							// hasAccessToken() turns true only when onComplete runs.
							mAccessToken = accessToken;
							mProgressDlg.dismiss();
							mListener.onComplete(accessToken.getScreenName());
						}
					});
				} catch (Exception e) {
					fail("Error getting access token: " + e.getMessage());
				}
			}
		}.start();
	}

	/**
	 * Called from worker threads, so it posts to the main thread before touching the dialog and
	 * the listener.
	 */
	private void fail(final String error) {
		mHandler.post(new Runnable() {
			public void run() {
				mProgressDlg.dismiss();
				mListener.onError(error);
			}
		});
	}

	public interface TwDialogListener {
		public void onComplete(String value);

		public void onError(String value);
	}
}
