/*
 * Each test taps a tag code through TestSupport's tap, then checks the Intent it returns or the
 * state a shadowed system service is left in. It then calls executed to confirm the statistic was
 * recorded under the action's sd and appid. Robolectric shadows play the package manager, Wi-Fi,
 * accounts, Bluetooth, audio and settings, so each hand-over is checked inside the test process.
 */
package com.prilaro.lab.nfc.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.provider.AlarmClock;
import android.provider.Settings;
import android.widget.TextView;

import com.prilaro.lab.nfc.launcher.plugin.utils.SMSSend;
import com.prilaro.lab.nfc.launcher.plugin.utils.WIFIConfigure;
import com.prilaro.lab.nfc.launcher.screens.SplashScreen;
import com.prilaro.lab.nfc.launcher.utils.SimpleCrypto;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Tag actions that hand over to the phone or another app; action 11 is in ReadTagTest. */
public class HandOverActionsTest extends TestSupport {

	/**
	 * Registers the package together with a MAIN/LAUNCHER activity named pkg + ".Main", so the
	 * app's launch intent resolves to that activity.
	 */
	private void installWithLauncher(String pkg) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		shadowOf(app.getPackageManager()).installPackage(info);
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
	}

	@Test
	public void installedAppIsLaunchedWithTheCodeId() throws Exception {
		installWithLauncher("com.example.shop");
		Intent launch = tap("!L_APPRUN");
		// The launch intent carries 1001 as responseString, and the statistic is recorded with sd
		// 60 and appid 1101.
		assertEquals("com.example.shop/com.example.shop.Main 1001",
				launch.getComponent().flattenToString() + " " + launch.getStringExtra("responseString"));
		executed("60", "1101");
	}

	@Test
	public void missingAppOpensItsMarketPageAndItsInstallIsReported() throws Exception {
		// With the package absent, the same tag opens the market page and records sd 44.
		// stub.clear then empties the stub before the install broadcast is played.
		assertEquals("market://details?id=com.example.shop", tap("!L_APPRUN").getDataString());
		executed("44", "1101");
		stub.clear();
		Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.shop"));
		// Robolectric keeps only the actions of a manifest filter, so the system's delivery is played here.
		for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers())
			if (w.intentFilter.hasAction(Intent.ACTION_PACKAGE_ADDED))
				w.broadcastReceiver.onReceive(app, added);
		// The install report repeats sd 44 and appid 1101 and adds the package name taken from the
		// broadcast's package: URI.
		Map<String, String> stat = stats("44", 1).get(0);
		assertEquals("44 com.example.shop 1101", stat.get("sd") + " " + stat.get("packagename") + " " + stat.get("appid"));
	}

	@Test
	public void playVideoViewsTheUrlAsAudio() throws Exception {
		Intent view = tap("!L_PLAYVD");
		assertEquals("http://video.example.org/clip.mp4 audio/*", view.getDataString() + " " + view.getType());
		executed("46", "1105");
	}

	@Test
	public void youTubeVideoOpensByItsId() throws Exception {
		// Only the video id goes into the vnd.youtube URI. The media actions share sd 46 and are
		// told apart by appid.
		assertEquals("vnd.youtube:dQw4w9WgXcQ", tap("!L_YOUTUB").getDataString());
		executed("46", "1106");
	}

	@Test
	public void playAudioAddsTheMissingScheme() throws Exception {
		Intent view = tap("!L_PLAYAU");
		assertEquals(Intent.ACTION_VIEW + " http://radio.example.org/live.mp3 audio/*",
				view.getAction() + " " + view.getDataString() + " " + view.getType());
		executed("46", "1107");
	}

	@Test
	public void pdfOpensItsUrl() throws Exception {
		assertEquals("http://tagportal.example/files/leaflet.pdf", tap("!L_PDFDOC").getDataString());
		executed("46", "1110");
	}

	@Test
	public void callOpensTheDialer() throws Exception {
		Intent dial = tap("!L_CALLUS");
		assertEquals(Intent.ACTION_DIAL + " tel:+15550100", dial.getAction() + " " + dial.getDataString());
		executed("48", "1112");
	}

	@Test
	public void smsOpensTheComposerButNotWithoutItsText() throws Exception {
		Intent sms = tap("!L_SMSMSG");
		assertEquals(SMSSend.class.getName(), sms.getComponent().getClassName());
		// Building SMSSend with the intent tap returned runs its onCreate, and the composer intent
		// it starts is the next started activity.
		Robolectric.buildActivity(SMSSend.class, sms).setup();
		Intent composer = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO + " smsto:%2B15550100 See you at 8",
				composer.getAction() + " " + composer.getDataString() + " " + composer.getStringExtra("sms_body"));
		executed("49", "1113");
		// !L_SMSNOT starts nothing, yet its own statistic 1114 is still recorded.
		assertNull(tap("!L_SMSNOT"));
		executed("49", "1114");
	}

	@Test
	public void wifiNetworkIsAddedAndConnected() throws Exception {
		Intent wifi = tap("!L_WIFIWP");
		// As with SMS, the Wi-Fi activity is built from the returned intent so that its onCreate
		// adds the network.
		Robolectric.buildActivity(WIFIConfigure.class, wifi).setup();
		WifiManager manager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// The id of the last enabled network leads to the stored configuration, which keeps the
		// quotes configure added.
		int netId = shadowOf(manager).getLastEnabledNetwork().first;
		WifiConfiguration conf = shadowOf(manager).getWifiConfiguration(netId);
		assertEquals("\"CafeNet\" \"coffee2go\" true", conf.SSID + " " + conf.preSharedKey + " "
				+ conf.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
		assertEquals("Connecting to CafeNet",
				((TextView) ShadowDialog.getLatestDialog().findViewById(com.prilaro.R.id.text_description)).getText().toString());
		executed("50", "1115");
	}

	@Test
	public void calendarAppOpensForToDoAndAgendaOnlyWhenInstalled() throws Exception {
		// With no calendar app installed, nothing is started, but both statistics 1116 and 1117
		// are still recorded.
		assertNull(tap("!L_CALAPP"));
		executed("51", "1116");
		executed("51", "1117");
		installWithLauncher("com.google.android.calendar");
		assertEquals("com.google.android.calendar", tap("!L_CALAPP").getPackage());
		// Once the calendar package is installed, the tap starts two activities for it, read
		// newest first.
		assertEquals("com.google.android.calendar", shadowOf(app).getNextStartedActivity().getPackage());
	}

	@Test
	public void mapsStartAtTheLocationAndNeedOne() throws Exception {
		assertNull(tap("!L_MAPSGO"));
		// The fix set here becomes the start point: saddr is "38.7,-9.1", and the geo URI names
		// the same point.
		placePhoneAt(38.7, -9.1);
		// the started activities come back newest first
		assertEquals("http://maps.google.com/maps?&saddr=38.7,-9.1&daddr=41.1496,-8.611", tap("!L_MAPSGO").getDataString());
		assertEquals("geo:38.7,-9.1", shadowOf(app).getNextStartedActivity().getDataString());
		// The two map activities record separate statistics, sd 53 and sd 57.
		executed("53", "1118");
		executed("57", "1121");
	}

	@Test
	public void syncIsAskedForTheGoogleAccount() throws Exception {
		Account google = new Account("ana@gmail.com", "com.google");
		tap("!L_SYNCGO");
		assertNull(ShadowContentResolver.getStatus(google, "com.android.contacts"));
		shadowOf(AccountManager.get(app)).addAccount(google);
		tap("!L_SYNCGO");
		// After the account is added, each of the three authorities has exactly one sync request,
		// so the first tap left none behind.
		for (String authority : new String[] { "com.android.contacts", "com.android.calendar", "gmail-ls" })
			assertEquals(authority, 1, ShadowContentResolver.getStatus(google, authority).syncRequests);
		executed("59", "1119");
	}

	@Test
	public void bluetoothIsTurnedOnAndBondsWithEachDevice() throws Exception {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// Both devices are set to bond successfully, so the toast reports 2 of 2.
		shadowOf(adapter.getRemoteDevice("00:11:22:33:44:55")).setCreatedBond(true);
		shadowOf(adapter.getRemoteDevice("66:77:88:99:AA:BB")).setCreatedBond(true);
		tap("!L_POP1");
		// The toast appears only later, so the test waits for it before reading it.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Bluetooth on: pairing with 2 of 2 devices", ShadowToast.getTextOfLatestToast());
		assertEquals(true, adapter.isEnabled());
		executed("56", "907");
	}

	@Test
	public void alarmIsSet() throws Exception {
		Intent alarm = tap("!L_ALARM1");
		// Hour and minutes default to -1 here, so a missing extra would show up in the compared
		// text.
		assertEquals(AlarmClock.ACTION_SET_ALARM + " 7:30 Wake up", alarm.getAction() + " " + alarm.getIntExtra(AlarmClock.EXTRA_HOUR, -1)
				+ ":" + alarm.getIntExtra(AlarmClock.EXTRA_MINUTES, -1) + " " + alarm.getStringExtra(AlarmClock.EXTRA_MESSAGE));
		executed("58", "1123");
	}

	@Test
	public void flightModeFlipsAndIsBroadcast() throws Exception {
		tap("!L_FLIGHT");
		// Flight mode starts at the default of 0, so one tap sets it to 1 and the broadcast
		// carries state true.
		assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0));
		Intent changed = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_AIRPLANE_MODE_CHANGED + " true", changed.getAction() + " " + changed.getBooleanExtra("state", false));
		executed("58", "1125");
	}

	@Test
	public void silentModeGoesToVibrateAndBackAtFullRingVolume() throws Exception {
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		tap("!L_SILENT");
		// The first tap goes from normal to vibrate; the second returns to normal with the ring
		// stream at its maximum.
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
		tap("!L_SILENT");
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_RING), audio.getStreamVolume(AudioManager.STREAM_RING));
		executed("58", "1126");
	}

	@Test
	public void couponStatCarriesTheOfferId() throws Exception {
		tap("!L_COUPON");
		assertEquals("SPRING-25", executed("64", "1137").get("ref1"));
	}

	@Test
	public void promoUrlCarriesTheEncryptedImeiUnlessThePortalTakesTheTap() throws Exception {
		// The expected ref is rebuilt with SimpleCrypto, so the URL must carry the lowercase hex
		// of the encrypted IMEI.
		String ref = SimpleCrypto.bytesToHex(new SimpleCrypto().encrypt(IMEI));
		assertEquals("http://www.example.org/promo?c=1&ref=" + ref + "&discovery=504&appid=904", tap("!L_PROMO1").getDataString());
		// The same tap also sends the portal a get_tap request carrying the sd, appid, discovery
		// code and IMEI.
		Map<String, String> asked = stub.records("tap").get(0);
		assertEquals("66 904 504 " + IMEI + " get_tap",
				String.join(" ", asked.get("sd"), asked.get("appid"), asked.get("discoverycode"), asked.get("imei"), asked.get("get")));
		executed("65", "904");
		// A tag that the portal takes over opens SplashScreen flagged as coming from the app,
		// instead of a promo URL.
		Intent splash = tap("!L_PROMOS");
		assertEquals(SplashScreen.class.getName() + " true", splash.getComponent().getClassName() + " " + splash.getBooleanExtra("isFromApp", false));
	}
}
