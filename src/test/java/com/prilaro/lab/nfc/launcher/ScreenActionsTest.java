/*
 * Covers tag actions that open a screen of their own: open taps a code, checks which screen the
 * resulting Intent names, and builds it, and each test then works that screen's views and dialogs.
 * Download screens are judged by waiting for the status text to stop saying Downloading, then
 * comparing the saved file with the stub's copy under files/. The wallpaper, ringtone, calendar,
 * lead form and popup screens are judged by the system state or stub records they leave behind.
 * Most tests end with executed, given the stat kind and the id expected for the action. Wallpapers
 * are read back through WallpaperStandIn, and calendar rows through CalendarStandIn once it is
 * registered.
 */
package com.prilaro.lab.nfc.launcher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.prilaro.R;
import com.prilaro.lab.nfc.launcher.plugin.download.DialogActivityAudio;
import com.prilaro.lab.nfc.launcher.plugin.download.DialogActivityImage;
import com.prilaro.lab.nfc.launcher.plugin.download.DialogActivityVideo;
import com.prilaro.lab.nfc.launcher.plugin.download.SetRingtone;
import com.prilaro.lab.nfc.launcher.plugin.download.SetWallpaper;
import com.prilaro.lab.nfc.launcher.plugin.utils.AddEventToCalendarActivity;
import com.prilaro.lab.nfc.launcher.plugin.utils.LeadEngagementActivity;
import com.prilaro.lab.nfc.launcher.plugin.utils.PopupMessageActivity;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stubs.CalendarStandIn;
import stubs.WallpaperStandIn;

/** Tag actions with screens of their own, driven as a user would. */
@Config(shadows = WallpaperStandIn.class)
public class ScreenActionsTest extends TestSupport {

	/** Taps a tag holding the code and opens the screen it starts. */
	private <T extends Activity> T open(Class<T> screen, String code) {
		// Checking the class name first makes a wrong action fail here, with a clear message,
		// rather than inside buildActivity.
		Intent intent = tap(code);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String dialogText() {
		// Reads text_description from the dialog shown last, which is where the outcome dialogs in
		// these tests put their message.
		return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.text_description);
	}

	/** Waits for the download screen's outcome; checks its icon, file and progress. */
	private void downloaded(Activity screen, String folder, String name, boolean ok) throws Exception {
		View root = screen.getWindow().getDecorView();
		// The status text starts with Downloading while the transfer runs. Any other text marks
		// the outcome, whether success or failure.
		waitFor(() -> !text(root, R.id.status_text).startsWith("Downloading"));
		ImageView icon = screen.findViewById(R.id.status_icon);
		// The icon is compared by the resource it was created from, success_icon or failed_icon.
		assertEquals(ok ? R.drawable.success_icon : R.drawable.failed_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());
		// The file is looked up by name in the public folder for the media type. On success it
		// must equal the stub's files/ copy byte for byte, with the bar at 100. On failure it must
		// not exist at all, so a partial file left behind fails the check.
		File file = new File(Environment.getExternalStoragePublicDirectory(folder), name);
		if (ok) {
			assertArrayEquals(Files.readAllBytes(stub.data("files/" + name)), Files.readAllBytes(file.toPath()));
			assertEquals(100, ((ProgressBar) screen.findViewById(R.id.status_progress)).getProgress());
		} else {
			assertFalse(file.exists());
		}
	}

	@Test
	public void videoIsDownloadedIntoMovies() throws Exception {
		downloaded(open(DialogActivityVideo.class, "!L_DLVIDE"), Environment.DIRECTORY_MOVIES, "clip.mp4", true);
		// Each download reports under kind 46 with its own id: 1208 for video here, 1209 for audio
		// and 905 for images.
		executed("46", "1208");
	}

	@Test
	public void audioIsDownloadedIntoMusicOrFailsWhenMissing() throws Exception {
		downloaded(open(DialogActivityAudio.class, "!L_DLAUDI"), Environment.DIRECTORY_MUSIC, "tone.wav", true);
		executed("46", "1209");
		// For !L_DLMISS the download is expected to fail, with the failed icon, no missing.mp3 on
		// disk and the Download Unsuccessful text.
		DialogActivityAudio missing = open(DialogActivityAudio.class, "!L_DLMISS");
		downloaded(missing, Environment.DIRECTORY_MUSIC, "missing.mp3", false);
		assertEquals("Download Unsuccessful", text(missing.getWindow().getDecorView(), R.id.status_text));
	}

