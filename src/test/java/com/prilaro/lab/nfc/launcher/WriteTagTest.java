/*
 * Exercises the tag-writing side end to end. A publisher logs in on LoginPage against the stub
 * server, NFCLauncher lists their apps, and each tap delivered through newIntent writes the chosen
 * code to a FakeTag. Each test reads the tag back through Ndef's cached message, then checks
 * toasts, played sounds and the stats sent (sd 43 for a login, 42 for a write). Other tests cover
 * remember-me, password recovery, and the library's TestNFC screen with its foreground dispatch.
 * setUpNfc makes NFC hardware present for every test. The adapter itself stays off until a test
 * enables it, as the first test's opening toast shows.
 */
package com.prilaro.lab.nfc.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.tech.Ndef;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.prilaro.lab.nfc.launcher.screens.HomePage;
import com.prilaro.lab.nfc.launcher.screens.LoginPage;
import com.prilaro.lab.nfc.launcher.screens.ReaderScreen;
import com.prilaro.lab.nfc.launcher.screens.RecoverPassword;
import com.prilaro.lab.nfc_launcher_lib.TestNFC;
import com.prilaro.lab.nfc_launcher_lib.record.TextRecord;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stubs.FakeTag;

public class WriteTagTest extends TestSupport {

	@Before
	public void setUpNfc() {
		ShadowNfcAdapter.setNfcHardwareExists(true);
		// Both the shadow's hardware flag and the package manager's NFC feature are set, so the
		// app finds NFC hardware whichever way it checks.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
	}

	private static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	/** Logs in on LoginPage, waits for its login stat and returns that stat. */
	private Map<String, String> logIn(String user, String password, boolean remember) throws Exception {
		LoginPage login = Robolectric.buildActivity(LoginPage.class).setup().get();
		type(login, R.id.txtLogin, user);
		type(login, R.id.txtPassword, password);
		((CheckBox) login.findViewById(R.id.chkRememberPass)).setChecked(remember);
		touch(login, R.id.btnOkLogin);
		// Returns the first login stat. Within one login per test that is this login's. A second
		// login needs the records cleared first, as noAppsOrABadCodeWritesNothing does.
		return stats("43", 1).get(0);
	}

	/** The writer screen LoginPage opens for this user. */
	private ActivityController<NFCLauncher> writerFor(String user, String password) throws Exception {
		logIn(user, password, false);
		// The writer is built from the intent LoginPage itself started, so it gets whatever
		// LoginPage passed on for this user.
		return Robolectric.buildActivity(NFCLauncher.class, next()).setup();
	}

