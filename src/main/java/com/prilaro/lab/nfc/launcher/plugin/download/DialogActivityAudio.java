/*
 * The activity builds the target file from the URL's last path segment and the folder named by
 * getFolder(), then starts DownloadTask. The background half, Download, streams the body to disk.
 * The UI half moves the progress bar and shows the result. Subclasses change only getFolder(),
 * which onCreate calls before the file is built.
 */
package com.prilaro.lab.nfc.launcher.plugin.download;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prilaro.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Downloads the "url" extra into the public music folder, showing the progress, and then shows
 * whether the download succeeded. DialogActivityVideo and DialogActivityImage only change the
 * folder.
 */
public class DialogActivityAudio extends Activity {
	ImageView statusIcon;
	TextView statusText;
	ProgressBar statusProgress;
	String url;
	File file;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.download_progress);
		statusIcon = (ImageView) findViewById(R.id.status_icon);
		statusText = (TextView) findViewById(R.id.status_text);
		statusProgress = (ProgressBar) findViewById(R.id.status_progress);

		url = getIntent().getExtras().getString("url");
		// This is null when the URL has no path segments, and such URLs fall back to the name
		// "download". An existing file with the same name is overwritten.
		String name = Uri.parse(url).getLastPathSegment();
		if (name == null) {
			name = "download";
		}
		file = new File(Environment.getExternalStoragePublicDirectory(getFolder()), name);
		statusText.setText("Downloading " + name);
		new DownloadTask().execute();
	}

	/**
	 * The public folder the file is saved in.
	 */
	protected String getFolder() {
		return Environment.DIRECTORY_MUSIC;
	}

	/**
	 * Copies the response body for url into file, publishing the percentage done when the length
	 * is known, and keeps the response's content type. Anything but a 200 response, or any error,
	 * is a failure and leaves no file. SetRingtone downloads its sound with it too.
	 */
	static class Download extends AsyncTask<Void, Integer, Boolean> {
		final String url;
		final File file;
		/**
		 * Set on the worker thread during doInBackground and read in onPostExecute after it
		 * finishes. It stays null when the response has no Content-Type.
		 */
		String contentType;

		Download(String url, File file) {
			this.url = url;
			this.file = file;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			HttpClient httpClient = new DefaultHttpClient();
			InputStream in = null;
			OutputStream out = null;
			boolean done = false;
			try {
				HttpResponse response = httpClient.execute(new HttpGet(url));
				if (response.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = response.getEntity();
					// This is -1 when the length is unknown, and then no progress is published.
					long total = entity.getContentLength();
					if (entity.getContentType() != null) {
						contentType = entity.getContentType().getValue();
					}
					// Creates the public folder if it does not exist yet. If that fails, the
					// failure shows up when the stream is opened.
					file.getParentFile().mkdirs();
					in = entity.getContent();
					out = new FileOutputStream(file);
					byte[] buffer = new byte[8192];
					long count = 0;
					for (int read; (read = in.read(buffer)) != -1; ) {
						out.write(buffer, 0, read);
						count += read;
						if (total > 0) {
							// The product is a long, so large files do not overflow. For example,
							// 4096 of 16384 bytes publishes 25.
							publishProgress((int) (count * 100 / total));
						}
					}
					done = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (in != null) {
						in.close();
					}
					if (out != null) {
						out.close();
					}
				} catch (Exception e) {
					// A failed close may leave the file incomplete, so it counts as a failure and
					// the file is deleted below.
					done = false;
				}
				httpClient.getConnectionManager().shutdown();
				if (!done) {
					// Removes any partial file. After a non-200 answer no file was written, and
					// this does nothing.
					file.delete();
				}
			}
			return done;
		}
	}

	/**
	 * The constructor reads url and file from the activity, so the task must be created only after
	 * onCreate has set them.
	 */
	class DownloadTask extends Download {

		DownloadTask() {
			super(DialogActivityAudio.this.url, DialogActivityAudio.this.file);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			statusProgress.setProgress(values[0]);
		}

		@Override
		protected void onPostExecute(Boolean done) {
			if (done) {
				// Fills the bar even when the length was unknown and no progress was published.
				statusProgress.setProgress(100);
				statusIcon.setImageResource(R.drawable.success_icon);
				statusText.setText("Download Successful: " + file.getPath());
			} else {
				statusIcon.setImageResource(R.drawable.failed_icon);
				statusText.setText("Download Unsuccessful");
			}
		}
	}
}
