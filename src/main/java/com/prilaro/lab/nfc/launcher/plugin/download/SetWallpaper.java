/*
 * DownloadImageTask fetches and decodes the image on a worker thread and hands the bitmap back to
 * the UI thread. The bitmap is stored in bitmap for the OK button. Until the task finishes, and
 * after a failure, bitmap is null and OK only closes the activity.
 */
package com.prilaro.lab.nfc.launcher.plugin.download;

import android.app.Activity;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.prilaro.R;

import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Downloads the image of the "url" extra and shows it. OK makes it the wallpaper and closes;
 * Cancel closes and leaves the wallpaper as it was. When the download fails the failure icon is
 * shown and OK sets nothing.
 */
public class SetWallpaper extends Activity {
	ImageView imageView;
	Button buttonOk, buttonCancel;
	Bitmap bitmap;
	String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_set_wallpapaer);
		imageView = (ImageView) findViewById(R.id.imageViewSetWallpaper);
		buttonOk = (Button) findViewById(R.id.buttonOkWallpaper);
		buttonCancel = (Button) findViewById(R.id.buttonCancelWallpaper);
		url = getIntent().getExtras().getString("url");

		buttonOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (bitmap != null) {
					try {
						// Failures from setBitmap are printed, and the activity still closes.
						WallpaperManager.getInstance(getApplicationContext()).setBitmap(bitmap);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				finish();
			}
		});
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		new DownloadImageTask().execute();
	}

	/**
	 * Decodes the response body of a 200 response into a bitmap; null for anything else.
	 */
	class DownloadImageTask extends AsyncTask<Void, Void, Bitmap> {

		@Override
		protected Bitmap doInBackground(Void... params) {
			HttpClient httpClient = new DefaultHttpClient();
			try {
				HttpResponse response = httpClient.execute(new HttpGet(url));
				if (response.getStatusLine().getStatusCode() == 200) {
					InputStream in = response.getEntity().getContent();
					try {
						// decodeStream gives null for data it cannot decode, and that is shown as
						// a failure. Returning here still runs both finally blocks, which close
						// the stream and shut down the client.
						return BitmapFactory.decodeStream(in);
					} finally {
						in.close();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs on every path, including the early return, and releases the client's
				// connections.
				httpClient.getConnectionManager().shutdown();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// Stored even when null, so OK keeps doing nothing after a failed download.
			bitmap = result;
			if (result != null) {
				imageView.setImageBitmap(result);
			} else {
				imageView.setImageResource(R.drawable.failed_icon);
			}
		}
	}
}
