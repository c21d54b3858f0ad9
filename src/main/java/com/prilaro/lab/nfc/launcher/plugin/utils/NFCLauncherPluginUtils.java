/*
 * Holds helpers the plugin activities share: a lookup for the newest location fix, the outcome
 * dialog that ends a plugin activity, and a WebView sign-in dialog that reports through
 * SignInListener. The dialogs are built from the given activity or context and shown at once. No
 * helper keeps state between calls.
 */
package com.prilaro.lab.nfc.launcher.plugin.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilaro.R;

/**
 * Helpers shared by the plugins.
 */
public class NFCLauncherPluginUtils {

	/**
	 * Returns the newest last known location of any provider, or null when the device has none.
	 */
	public Location getLocation(Activity activity) {
		LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		// getProviders(false) also lists disabled providers, so a fix cached by a provider that is
		// now off can still win.
		for (String provider : locationManager.getProviders(false)) {
			Location location = locationManager.getLastKnownLocation(provider);
			// Keeps the later fix: between fixes taken at 1000 ms and 5000 ms, the one at 5000 ms
			// wins. A provider with no cached fix is skipped.
			if (location != null && (best == null || location.getTime() > best.getTime())) {
				best = location;
			}
		}
		return best;
	}

	/**
	 * Shows a plugin's outcome in custom_dialog: its icon and title, the success or failure icon
	 * and the description. OK, or cancelling the dialog, finishes the activity.
	 */
	public static Dialog showOutcome(final Activity activity, int icon, String title, boolean success, String description) {
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_dialog);
		((ImageView) dialog.findViewById(R.id.image_social)).setImageResource(icon);
		((TextView) dialog.findViewById(R.id.text_social)).setText(title);
		((ImageView) dialog.findViewById(R.id.image_success)).setImageResource(success ? R.drawable.success_icon : R.drawable.failed_icon);
		((TextView) dialog.findViewById(R.id.text_description)).setText(description);
		ImageButton btnOK = (ImageButton) dialog.findViewById(R.id.button_ok);
		btnOK.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent p) {
				// Acts on touch-down rather than on a click; the later events of the same touch
				// return false.
				if (p.getAction() == MotionEvent.ACTION_DOWN) {
					dialog.dismiss();
					activity.finish();
					return true;
				}
				return false;
			}
		});
		dialog.show();
		// dismiss on OK does not fire this listener, so finish runs once whichever way the dialog
		// closes.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				activity.finish();
			}
		});
		return dialog;
	}

	/**
	 * Shows a sign-in page in a WebView dialog. Its redirect to callbackUrl closes the dialog and
	 * goes to the listener; so does cancelling the dialog.
	 */
	public static void showSignInPage(Context context, String url, final String callbackUrl, final SignInListener listener) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		WebView webView = new WebView(context);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith(callbackUrl)) {
					dialog.dismiss();
					listener.onRedirect(Uri.parse(url));
					return true;
				}
				return false;
			}
		});
		dialog.setContentView(webView);
		// The dismiss in the redirect path is not a cancel, so the listener gets either onRedirect
		// or onCancel, never both.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface d) {
				listener.onCancel();
			}
		});
		webView.loadUrl(url);
		dialog.show();
	}

	/**
	 * Receives how showSignInPage ended: the callback redirect URI, or a cancelled dialog.
	 */
	public interface SignInListener {
		public void onRedirect(Uri redirect);

		public void onCancel();
	}
}
