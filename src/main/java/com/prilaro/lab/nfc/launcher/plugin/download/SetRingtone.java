/*
 * DownloadTask, which runs the shared Download work, starts as soon as the activity is created.
 * mediaPlayer becomes non-null only when the file downloads and prepares, and every control checks
 * that field. The play button, the seek bar listener and updateSeekBar share the main-thread
 * handler. release() is the one place that stops the loop and frees the player, and both buttons
 * and onDestroy call it. OK registers the file through setAsRingtone only while a player exists.
 */
package com.prilaro.lab.nfc.launcher.plugin.download;

import android.app.Activity;
import android.content.ContentValues;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.prilaro.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Downloads the sound of the "url" extra into the public ringtones folder and lets the user play
 * and pause it, moving through it with the seek bar. OK adds it to the MediaStore as a ringtone
 * and makes it the default ringtone; Cancel closes without changing the ringtone.
 */
public class SetRingtone extends Activity {
	TextView textView;
	ImageButton buttonPlayPause;
	SeekBar seekBar;
	Button buttonOk, buttonCancel;
	MediaPlayer mediaPlayer;
	File file;
	/**
	 * Used when the server sends no content type; otherwise it is replaced by that type after the
	 * download.
	 */
	String url, name, mimeType = "audio/mpeg";
	/**
	 * Created during field initialisation on the main thread, so posted runnables run on the UI
	 * thread.
	 */
	Handler handler = new Handler();

	/**
	 * Moves the seek bar with the sound twice a second while it plays.
	 */
	Runnable updateSeekBar = new Runnable() {
		public void run() {
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				seekBar.setProgress(mediaPlayer.getCurrentPosition());
				// It reschedules itself only while playing. Pausing, completion or release
				// therefore ends the loop with no other bookkeeping.
				handler.postDelayed(this, 500);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_set_ringtone);
		textView = (TextView) findViewById(R.id.textViewRingtone);
		buttonPlayPause = (ImageButton) findViewById(R.id.ButtonTestPlayPause);
		seekBar = (SeekBar) findViewById(R.id.SeekBarTestPlay);
		buttonOk = (Button) findViewById(R.id.buttonOkRingtone);
		buttonCancel = (Button) findViewById(R.id.buttonCancelRingtone);

		url = getIntent().getExtras().getString("url");
		name = Uri.parse(url).getLastPathSegment();
		if (name == null) {
			name = "ringtone";
		}
		file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES), name);
		textView.setText("Downloading " + name);

		buttonPlayPause.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// There is no player before the download finishes, after a failure, or after
				// release.
				if (mediaPlayer == null) {
					return;
				}
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
					buttonPlayPause.setBackgroundResource(R.drawable.play);
				} else {
					mediaPlayer.start();
					buttonPlayPause.setBackgroundResource(R.drawable.pause);
					// Restarts the seek bar loop, which stopped when playback paused.
					handler.post(updateSeekBar);
				}
			}
		});
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
				// fromUser skips the changes made by updateSeekBar, which would otherwise seek the
				// player to where it already is.
				if (fromUser && mediaPlayer != null) {
					mediaPlayer.seekTo(progress);
				}
			}

			public void onStartTrackingTouch(SeekBar bar) {
				// Stops the loop while the user drags, so it does not pull the thumb back to the
				// play position.
				handler.removeCallbacks(updateSeekBar);
			}

			public void onStopTrackingTouch(SeekBar bar) {
				handler.post(updateSeekBar);
			}
		});
		buttonOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A null player means the download or its preparation failed, so there is no
				// usable file to register.
				if (mediaPlayer != null) {
					setAsRingtone();
				}
				// Frees the player before finishing. onDestroy calls release() again, and that
				// second call does nothing.
				release();
				finish();
			}
		});
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				release();
				finish();
			}
		});

		new DownloadTask().execute();
	}

	/**
	 * Adds the file to the MediaStore marked as a ringtone only, and makes that entry the
	 * default ringtone. From API 29 the MediaStore keeps its own copy, written through the entry.
	 */
	private void setAsRingtone() {
		try {
			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.TITLE, name);
			values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
			values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
			values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
			values.put(MediaStore.Audio.Media.IS_ALARM, false);
			values.put(MediaStore.Audio.Media.IS_MUSIC, false);
			Uri newUri;
			// From API 29 the entry is placed by RELATIVE_PATH and DISPLAY_NAME and filled by
			// copying the file's bytes into it. Earlier versions point DATA at the downloaded file
			// instead.
			if (Build.VERSION.SDK_INT >= 29) {
				values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
				values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_RINGTONES);
				newUri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
				InputStream in = new FileInputStream(file);
				OutputStream out = getContentResolver().openOutputStream(newUri);
				try {
					byte[] buffer = new byte[8192];
					for (int read; (read = in.read(buffer)) != -1; ) {
						out.write(buffer, 0, read);
					}
				} finally {
					in.close();
					out.close();
				}
			} else {
				values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
				newUri = getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), values);
			}
			// An exception anywhere above skips this step and leaves the default ringtone as it
			// was.
			RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, newUri);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void release() {
		// Removing the callback first keeps updateSeekBar from touching a released player.
		handler.removeCallbacks(updateSeekBar);
		if (mediaPlayer != null) {
			mediaPlayer.release();
			// Null marks the player as gone for the controls and for OK.
			mediaPlayer = null;
		}
	}

	@Override
	protected void onDestroy() {
		release();
		super.onDestroy();
	}

	/**
	 * Downloads the sound into the file and keeps its content type.
	 */
	class DownloadTask extends DialogActivityAudio.Download {

		DownloadTask() {
			// The constructor reads url and file from the activity, which is why the task is
			// created only at the end of onCreate.
			super(SetRingtone.this.url, SetRingtone.this.file);
		}

		/**
		 * Prepares the player for the downloaded file and sizes the seek bar to its length.
		 */
		@Override
		protected void onPostExecute(Boolean done) {
			if (!done) {
				textView.setText("Download Unsuccessful");
				return;
			}
			if (contentType != null) {
				// Kept as the MIME type of the MediaStore entry.
				mimeType = contentType;
			}
			// Closed while downloading: no player is wanted any more.
			if (isFinishing()) {
				return;
			}
			try {
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setDataSource(file.getAbsolutePath());
				// Prepares the local file synchronously; this runs on the UI thread inside
				// onPostExecute.
				mediaPlayer.prepare();
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						buttonPlayPause.setBackgroundResource(R.drawable.play);
						// Resets for a replay. The loop stops at its next run because the player
						// no longer plays.
						seekBar.setProgress(0);
					}
				});
				// Durations and positions are both in milliseconds, so progress values pass
				// straight to seekTo().
				seekBar.setMax(mediaPlayer.getDuration());
				textView.setText(name);
			} catch (Exception e) {
				e.printStackTrace();
				// Leaves mediaPlayer null, so the controls do nothing and OK does not set a
				// ringtone.
				release();
				textView.setText("Unable to play " + name);
			}
		}
	}
}
