/*
 * Drives the tag and QR reading path: a tag or QR Intent goes through start, which yields the
 * Intent the app wants to start. The tests check that Intent's target and data, and also what stub
 * recorded for stats, platform lookups and form posts. A code is looked up once, then served from
 * a file named after it in the app's files directory until that file ages out. Unknown codes lead
 * through the splash screen to a form that posts where the tag was found, and the tests also cover
 * offline and failed-post cases.
 */
package com.prilaro.lab.nfc.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.nfc.NdefRecord;
import android.os.Build;
import android.widget.Spinner;
import android.widget.TextView;

import com.prilaro.lab.nfc.launcher.plugin.utils.AddEventToCalendarActivity;
import com.prilaro.lab.nfc.launcher.plugin.utils.SMSSend;
import com.prilaro.lab.nfc.launcher.plugin.utils.WIFIConfigure;
import com.prilaro.lab.nfc.launcher.screens.FormScreen;
import com.prilaro.lab.nfc.launcher.screens.HomePage;
import com.prilaro.lab.nfc.launcher.screens.ReaderScreen;
import com.prilaro.lab.nfc.launcher.screens.SplashScreen;
import com.prilaro.lab.nfc_launcher_lib.record.URIRecord;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ReadTagTest extends TestSupport {

	/**
	 * Builds the Intent the app receives for a scanned code: only the resultQRCode extra, with no
	 * action or component.
	 */
	private static Intent qr(String text) {
		return new Intent().putExtra("resultQRCode", text);
	}

	@Test
	public void launchSendsTheRunStat() throws Exception {
		// Launching through start and then building HomePage from its result is what must produce
		// a stat of kind 40. stats is given the expected count, and the first record is checked
		// for the IMEI, the OS string and the installed version name.
		Robolectric.buildActivity(HomePage.class, start(new Intent(Intent.ACTION_MAIN))).setup();
		Map<String, String> stat = stats("40", 1).get(0);
		assertEquals(IMEI, stat.get("imei"));
		assertEquals("android " + Build.VERSION.RELEASE, stat.get("so"));
		assertEquals(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName, stat.get("apkv"));
	}

	@Test
	public void tagRunsItsActionThenFromCacheUntilItExpires() throws Exception {
		// A first tap finds no cached entry, so the stat's cache field is 0 and the platform
		// records the tapped code once. The stat fields are joined in a fixed order so that a
		// single assertion covers all five.
		assertEquals("http://www.example.org/welcome", start(tag("!L_URL001")).getDataString());
		Map<String, String> stat = stats("45", 1).get(0);
		assertEquals("45 901 501 0 http://www.example.org/welcome",
				String.join(" ", stat.get("sd"), stat.get("appid"), stat.get("discoverycode"), stat.get("cache"), stat.get("url")));
		assertEquals("!L_URL001", stub.records("platform").get(0).get("code"));

		// The same code again repeats the action, but cache turns to 1 and the platform still has
		// one record, so the answer came from the cached file.
		assertEquals("http://www.example.org/welcome", start(tag("!L_URL001")).getDataString());
		assertEquals("1", stats("45", 2).get(1).get("cache"));
		assertEquals(1, stub.records("platform").size());

		// The cache file is named exactly after the code inside getFilesDir. Backdating it by 31
		// minutes is enough for the next tap to treat it as expired: cache goes back to 0 and a
		// second platform lookup is made.
		File cached = new File(app.getFilesDir(), "!L_URL001");
		cached.setLastModified(System.currentTimeMillis() - 31 * 60000L);
		assertEquals("http://www.example.org/welcome", start(tag("!L_URL001")).getDataString());
		assertEquals("0", stats("45", 3).get(2).get("cache"));
		assertEquals(2, stub.records("platform").size());
	}

	@Test
	public void uriRecordExpandsItsPrefixAndAnEmptyOrUnknownOneIsIllegal() {
		assertEquals("http://example.org", URIRecord.parseWellKnown(URIRecord.newURIRecord("example.org", "http://")).uri.toString());
		// An empty payload has no prefix byte at all, and { 36, 'x' } carries a prefix byte the
		// test expects to be unknown. Both must make parseWellKnown throw
		// IllegalArgumentException.
		for (byte[] payload : new byte[][] { {}, { 36, 'x' } }) {
			NdefRecord bad = new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_URI, new byte[0], payload);
			assertThrows(IllegalArgumentException.class, () -> URIRecord.parseWellKnown(bad));
		}
	}

	@Test
	public void secureUrlOpensAsItIs() throws Exception {
		// An https target comes back with its scheme and path unchanged.
		assertEquals("https://www.example.org/secure", start(tag("!L_URLSEC")).getDataString());
	}

	@Test
	public void bluetoothStatListsEveryAddress() throws Exception {
		// The stat of kind 56 is not awaited by start, so the test waits for one to arrive. Every
		// such record must then list each address followed by a semicolon, the last one included.
		start(tag("!L_POP1"));
		waitFor(() -> stub.records("stats").stream().anyMatch(s -> "56".equals(s.get("sd"))));
		for (Map<String, String> s : stub.records("stats"))
			if ("56".equals(s.get("sd")))
				assertEquals("00:11:22:33:44:55;66:77:88:99:AA:BB;", s.get("macadress"));
	}

	@Test
	public void qrCodesLeadWhereTheirContentSays() throws Exception {
		assertEquals("http://www.example.org/welcome", start(qr("!L_URL001")).getDataString());
		assertEquals(1, stub.records("platform").size());
		assertEquals("http://www.example.org/qr", start(qr("www.example.org/qr")).getDataString());
		assertEquals("https://www.example.org/secure", start(qr("https://www.example.org/secure")).getDataString());
		// SMSTO:number:text splits at the colons into the number and msg extras for SMSSend. With
		// no text part, msg comes out empty, so the joined string ends in a space.
		Intent sms = start(qr("SMSTO:+15550100:Hello"));
		assertEquals(SMSSend.class.getName() + " +15550100 Hello",
				sms.getComponent().getClassName() + " " + sms.getStringExtra("number") + " " + sms.getStringExtra("msg"));
		Intent number = start(qr("SMSTO:+15550100"));
		assertEquals("+15550100 ", number.getStringExtra("number") + " " + number.getStringExtra("msg"));
		// DTSTART and DTEND pass on unchanged as the sStart and sEend extras, SUMMARY becomes
		// title, and LOCATION goes into the extra named country. The description continues onto a
		// folded line that begins with a space.
		Intent event = start(qr("BEGIN:VEVENT\nSUMMARY:Launch\nLOCATION:Lisbon\nDTSTART:2031-06-15 14:00\nDTEND:2031-06-15 16:00\nDESCRIPTION:Doors open\n at noon\nEND:VEVENT"));
		assertEquals(AddEventToCalendarActivity.class.getName() + " Launch Lisbon 2031-06-15 14:00 2031-06-15 16:00",
				String.join(" ", event.getComponent().getClassName(), event.getStringExtra("title"), event.getStringExtra("country"),
						event.getStringExtra("sStart"), event.getStringExtra("sEend")));
		// T:WPA becomes the type WPA_PSK. With no T and an empty P, the password is an empty
		// string and the type is null, as the double space and the null in the expected string
		// show.
		Intent wifi = start(qr("WIFI:S:Home;T:WPA;P:secret;;"));
		assertEquals(WIFIConfigure.class.getName() + " Home secret WPA_PSK", String.join(" ", wifi.getComponent().getClassName(),
				wifi.getStringExtra("ssid"), wifi.getStringExtra("networkPass"), wifi.getStringExtra("type")));
		Intent open = start(qr("WIFI:S:Cafe;P:;;"));
		assertEquals("Cafe  null", String.join(" ", open.getStringExtra("ssid"), open.getStringExtra("networkPass"), open.getStringExtra("type")));
		// TEL: leads to ACTION_DIAL with a lowercase tel: URI.
		Intent dial = start(qr("TEL:+15550100"));
		assertEquals(Intent.ACTION_DIAL + " tel:+15550100", dial.getAction() + " " + dial.getDataString());
		// Text matching none of the recognised forms is shown as the message of an alert dialog.
		start(qr("Just some words"));
		assertEquals("Just some words", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void unknownCodeAsksWhereTheTagWasAndSendsTheForm() throws Exception {
		// An unknown code leads to SplashScreen. The form screen is started some time after the
		// splash setup, so the test waits for a started activity before building it.
		Intent splash = start(tag("!L_ZZZ999"));
		assertEquals(SplashScreen.class.getName(), splash.getComponent().getClassName());
		Robolectric.buildActivity(SplashScreen.class, splash).setup();
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		FormScreen form = Robolectric.buildActivity(FormScreen.class, next()).setup().get();
		Spinner countries = form.findViewById(R.id.comboCountries);
		// The country list comes from the Intent the splash screen built, and index 1 is Spain.
		// The post must carry its id in co along with the name, city and brand, keeping the accent
		// and the ampersand intact.
		assertEquals("Spain", countries.getAdapter().getItem(1));
		countries.setSelection(1);
		((TextView) form.findViewById(R.id.cityText)).setText("Vila Nova");
		((TextView) form.findViewById(R.id.brandText)).setText("Café & Co");
		touch(form, R.id.btnSend);
		waitFor(form::isFinishing);
		Map<String, String> sent = stub.records("form").get(0);
		assertEquals("34 Spain Vila Nova Café & Co", String.join(" ", sent.get("co"), sent.get("country"), sent.get("ci"), sent.get("b")));
		assertEquals("Thank You for your contribution", ShadowToast.getTextOfLatestToast());
		// After a successful post the app thanks the user and returns home, flagged as in-app
		// navigation.
		Intent home = next();
		assertEquals(HomePage.class.getName(), home.getComponent().getClassName());
		assertTrue(home.getBooleanExtra("isInAppNavigation", false));

		// A second form is built from the first one's Intent, with the stub's /nfclget/nfct
		// endpoint dropped. The post fails, the toast reports no network, the form still finishes,
		// and nothing is started.
		FormScreen again = Robolectric.buildActivity(FormScreen.class, form.getIntent()).setup().get();
		stub.drop("/nfclget/nfct");
		touch(again, R.id.btnSend);
		waitFor(again::isFinishing);
		assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
		assertNull(next());

		// With empty country lists nothing can be selected, and the same no-network toast is
		// expected right after the tap, with no wait.
		Intent none = new Intent().putStringArrayListExtra("countries", new ArrayList<String>())
				.putStringArrayListExtra("countriesID", new ArrayList<String>());
		touch(Robolectric.buildActivity(FormScreen.class, none).setup().get(), R.id.btnSend);
		assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void offlineTapShowsNetworkUnavailable() throws Exception {
		// With no active network, the tap shows the network_unavailable message in a dialog and no
		// platform lookup is recorded.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		start(tag("!L_URL001"));
		assertEquals(app.getString(R.string.network_unavailable),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(0, stub.records("platform").size());
	}

	@Test
	public void readerScreenHandsATappedTagOn() throws Exception {
		// ReaderScreen hands a new tag Intent on to ActionDecision. Running that Intent through
		// start gives the same target and appid as a direct tap.
		HomePage home = Robolectric.buildActivity(HomePage.class, new Intent().putExtra("isInAppNavigation", true)).setup().get();
		touch(home, R.id.button_reader);
		Intent reader = next();
		assertEquals(ReaderScreen.class.getName(), reader.getComponent().getClassName());
		ActivityController<ReaderScreen> screen = Robolectric.buildActivity(ReaderScreen.class, reader).setup();
		screen.newIntent(tag("!L_URL001"));
		Intent handed = next();
		assertEquals(ActionDecision.class.getName(), handed.getComponent().getClassName());
		assertEquals("http://www.example.org/welcome", start(handed).getDataString());
		assertEquals("901", stats("45", 1).get(0).get("appid"));
	}
}