	@Test
	public void imageIsDownloadedIntoPictures() throws Exception {
		downloaded(open(DialogActivityImage.class, "!L_MEDIA1"), Environment.DIRECTORY_PICTURES, "picture.png", true);
		executed("46", "905");
	}

	@Test
	public void wallpaperIsSetOnOkAndLeftAsItWasOnCancel() throws Exception {
		// Cancel runs first, so the wallpaper is still unset when it is checked. OK must then set
		// exactly the bitmap shown on screen, compared by identity.
		for (int button : new int[] { R.id.buttonCancelWallpaper, R.id.buttonOkWallpaper }) {
			SetWallpaper screen = open(SetWallpaper.class, "!L_WALLPP");
			ImageView shown = screen.findViewById(R.id.imageViewSetWallpaper);
			// The picture is loaded after setup, so the test waits for a BitmapDrawable, whose
			// intrinsic width is expected to be 32.
			waitFor(() -> shown.getDrawable() instanceof BitmapDrawable);
			assertEquals(32, shown.getDrawable().getIntrinsicWidth());
			screen.findViewById(button).performClick();
			assertTrue(screen.isFinishing());
			assertSame(button == R.id.buttonOkWallpaper ? ((BitmapDrawable) shown.getDrawable()).getBitmap() : null,
					WallpaperStandIn.wallpaper(WallpaperManager.FLAG_SYSTEM));
		}
		executed("46", "1233");
	}

