/*
 * Base class for the app's Robolectric tests. Before each test it starts the stub server, clears
 * it, and installs the app with its requested permissions and a device ID. Tests then drive
 * screens through these helpers. A tag tap becomes an NDEF_DISCOVERED intent fed to
 * ActionDecision. Whatever the app starts in response is read from the application shadow's queue,
 * one intent per next() call. Stats the app sends show up as the stub server's "stats" records.
 * stats() and executed() poll for them while idling the main looper, because a stat may not be
 * there yet when the call that triggers it returns.
 */
package com.prilaro.lab.nfc.launcher;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;

import com.prilaro.lab.nfc_launcher_lib.record.TextRecord;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StubServer;

/**
 * What the tests share: each starts with the stub server's records cleared and the app installed;
 * helpers tap a tag, touch a button, follow the screens started and wait for stats.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TestSupport {

	public static final String IMEI = "356938035643809";

	protected StubServer stub;
	protected Application app;

	@Before
	public void setUpPhone() throws Exception {
		stub = StubServer.start();
		stub.clear();
		// Installs after clear(), so nothing the install step might send is mixed with records
		// left from an earlier test.
		app = install();
	}

	/** Grants the manifest's permissions as an install would; the phone has an IMEI. */
	public static Application install() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String[] permissions = app.getPackageManager()
				.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
		// Grants every permission the manifest requests, the dangerous ones included, so the app
		// never reaches a permission prompt.
		shadowOf(app).grantPermissions(permissions);
		// The IMEI is set as the TelephonyManager device ID.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
		return app;
	}

	/** The intent the system sends when a tag holding this code (one Text record) is tapped. */
	public static Intent tag(String code) {
		NdefMessage message = new NdefMessage(new NdefRecord[] { TextRecord.newTextRecord(code, Locale.ENGLISH, true) });
		// The system types an NDEF_DISCOVERED intent for a well-known Text record as text/plain,
		// so the same type is set here for intent filters that match on it.
		return new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).setType("text/plain")
				.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] { message });
	}

	/** Gives the phone a last known GPS location, taken now. */
	protected void placePhoneAt(double latitude, double longitude) {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(latitude);
		here.setLongitude(longitude);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
	}

	/** Taps a tag holding the code; returns the first screen or app it opens (null: none). */
	protected Intent tap(String code) {
		return start(tag(code));
	}

	/** Starts ActionDecision with this intent; returns the first screen or app it opens. */
	protected Intent start(Intent intent) {
		// setup() runs create, start and resume, so the activity has made its decision and started
		// whatever it starts before next() is read. If it starts nothing, the result is null.
		Robolectric.buildActivity(ActionDecision.class, intent).setup();
		return next();
	}

	/** The next screen or app the app started, or null. */
	protected Intent next() {
		// Each call removes the intent it returns from Robolectric's queue, so successive calls
		// walk through started activities in order, and a consumed intent is not seen again.
		return shadowOf(app).getNextStartedActivity();
	}

	/** Touches the view as a finger does: the app's buttons act on touch down. */
	protected static void touch(Activity activity, int id) {
		// Only an ACTION_DOWN at (0, 0) is sent, with no ACTION_UP, so an OnClickListener would
		// not fire. Only code acting on touch down reacts.
		activity.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
	}

	public static void idle() {
		// Runs the tasks queued on the main looper that are due now. Work posted back from other
		// threads is picked up only by a later call.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds; fails after 10 seconds. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// The condition is tested first, so one that already holds returns without idling.
		// Otherwise each round checks the 10000 ms deadline, idles the looper, then sleeps 20 ms
		// so other threads can progress.
		for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(20)) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			idle();
		}
	}

	/** Waits for at least n stats of this statistical definition (sd) and returns them. */
	protected List<Map<String, String>> stats(String sd, int n) throws InterruptedException {
		waitFor(() -> stats(sd).size() >= n);
		// The list is read again after the wait, so it can hold more than n stats if more arrived
		// meanwhile.
		return stats(sd);
	}

	private List<Map<String, String>> stats(String sd) {
		// Records with no "sd" field are dropped, since sd.equals(null) is false.
		return stub.records("stats").stream().filter(s -> sd.equals(s.get("sd"))).collect(Collectors.toList());
	}

	/** Waits for the executed (result 1) stat of this kind and action, and returns it. */
	protected Map<String, String> executed(String sd, String appId) throws InterruptedException {
		try {
			waitFor(() -> find(sd, appId) != null);
		} catch (AssertionError e) {
			// fail() throws, so on a timeout the return below is not reached. The message lists
			// every stats record to show what did arrive.
			fail("no executed stat " + sd + "/" + appId + " in " + stub.records("stats"));
		}
		return find(sd, appId);
	}

	private Map<String, String> find(String sd, String appId) {
		// Takes the first matching record in the server's order. "result" must be the string "1".
		for (Map<String, String> s : stats(sd))
			if (appId.equals(s.get("appid")) && "1".equals(s.get("result")))
				return s;
		return null;
	}
}
