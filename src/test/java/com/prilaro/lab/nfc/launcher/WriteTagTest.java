package com.prilaro.lab.nfc.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.tech.Ndef;
import android.os.Looper;
import android.widget.TextView;

import com.prilaro.lab.nfc_launcher_lib.TestNFC;
import com.prilaro.lab.nfc_launcher_lib.record.TextRecord;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.FakeTag;

@RunWith(RobolectricTestRunner.class)
public class WriteTagTest {

	private static Intent tapped(FakeTag tag) {
		return new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag.tag());
	}

	private static NdefMessage read(FakeTag tag) {
		return Ndef.get(tag.tag()).getCachedNdefMessage();
	}

	@Test
	public void testNfcShowsTheTagTextWritesTypedCodeAndAsksYesOrNo() {
		NdefMessage opened = new NdefMessage(new NdefRecord[] {TextRecord.newTextRecord("!L_AB12CD", Locale.US, true)});
		Intent intent = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] {opened});
		ActivityController<TestNFC> controller = Robolectric.buildActivity(TestNFC.class, intent).setup();
		TestNFC screen = controller.get();
		TextView text = screen.findViewById(com.prilaro.lab.nfc_launcher_lib.R.id.text_view);
		assertEquals("!L_AB12CD;", text.getText().toString());

		FakeTag tag = new FakeTag(137, true);
		((TextView) screen.findViewById(com.prilaro.lab.nfc_launcher_lib.R.id.editText1)).setText("!L_XY34");
		controller.newIntent(tapped(tag));
		assertEquals("!L_XY34", TextRecord.parse(read(tag).getRecords()[0]).text);

		screen.findViewById(com.prilaro.lab.nfc_launcher_lib.R.id.button1).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("teste", text.getText().toString());
		screen.findViewById(com.prilaro.lab.nfc_launcher_lib.R.id.button1).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Transaction denied", ShadowToast.getTextOfLatestToast());
	}

	private static String hex(String text) {
		StringBuilder hex = new StringBuilder();
		for (char c : text.toCharArray()) {
			hex.append(String.format("%02x", (int) c));
		}
		return hex.toString();
	}

	private static ActivityController<NFCLauncher> writer(String appLines) {
		Intent intent = new Intent().putExtra("appList", "TRUE;\n" + appLines);
		return Robolectric.buildActivity(NFCLauncher.class, intent).setup();
	}

	@Test
	public void tooSmallUnformattedAndLockedTags() {
		ActivityController<NFCLauncher> controller = writer("7;" + hex("Menu") + ";" + hex("!L_MENU01") + "\n");
		FakeTag small = new FakeTag(20, true);
		controller.newIntent(tapped(small));
		assertEquals(1, read(small).getRecords().length);
		assertEquals("Tag written with success", ShadowToast.getTextOfLatestToast());
		FakeTag blank = new FakeTag(137, false);
		controller.newIntent(tapped(blank));
		assertEquals("!L_MENU01", TextRecord.parse(read(blank).getRecords()[0]).text);
		FakeTag tiny = new FakeTag(8, true);
		controller.newIntent(tapped(tiny));
		assertEquals("Failed to write tag", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noAppsAndBadCodeOnlyToast() {
		FakeTag tag = new FakeTag(137, true);
		writer(hex("no apps")).newIntent(tapped(tag));
		assertEquals("Insert an App in NFC Launcher Portal", ShadowToast.getTextOfLatestToast());
		writer("7;" + hex("Menu") + ";" + hex("!L_MEN") + "\n").newIntent(tapped(tag));
		assertEquals("Invalid App Code", ShadowToast.getTextOfLatestToast());
		assertEquals(null, read(tag));
	}
}
