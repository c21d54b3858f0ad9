/*
 * Runs the app once as a phone would, for a person to watch rather than to assert. It enables NFC,
 * starts ActionDecision with a tag, a QR text or the launcher Intent, then follows each started
 * Intent into the next screen. show prints every visible text and button of a screen, plus any
 * dialogs and toasts not yet printed, which the two counters track. After a pause for background
 * work, it prints the stats stub received and draws the last screen to target/screen.png.
 */
package com.prilaro.lab.nfc.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: plays the phone's part and starts the app, printing each screen that opens.
 * Run it with `mvn -q test -Dtest=Start` and, optionally, -Dcode=<launcher code> (a tag holding
 * it is tapped) or -Dqr=<text> (a scanned QR code). Not part of the default test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends TestSupport {

	/**
	 * Counts of dialogs and toasts already printed, so printNews prints only the new ones.
	 */
	private int dialogsShown;
	private int toastsShown;

	@Test
	public void start() throws Exception {
		// NFC is declared present and enabled, so the app finds an NFC adapter it can use.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
		String code = System.getProperty("code");
		String qr = System.getProperty("qr");
		Intent intent;
		if (code != null) {
			intent = tag(code);
		} else if (qr != null) {
			intent = new Intent(app, ActionDecision.class).putExtra("resultQRCode", qr);
		} else {
			intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		}
		Activity last = show(Robolectric.buildActivity(ActionDecision.class, intent).setup().get());
		// At most ten further screens are followed, which bounds screens that keep starting each
		// other. A null from next() ends the loop early.
		for (int screens = 0; screens < 10; screens++) {
			Intent next = next();
			if (next == null) {
				break;
			}
			// Intents with no component or for another package are printed but not built. Only
			// screens of this app are set up.
			if (next.getComponent() == null || !next.getComponent().getPackageName().equals(app.getPackageName())) {
				System.out.println("Intent sent out of the app: " + next + " " + next.getExtras());
				continue;
			}
			Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			last = show(Robolectric.buildActivity(screen, next).setup().get());
		}
		// The sleep gives background work time to finish, and the looper idle then runs what it
		// posted, before news and stats are printed.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		printNews();
		for (Map<String, String> stat : stub.records("stats")) {
			System.out.println("Stat received by the stats server: " + stat);
		}
		screenshot(last, "target/screen.png");
	}

	private Activity show(Activity activity) {
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("== Screen " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));
		printTexts(activity.getWindow().getDecorView(), "   ");
		printNews();
		return activity;
	}

	private void printNews() {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		// dialogsShown advances through getShownDialogs, so each dialog is printed once however
		// often printNews runs.
		for (; dialogsShown < dialogs.size(); dialogsShown++) {
			System.out.println("   Dialog:");
			printTexts(dialogs.get(dialogsShown).getWindow().getDecorView(), "      ");
		}
		// Only the latest toast's text can be read, so if several toasts appeared since the last
		// print, only the last one is printed.
		if (ShadowToast.shownToastCount() > toastsShown) {
			toastsShown = ShadowToast.shownToastCount();
			System.out.println("   Toast: " + ShadowToast.getTextOfLatestToast());
		}
	}

	private void printTexts(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Non-empty text is printed first. Otherwise a content description is printed as a button.
		// Invisible views and everything under them are skipped.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + "text: " + ((TextView) view).getText());
		} else if (view.getContentDescription() != null) {
			System.out.println(indent + "button: " + view.getContentDescription());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}

	/** Draws the screen, and over it the dialog shown last if it is still showing. */
	private void screenshot(Activity activity, String file) throws Exception {
		// The canvas is 480 by 800. The screen is measured EXACTLY to that size, while the dialog
		// is measured AT_MOST so it keeps its own size, drawn centred over a translucent black
		// layer.
		int width = 480;
		int height = 800;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		draw(activity.getWindow().getDecorView(), canvas, View.MeasureSpec.EXACTLY);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			canvas.drawColor(0x99000000);
			draw(dialog.getWindow().getDecorView(), canvas, View.MeasureSpec.AT_MOST);
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Last screen drawn to " + file);
	}

	private static void draw(View root, Canvas canvas, int mode) {
		root.measure(View.MeasureSpec.makeMeasureSpec(canvas.getWidth(), mode),
				View.MeasureSpec.makeMeasureSpec(canvas.getHeight(), mode));
		root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
		canvas.save();
		// Centres the root on the canvas. save and restore keep this translation from carrying
		// over into the next draw.
		canvas.translate((canvas.getWidth() - root.getWidth()) / 2f, (canvas.getHeight() - root.getHeight()) / 2f);
		root.draw(canvas);
		canvas.restore();
	}
}
