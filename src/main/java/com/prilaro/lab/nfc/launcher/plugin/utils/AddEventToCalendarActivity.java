/*
 * Adds an event to a calendar the user picks from the device's calendar provider. The activity
 * reads title, start, end and time-zone strings from its launching intent and hands them to a
 * background task. That task parses the dates and lists the available calendars, passing
 * everything to the UI thread through its shared hashMap. The UI thread shows a single-choice
 * list; picking a calendar inserts the event and a reminder, then shows a result dialog whose OK
 * button or cancel action finishes the activity. An empty or incomplete map leads to the failure
 * dialog instead of the list.
 */
package com.prilaro.lab.nfc.launcher.plugin.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilaro.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class AddEventToCalendarActivity extends Activity {
	boolean flag = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	Bundle b = getIntent().getExtras();
    	
        // The intent must carry extras, or b is null and this line throws; the end time is read
        // under the key "sEend", so callers must use that exact key.
        new ProgressTaskEvent(this,b.getString("title"),b.getString("sStart"),b.getString("sEend"),b.getString("country")).execute();
	}

	
	
	/**
	 * execute() is called with no arguments; all inputs arrive through the constructor, and the
	 * Boolean result does not decide which dialog appears.
	 */
	class ProgressTaskEvent extends AsyncTask<String, Void, Boolean> {
		private Activity activity;
		private String title = "";
		private String sStart = "";
		private String sEend = "";
		private String country = "";
		/**
		 * Filled by doInBackground on the worker thread and read by onPostExecute on the UI
		 * thread, under the keys cr, calNames, calIds, dtstart and dtend; it stays empty if the
		 * background work fails.
		 */
		private HashMap<String, Object> hashMap = new HashMap<String, Object>();
		boolean flag = true;
		
		/**
		 * First built as the success dialog after the calendar list is shown; replaced by a
		 * failure dialog if the insert throws.
		 */
		private Dialog dialogF;

		private ImageButton btnOK;
		private TextView textSocial;
		private ImageView imageSocial;
		private TextView textDescription;
		private ImageView imageSuccess;
		
		boolean successConf = false;
		
		
		public ProgressTaskEvent(Activity activity,String title, String sStart, String sEend, String country)
	    {
			this.activity = activity;
			this.title = title;
			this.sStart = sStart;
			this.sEend = sEend;
			this.country = country;
	    }
	    
	    protected void onPreExecute()
	    {
	    	
	    }

	    @Override
	    protected void onPostExecute(Boolean success) {
	    	
	    	
	    	
	    	super.onPostExecute(success);

	    	

	    	
	    	// If the map is empty, the unboxing of the null dtstart value throws, which lands in
	    	// the outer catch and shows the failure dialog.
	    	try{
	    		String[] calNames = (String[]) hashMap.get("calNames");
	        	final int[] calIds = (int[]) hashMap.get("calIds");
	        	final ContentResolver cr = (ContentResolver) hashMap.get("cr"); 
	        	final long dtstart = (Long) hashMap.get("dtstart"); 
	        	final long dtend = (Long) hashMap.get("dtend");
		    	
	        	
	        	
	        	
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				// Passing -1 preselects nothing. The index which selects from calIds because both
				// arrays were filled in the same cursor order.
				builder.setSingleChoiceItems(calNames, -1,
						new DialogInterface.OnClickListener() {
							
							public void onClick(DialogInterface dialog,
									int which) {
								try {
									ContentValues cv = new ContentValues();
									cv.put(Events.CALENDAR_ID, calIds[which]);
									cv.put(Events.TITLE, title);
									cv.put(Events.DTSTART, dtstart);
									cv.put(Events.HAS_ALARM, 1);
									cv.put(Events.DTEND, dtend);
									// The country extra is stored unchanged as the event's
									// time-zone identifier.
									cv.put(Events.EVENT_TIMEZONE, country);
									// The returned URI ends with the new event's row id; for a URI
									// ending in /events/42, the reminder below is linked to event
									// 42.
									Uri newEvent = cr.insert(Uri.parse("content://com.android.calendar/events"), cv);
									
									if (newEvent != null) {
										long id = Long.parseLong(newEvent.getLastPathSegment());
										ContentValues values = new ContentValues();
										values.put( Reminders.EVENT_ID, id );
										values.put( Reminders.METHOD, Reminders.METHOD_ALERT );
										// Adds an alert 15 minutes before the event's start.
										values.put( Reminders.MINUTES, 15 );
										cr.insert( Uri.parse( "content://com.android.calendar/reminders" ), values );
									} 
									dialog.cancel();
									
									dialogF.show();
									dialogF.setOnCancelListener(new OnCancelListener(){
										@Override
										public void onCancel(DialogInterface dialog) {
											finish();
											
										}
									});
								} catch (Exception e) {
									// Overwrites dialogF with a failure version of the same
									// layout, so the success dialog is never shown for this click.
									dialogF = new Dialog(activity);
									dialogF.requestWindowFeature(Window.FEATURE_NO_TITLE);
									dialogF.setContentView(R.layout.custom_dialog);
									imageSocial = (ImageView) dialogF.findViewById(R.id.image_social);
									imageSocial.setImageResource(R.drawable.event_calendar);

									textSocial = (TextView)dialogF.findViewById(R.id.text_social);
									textSocial.setText("Event Calendar");

									imageSuccess = (ImageView) dialogF.findViewById(R.id.image_success);
									imageSuccess.setImageResource(R.drawable.failed_icon);

									textDescription = (TextView)dialogF.findViewById(R.id.text_description);
									textDescription.setText("Add Events to Calendar Unsuccessful");

									btnOK = (ImageButton) dialogF.findViewById(R.id.button_ok);

									btnOK.setOnTouchListener(new OnTouchListener() {
										public boolean onTouch(View v, MotionEvent event) {

											// Only the press-down event dismisses the dialog and
											// closes the activity; returning true consumes it, and
											// other touch actions fall through.
											if (event.getAction() == MotionEvent.ACTION_DOWN) {

												dialogF.dismiss();
												finish();
												return true;
											}
											return false;
										}
									});
									// Errors from showing the failure dialog are ignored, which
									// can leave the activity open with no dialog.
									try {
										dialogF.show();
										dialogF.setOnCancelListener(new OnCancelListener(){
											@Override
											public void onCancel(DialogInterface dialog) {
												finish();

											}
										});
									} catch (Exception ex) {}
								}
							}
						});

				AlertDialog alert = builder.create();
				alert.show();

				// Builds the success dialog now without showing it; the click handler shows it
				// after a successful insert.
				dialogF = new Dialog(activity);
				dialogF.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialogF.setContentView(R.layout.custom_dialog);

				imageSocial = (ImageView) dialogF.findViewById(R.id.image_social);
				imageSocial.setImageResource(R.drawable.event_calendar);

				textSocial = (TextView)dialogF.findViewById(R.id.text_social);  
				textSocial.setText("Event Calendar");
				
				imageSuccess = (ImageView) dialogF.findViewById(R.id.image_success);
				imageSuccess.setImageResource(R.drawable.success_icon);

				textDescription = (TextView)dialogF.findViewById(R.id.text_description);
				textDescription.setText("Add Events to Calendar Successful");
				

	    		btnOK = (ImageButton) dialogF.findViewById(R.id.button_ok);

	    		btnOK.setOnTouchListener(new OnTouchListener() {
	    			public boolean onTouch(View v, MotionEvent event) {

	    				if (event.getAction() == MotionEvent.ACTION_DOWN) {

	    					dialogF.dismiss();
	    					finish();
	    					return true;
	    				}
	    				return false;
	    			}
	    		});

	    	}catch (Exception e) {
	    		// Reached when reading the map or building the list fails; the failure dialog is
	    		// shown at once.
	    		dialogF = new Dialog(activity);
	    		dialogF.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    		dialogF.setContentView(R.layout.custom_dialog);

	    		imageSocial = (ImageView) dialogF.findViewById(R.id.image_social);
	    		imageSocial.setImageResource(R.drawable.event_calendar);

	    		textSocial = (TextView)dialogF.findViewById(R.id.text_social);
	    		textSocial.setText("Event Calendar");
	    		
	    		imageSuccess = (ImageView) dialogF.findViewById(R.id.image_success);
	    		imageSuccess.setImageResource(R.drawable.failed_icon);

	    		textDescription = (TextView)dialogF.findViewById(R.id.text_description);
	    		textDescription.setText("Add Events to Calendar Unsuccessful");

	    		btnOK = (ImageButton) dialogF.findViewById(R.id.button_ok);

	    		btnOK.setOnTouchListener(new OnTouchListener() {
	    			public boolean onTouch(View v, MotionEvent event) {

	    				if (event.getAction() == MotionEvent.ACTION_DOWN) {

	    					dialogF.dismiss();
	    					finish();
	    					return true;
	    				}
	    				return false;
	    			}
	    		});
	    		try {
	    			dialogF.show();
	    			dialogF.setOnCancelListener(new OnCancelListener(){
	    				@Override
	    				public void onCancel(DialogInterface dialog) {
	    					finish();

	    				}
	    			});
	    		} catch (Exception ex) {}	
	    	}
	    	
	    	
	    }
		
		@Override
		protected Boolean doInBackground(String... args) {
			// Exceptions are swallowed and true is always returned, so the outcome is carried only
			// by what the map contains.
			try {
				hashMap = addEventToCalendarAux();
			} catch (Exception e) {}
			return true;
		}
		
		
		/**
		 * Returns a map holding either all five entries or none, depending on whether at least one
		 * calendar row was read.
		 */
		public HashMap<String, Object> addEventToCalendarAux() {
			HashMap<String, Object> hMap = new HashMap<String, Object>();
			
			
			try {
				// Both dates default to now. If either string is null, neither is parsed. A string
				// that does not parse leaves the map empty, so the failure dialog shows.
				Date dateStart = new Date();
				Date dateEnd = new Date();
				// Expects a four-digit year, then month, day, 24-hour hour and minute, parsed in
				// the device's default time zone.
				SimpleDateFormat format = new SimpleDateFormat ("yyyy-MM-dd HH:mm");
				
				try {
					if (sStart != null && sEend != null) {
						dateStart = format.parse(sStart);
						dateEnd = format.parse(sEend);
					}
				} catch (ParseException e) {
					e.printStackTrace();
					return hMap;
				}
				
				// Milliseconds since the epoch, the unit the calendar provider expects for DTSTART
				// and DTEND.
				long dtstart = dateStart.getTime();
				long dtend = dateEnd.getTime();
				
				// Stored in the map so the click handler can insert with the same resolver later.
				final ContentResolver cr = activity.getApplicationContext().getContentResolver();
				Cursor cursor;
				// The SDK string is parsed as an integer. From API 14, column 1 is account_name
				// and otherwise displayname; that column supplies the labels in the picker.
				if(Integer.parseInt(Build.VERSION.SDK) >= 14) {
					cursor = cr.query(Uri.parse("content://com.android.calendar/calendars"),
							new String[] { "_id", "account_name"}, null, null, null);
				} else {
					cursor = cr.query(Uri.parse("content://com.android.calendar/calendars"),
							new String[] { "_id", "displayname" }, null, null, null);
				}
				if (cursor != null) {
					String[] calNames = null;
					int[] calIds = null;

					// With no rows nothing is stored, so the failure dialog shows.
					if (cursor.moveToFirst()) {
						// Both arrays are sized to the row count, and the loop advances the cursor
						// once per slot, keeping ids and names aligned.
						calNames = new String[cursor.getCount()];
						calIds = new int[cursor.getCount()];

						for (int i = 0; i < calNames.length; i++) {
							calIds[i] = cursor.getInt(0);
							calNames[i] = cursor.getString(1);
							cursor.moveToNext();
						}
						hMap.put("cr", cr);
						hMap.put("calNames", calNames);
						hMap.put("calIds", calIds);
						hMap.put("dtstart", dtstart);
						hMap.put("dtend", dtend);
					}
					
					cursor.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				flag = false;
			}
			return hMap;
		}
	}
	
}