	@Test
	public void ringtonePlaysPausesSeeksAndBecomesTheDefaultOnOk() throws Exception {
		File tone = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES), "tone.wav");
		// Robolectric's MediaPlayer needs media info for the path it will open, so the Ringtones
		// copy of tone.wav is declared 4000 ms long with no preparation delay. The seek bar's max
		// reaching 4000 then shows that the player is ready.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(tone.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(4000, 0));
		SetRingtone cancelled = open(SetRingtone.class, "!L_RINGTN");
		waitFor(() -> ((SeekBar) cancelled.findViewById(R.id.SeekBarTestPlay)).getMax() == 4000);
		cancelled.findViewById(R.id.buttonCancelRingtone).performClick();
		assertTrue(cancelled.isFinishing());
		// Cancelling leaves the default ringtone unset.
		assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));

		SetRingtone screen = open(SetRingtone.class, "!L_RINGTN");
		SeekBar bar = screen.findViewById(R.id.SeekBarTestPlay);
		View playPause = screen.findViewById(R.id.ButtonTestPlayPause);
		waitFor(() -> bar.getMax() == 4000);
		assertEquals("tone.wav", text(screen.getWindow().getDecorView(), R.id.textViewRingtone));
		// Play swaps the button background to the pause drawable. After 1000 ms of main-looper
		// time the bar must sit between 1000 and 1500, so it follows the player's position as time
		// runs.
		playPause.performClick();
		assertEquals(R.drawable.pause, shadowOf(playPause.getBackground()).getCreatedFromResId());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertTrue("at " + bar.getProgress(), bar.getProgress() >= 1000 && bar.getProgress() < 1500);
		// A user move of the bar to 3000 seeks the player. After 500 ms more, the bar must sit
		// between 3500 and 4000.
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 3000, true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue("at " + bar.getProgress(), bar.getProgress() >= 3500 && bar.getProgress() < 4000);
		playPause.performClick();
		assertEquals(R.drawable.play, shadowOf(playPause.getBackground()).getCreatedFromResId());

		// OK must leave exactly one MediaStore audio row flagged IS_RINGTONE, named tone.wav, and
		// make its content URI the default ringtone. The stream behind that URI must also hold the
		// stub's bytes.
		screen.findViewById(R.id.buttonOkRingtone).performClick();
		Uri media = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		Cursor c = app.getContentResolver().query(media, new String[] { MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME },
				MediaStore.Audio.Media.IS_RINGTONE + " = 1", null, null);
		assertTrue(c.moveToFirst());
		assertEquals("tone.wav 1", c.getString(1) + " " + c.getCount());
		Uri entry = Uri.withAppendedPath(media, c.getString(0));
		c.close();
		assertEquals(entry, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
		try (InputStream sound = app.getContentResolver().openInputStream(entry)) {
			assertArrayEquals(Files.readAllBytes(stub.data("files/tone.wav")), sound.readAllBytes());
		}
		executed("46", "1234");
	}

	@Test
	public void eventGoesIntoThePickedCalendarWithAReminderOrFailsWithoutOne() throws Exception {
		// With no calendar provider the action shows the unsuccessful dialog, and the stat of kind
		// 51 with id 1231 is still expected.
		open(AddEventToCalendarActivity.class, "!L_EVENT1");
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.text_description) != null);
		assertEquals("Add Events to Calendar Unsuccessful", dialogText());
		executed("51", "1231");

		// CalendarStandIn is registered under the com.android.calendar authority and given one
		// calendar row, whose account_name is what the picker lists.
		Robolectric.setupContentProvider(CalendarStandIn.class, "com.android.calendar");
		ContentValues calendar = new ContentValues();
		calendar.put("account_name", "ana@example.com");
		app.getContentResolver().insert(Uri.parse("content://com.android.calendar/calendars"), calendar);
		open(AddEventToCalendarActivity.class, "!L_EVENT1");
		// A ProgressDialog is shown first. Once the latest alert dialog is no longer one, that
		// dialog is the calendar picker.
		waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("ana@example.com", picker.getListView().getAdapter().getItem(0));
		shadowOf(picker).clickOnItem(0);
		assertEquals("Add Events to Calendar Successful", dialogText());

		// dtstart and dtend must be epoch millis equal to these times parsed in the JVM's default
		// zone. eventTimezone must be stored as Europe/Lisbon, and calendar_id as 1, the row
		// picked.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Cursor event = app.getContentResolver().query(Uri.parse("content://com.android.calendar/events"),
				new String[] { "_id", "calendar_id", "title", "dtstart", "dtend", "eventTimezone" }, null, null, null);
		assertTrue(event.moveToFirst());
		assertEquals("1 Launch party " + format.parse("2030-05-01 20:00").getTime() + " " + format.parse("2030-05-01 23:00").getTime()
				+ " Europe/Lisbon", String.join(" ", event.getString(1), event.getString(2), event.getString(3), event.getString(4),
						event.getString(5)));
		Cursor reminder = app.getContentResolver().query(Uri.parse("content://com.android.calendar/reminders"),
				new String[] { "event_id", "minutes" }, null, null, null);
		assertTrue(reminder.moveToFirst());
		// The reminder row points at the new event's _id, with minutes set to 15.
		assertEquals(event.getString(0) + " 15", reminder.getString(0) + " " + reminder.getString(1));
		event.close();
		reminder.close();
	}

	/** The rows of the lead form on screen. */
	private static LinearLayout leadRows() {
		// The form sits inside scrollView1 of the latest dialog. Its single child is the
		// LinearLayout whose children are the form's rows.
		return (LinearLayout) ((ScrollView) ShadowDialog.getLatestDialog().findViewById(R.id.scrollView1)).getChildAt(0);
	}

	/** Taps the lead form's OK and waits for the answer's dialog; returns its text. */
	private static String submit(LinearLayout rows) throws InterruptedException {
		Dialog form = ShadowDialog.getLatestDialog();
		((LinearLayout) rows.getChildAt(5)).getChildAt(0).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != form);
		return dialogText();
	}

	@Test
	public void leadFormChecksItsFieldsAndIsPosted() throws Exception {
		open(LeadEngagementActivity.class, "!L_LEAD01");
		LinearLayout rows = leadRows();
		StringBuilder labels = new StringBuilder();
		for (int i = 0; i < rows.getChildCount(); i++)
			labels.append(((TextView) ((LinearLayout) rows.getChildAt(i)).getChildAt(0)).getText()).append('|');
		// Each row's first child is its label. The joined labels must start with the title row,
		// end with the footer rows, and contain the four field labels, where * marks a mandatory
		// field.
		assertTrue(labels.toString(), labels.toString().startsWith("Join our club\n|"));
		assertTrue(labels.toString(), labels.toString().endsWith("||* Mandatory|Thank you|"));
		for (String field : new String[] { "|Name:* |", "|Email:* |", "|Age: |", "|Phone Number: |" })
			assertTrue(labels + " lacks " + field, labels.toString().contains(field));
		// Eight rows in all, which keeps row 5 as the button row that submit relies on.
		assertEquals(8, rows.getChildCount());

		View ok = ((LinearLayout) rows.getChildAt(5)).getChildAt(0);
		// An empty form is refused with the * Mandatory toast, and a mail without a domain gives
		// Invalid email address. Neither attempt reaches the stub.
		ok.performClick();
		assertEquals("* Mandatory", ShadowToast.getTextOfLatestToast());
		((EditText) rows.findViewWithTag("name")).setText("Ana Lima");
		((EditText) rows.findViewWithTag("mail")).setText("ana@");
		ok.performClick();
		assertEquals("Invalid email address", ShadowToast.getTextOfLatestToast());
		assertEquals(0, stub.records("lead").size());
		((EditText) rows.findViewWithTag("mail")).setText("ana@example.com");
		assertEquals("Submit Form With Success", submit(rows));
		Map<String, String> lead = stub.records("lead").get(0);
		// The age field was left empty and posts as an empty string. appid and disid are the ids
		// that !L_LEAD01 leads to.
		assertEquals("Ana Lima|ana@example.com||903|503",
				String.join("|", lead.get("name"), lead.get("mail"), lead.get("age"), lead.get("appid"), lead.get("disid")));
		executed("62", "903");
	}

	@Test
	public void leadFormPostsWithTheOptionalEmailLeftEmpty() throws Exception {
		// With !L_LEAD02 the email is optional, so the name alone is enough and mail posts empty.
		open(LeadEngagementActivity.class, "!L_LEAD02");
		((EditText) leadRows().findViewWithTag("name")).setText("Ana Lima");
		assertEquals("Submit Form With Success", submit(leadRows()));
		Map<String, String> lead = stub.records("lead").get(0);
		assertEquals("Ana Lima||908", String.join("|", lead.get("name"), lead.get("mail"), lead.get("appid")));
	}

	@Test
	public void leadNameBeyondLatin1KeepsTheRestReadable() throws Exception {
		open(LeadEngagementActivity.class, "!L_LEAD01");
		((EditText) leadRows().findViewWithTag("name")).setText("Łucja Lima");
		((EditText) leadRows().findViewWithTag("mail")).setText("lucja@example.com");
		assertEquals("Submit Form With Success", submit(leadRows()));
		// Ł is outside Latin-1 and arrives as ?, while the rest of the name is kept.
		assertEquals("?ucja Lima", stub.records("lead").get(0).get("name"));
	}

	@Test
	public void leadAlreadyTakenShowsTheFailure() throws Exception {
		String answer = null;
		// The same name and mail are posted twice, and only the second answer is kept: it must be
		// the failure dialog.
		for (int post = 0; post < 2; post++) {
			open(LeadEngagementActivity.class, "!L_LEAD01");
			LinearLayout rows = leadRows();
			((EditText) rows.findViewWithTag("name")).setText("Ana Lima");
			((EditText) rows.findViewWithTag("mail")).setText("ana@example.com");
			answer = submit(rows);
		}
		assertEquals("Failure to Submit Form", answer);
	}

	@Test
	public void popupShowsTheDecodedMessageUntilOk() throws Exception {
		PopupMessageActivity screen = open(PopupMessageActivity.class, "!L_POP1");
		// The message arrives decoded on the screen, percent sign included, and OK finishes the
		// screen.
		assertEquals("Welcome! 50% off today", text(screen.getWindow().getDecorView(), R.id.textViewMessage));
		screen.findViewById(R.id.buttonOkMessage).performClick();
		assertTrue(screen.isFinishing());
		executed("63", "906");
	}
}
