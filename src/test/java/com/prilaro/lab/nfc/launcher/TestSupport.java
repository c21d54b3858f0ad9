package com.prilaro.lab.nfc.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.prilaro.lab.nfc_launcher_lib.record.TextRecord;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import stubs.StubServer;

/** Small helpers the tests share: the stub server, an installed app, a tapped tag, waiting. */
public final class TestSupport {

	public static final String IMEI = "356938035643809";

	private TestSupport() {
	}

	/** The running stub server, its records cleared. */
	public static StubServer stub() {
		StubServer stub = StubServer.start();
		stub.clear();
		return stub;
	}

	/** Grants the manifest's permissions as an install would; the phone has an IMEI. */
	public static Application install() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String[] permissions = app.getPackageManager()
				.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
		shadowOf(app).grantPermissions(permissions);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
		return app;
	}

	/** The intent the system sends when a tag holding this code (one Text record) is tapped. */
	public static Intent tag(String code) {
		NdefMessage message = new NdefMessage(new NdefRecord[] { TextRecord.newTextRecord(code, Locale.ENGLISH, true) });
		return new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).setType("text/plain")
				.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] { message });
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds; fails after 10 seconds. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; !condition.getAsBoolean(); i++, Thread.sleep(20)) {
			if (i == 500)
				throw new AssertionError("timed out waiting");
			idle();
		}
	}

	/** Waits for at least n stats records and returns them. */
	public static List<Map<String, String>> stats(StubServer stub, int n) throws InterruptedException {
		waitFor(() -> stub.records("stats").size() >= n);
		return stub.records("stats");
	}
}