	private static Intent tapped(FakeTag tag) {
		// Carries only EXTRA_TAG, no NDEF messages, as a raw tag discovery would. Each call takes
		// a fresh tag() so the intent shows the tag's state at that moment.
		return new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag.tag());
	}

	private static NdefMessage read(FakeTag tag) {
		// The cached message comes from the extras tag() fills from the fake's stored message, so
		// each read sees the latest write. It is null for a tag never written (see tiny below).
		return Ndef.get(tag.tag()).getCachedNdefMessage();
	}

	private static DataSource sound(int raw) {
		// Uses the android.resource URI with the numeric raw ID, the form the played sources are
		// expected to equal at the end.
		return DataSource.toDataSource("android.resource://com.prilaro.lab.nfc.launcher/" + raw);
	}

	private static String text(NdefMessage message) {
		return TextRecord.parse(message.getRecords()[0]).text;
	}

	@Test
	public void writerLogsInAndWritesTheChosenAppReadOnlyThenSendsTheWriteStat() throws Exception {
		HomePage home = Robolectric.buildActivity(HomePage.class, new Intent().putExtra("isInAppNavigation", true)).setup().get();
		touch(home, R.id.button_writer);
		// With the adapter still off, the writer button only toasts and starts nothing.
		assertEquals("Your phone does not support this action or the option NFC is turned off", ShadowToast.getTextOfLatestToast());
		assertNull(next());
		shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
		touch(home, R.id.button_writer);
		// Once the adapter is enabled, the same touch opens LoginPage. next() consumes that
		// intent, and logIn builds its own LoginPage.
		assertEquals(LoginPage.class.getName(), next().getComponent().getClassName());

		Map<String, String> login = logIn("publisher", "secret1", false);
		assertEquals("43", login.get("sd"));
		assertEquals("publisher", login.get("username"));
		assertEquals("1", login.get("result"));
		ActivityController<NFCLauncher> controller = Robolectric.buildActivity(NFCLauncher.class, next()).setup();
		NFCLauncher writer = controller.get();
		Spinner apps = writer.findViewById(R.id.appspinner1);
		// Two apps for this user. Index 1 is the lead form, and index 0 is used later for the
		// write that must fail.
		assertEquals(2, apps.getCount());
		assertEquals("Club lead form", apps.getItemAtPosition(1));
		apps.setSelection(1);
		((CheckBox) writer.findViewById(R.id.readOnlyCheck)).setChecked(true);
		List<DataSource> sounds = new ArrayList<>();
		// Records every data source given to a MediaPlayer, in order. It is set before the taps so
		// both the success and the failure sound are caught.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			sounds.add(source);
			return new ShadowMediaPlayer.MediaInfo();
		});
		FakeTag tag = new FakeTag(137, true);
		// Set before the tap, so the write stat's coordinates come from this fix: 41.15 and -8.61.
		placePhoneAt(41.15, -8.61);
		// newIntent hands the tap to the resumed writer through onNewIntent, as a tap in the
		// foreground would.
		controller.newIntent(tapped(tag));

		NdefRecord[] records = read(tag).getRecords();
		assertEquals(2, records.length);
		assertEquals("!L_LEAD01", text(read(tag)));
		// The second record is an Android application record naming the launcher's package,
		// written after the Text record holding the code.
		assertEquals(NdefRecord.createApplicationRecord("com.prilaro.lab.nfc.launcher"), records[1]);
		// The read-only box was ticked, so the tag was locked after writing.
		assertFalse(Ndef.get(tag.tag()).isWritable());
		assertEquals("Tag written with success", ShadowToast.getTextOfLatestToast());
		Map<String, String> write = stats("42", 1).get(0);
		assertEquals("!L_LEAD01", write.get("discoverycode"));
		assertEquals("703", write.get("applicationid"));
		assertEquals("41.15 -8.61", write.get("latitude") + " " + write.get("longitude"));
		apps.setSelection(0);
		// The tag is now read-only, and FakeTag refuses any ndefWrite to it. So the write of app 0
		// fails and the lead code stays.
		controller.newIntent(tapped(tag));
		assertEquals("Failed to write tag", ShadowToast.getTextOfLatestToast());
		assertEquals("!L_LEAD01", text(read(tag)));
		// One sound per tap, in tap order: success for the first write, failed for the second.
		assertEquals(Arrays.asList(sound(R.raw.success), sound(R.raw.failed)), sounds);
	}

	@Test
	public void wrongPasswordStaysOnLoginAndSendsResult0() throws Exception {
		Map<String, String> login = logIn("publisher", "secret2", false);
		assertEquals("0", login.get("result"));
		assertEquals(app.getString(R.string.invalid_username), ShadowToast.getTextOfLatestToast());
		// A rejected login starts no screen.
		assertNull(next());
	}

	@Test
	public void rememberMeRefillsTheLogin() throws Exception {
		logIn("publisher", "secret1", true);
		// Remember-me was ticked, so a fresh LoginPage comes up with both fields filled.
		LoginPage again = Robolectric.buildActivity(LoginPage.class).setup().get();
		assertEquals("publisher", ((TextView) again.findViewById(R.id.txtLogin)).getText().toString());
		assertEquals("secret1", ((TextView) again.findViewById(R.id.txtPassword)).getText().toString());
		// Once the login path is dropped, the next login is expected to end in the
		// network-unavailable toast.
		stub.drop("/nfclget/nfcloginv2");
		touch(again, R.id.btnOkLogin);
		// The toast comes only after the request fails, so the test waits for it rather than
		// checking at once.
		waitFor(() -> app.getString(R.string.network_unavailable).equals(ShadowToast.getTextOfLatestToast()));
		LoginPage third = Robolectric.buildActivity(LoginPage.class).setup().get();
		// The failed login did not erase the remembered password.
		assertEquals("secret1", ((TextView) third.findViewById(R.id.txtPassword)).getText().toString());
	}

	@Test
	public void tooSmallAndUnformattedTags() throws Exception {
		ActivityController<NFCLauncher> writer = writerFor("publisher", "secret1");
		FakeTag small = new FakeTag(30, true);
		// A 30-byte tag still gets the code but ends up with only the Text record, not the
		// application record the 137-byte tag got.
		writer.newIntent(tapped(small));
		assertEquals(1, read(small).getRecords().length);
		assertEquals("!L_URL001", text(read(small)));
		FakeTag blank = new FakeTag(137, false);
		// An unformatted tag comes as NdefFormatable. It is formatted and then holds the code.
		writer.newIntent(tapped(blank));
		assertEquals("!L_URL001", text(read(blank)));
		FakeTag tiny = new FakeTag(8, true);
		writer.newIntent(tapped(tiny));
		// Eight bytes cannot hold even the Text record, so the fake stores nothing and the cached
		// message is null.
		assertNull(read(tiny));
		assertEquals("Failed to write tag", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noAppsOrABadCodeWritesNothing() throws Exception {
		FakeTag tag = new FakeTag(137, true);
		writerFor("newbie", "secret2").newIntent(tapped(tag));
		assertEquals("Insert an App in NFC Launcher Portal", ShadowToast.getTextOfLatestToast());
		// Resets the toast record so the next check can only see a toast from the hand-built
		// writer.
		ShadowToast.reset();
		// An app list given straight in the intent, with no login, also leads to the no-apps
		// toast.
		Robolectric.buildActivity(NFCLauncher.class, new Intent().putExtra("appList", "TRUE;\n6e6f2061707073;0\n")).setup()
				.newIntent(tapped(tag));
		assertEquals("Insert an App in NFC Launcher Portal", ShadowToast.getTextOfLatestToast());
		// Without this, the next logIn would return newbie's old login stat at once, without
		// waiting for typist's login to finish, and next() could still be empty.
		stub.clear();
		writerFor("typist", "secret3").newIntent(tapped(tag));
		assertEquals("Invalid App Code", ShadowToast.getTextOfLatestToast());
		// An invalid app code leaves the tag unwritten.
		assertNull(read(tag));
	}

	@Test
	public void recoverPasswordShowsThePortalsAnswer() throws Exception {
		LoginPage login = Robolectric.buildActivity(LoginPage.class).setup().get();
		touch(login, R.id.lnkRecoverPass);
		RecoverPassword recover = Robolectric.buildActivity(RecoverPassword.class, next()).setup().get();
		type(recover, R.id.txtUser, "publisher");
		type(recover, R.id.txtMail, "publisher@example.org");
		assertTrue(answer(recover).startsWith("An email has been sent"));
		type(recover, R.id.txtMail, "someone@example.org");
		assertEquals("There is no match to your Login", answer(recover));
		// Index 1 is the request from the second answer call, which still sends the user name in
		// its l field.
		assertEquals("publisher", stub.records("recover").get(1).get("l"));
		stub.drop("/nfclget/nfcrpass");
		// With the recover path dropped, the dialog shows the network-unavailable text instead of
		// a portal answer.
		assertEquals(app.getString(R.string.network_unavailable), answer(recover));
	}

	/** Touches OK on RecoverPassword and returns the message of the dialog it then shows. */
	private static String answer(RecoverPassword recover) throws InterruptedException {
		Dialog before = ShadowDialog.getLatestDialog();
		touch(recover, R.id.btnOkRecover);
		// A new dialog is detected by identity against the one that was latest before the touch.
		waitFor(() -> ShadowDialog.getLatestDialog() != before);
		return shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
	}

	@Test
	public void testNfcShowsTheTagTextWritesTypedCodeAndAsksYesOrNo() {
		ActivityController<TestNFC> controller = Robolectric.buildActivity(TestNFC.class, tag("!L_AB12CD")).setup();
		TestNFC screen = controller.get();
		TextView text = screen.findViewById(com.prilaro.lab.nfc_launcher_lib.R.id.text_view);
		// Started from a tag intent, the screen shows the tag's text followed by ";".
		assertEquals("!L_AB12CD;", text.getText().toString());

		FakeTag tag = new FakeTag(137, true);
		type(screen, com.prilaro.lab.nfc_launcher_lib.R.id.editText1, "!L_XY34");
		// The code typed in the field is what gets written to the tag tapped next.
		controller.newIntent(tapped(tag));
		assertEquals("!L_XY34", text(read(tag)));

		screen.findViewById(com.prilaro.lab.nfc_launcher_lib.R.id.button1).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs the work the dialog button posts, before the text is checked.
		idle();
		assertEquals("teste", text.getText().toString());
		screen.findViewById(com.prilaro.lab.nfc_launcher_lib.R.id.button1).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals("Transaction denied", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void testNfcTakesTagsOnceResumedAndAgainAfterAnotherScreen() {
		ShadowNfcAdapter nfc = shadowOf(NfcAdapter.getDefaultAdapter(app));
		ActivityController<TestNFC> controller = Robolectric.buildActivity(TestNFC.class).create();
		// Foreground dispatch is not claimed at create, only once the screen is resumed.
		assertNull(nfc.getEnabledActivity());
		controller.start().resume();
		assertEquals(controller.get(), nfc.getEnabledActivity());
		controller.pause();
		// Another screen resuming and pausing in between must not keep TestNFC from claiming tags
		// again when it resumes.
		Robolectric.buildActivity(ReaderScreen.class).setup().pause();
		controller.resume();
		assertEquals(controller.get(), nfc.getEnabledActivity());
	}
}
