/*
 * Shows a lead capture form in a dialog built at runtime from a map passed with the launching
 * intent, then posts the entered values to a server and reports the outcome. onCreate builds the
 * rows, setForm adds one labelled field per visible entry, and getLastEditBox marks the final
 * field. On OK, getEditBox walks the rows to validate them and fill hMap. An AsyncTask then sends
 * hMap through httpConnectionPost, and alertDialogStatus shows success or failure. The fields
 * flag, mailTrue and flagMail carry validation results from getEditBox to the click handler, which
 * resets them after each click.
 */
package com.prilaro.lab.nfc.launcher.plugin.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.InputType;
import android.util.Patterns;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.prilaro.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * The activity never sets a content view of its own, so everything the user sees lives in dialog
 * and dialogStatus.
 */
public class LeadEngagementActivity extends Activity {
	ImageView imageSocial, imageSuccess;
	TextView textSocial, textView, textViewInd, textDescription;
	Dialog dialog, dialogStatus;
	ScrollView scrollView;
	LinearLayout linearLayout, linearLayout1;
	Button buttonOk, buttonCancel;
	EditText editText;
	/**
	 * Incremented once per visible field row that setForm adds.
	 */
	int count = 0;
	/**
	 * Maps each field tag (name, address, age, gender, mail, phone) to the value sent. getEditBox
	 * fills it and httpConnectionPost reads it; it is not cleared between clicks, so a key stays
	 * until a later walk overwrites it.
	 */
	HashMap<String, String> hMap = new HashMap<String, String>();
	/**
	 * Filled from the intent map in onCreate, except status, which holds the response body of the
	 * last POST.
	 */
	String header, footer, name, address, gender, age, mail, phone, url,
			appid, disid, status;
	/**
	 * flag turns false when a mandatory field is empty or the mail check fails; mailTrue holds the
	 * last mail check; flagMail marks that the failure was the mail, so the mandatory toast is not
	 * shown as well.
	 */
	boolean flag = true, mailTrue = true, flagMail = false;
	ImageButton btnOK;

	/**
	 * The launching intent must carry a serializable HashMap under "hashmap"; without it the setup
	 * below fails before any dialog appears.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Bundle bundle = getIntent().getExtras();
		// Field keys map to a visibility code, while the header, footer, url, appIdLeadEngagement
		// and appCodeId keys map to text used as is.
		HashMap<String, String> hashMap = (HashMap<String, String>) bundle.getSerializable("hashmap");

		LayoutParams paramsButtonDialog = new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// dialog_lead must contain scrollView1, into which the built linearLayout is placed below.
		dialog.setContentView(R.layout.dialog_lead);
		linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setLayoutParams(paramsButtonDialog);

		LayoutParams paramsButton = new LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams paramsL = new LinearLayout.LayoutParams(
				paramsButton);
		// The two margins leave a 20-pixel gap between OK and Cancel.
		paramsL.setMargins(0, 0, 10, 0);
		LinearLayout.LayoutParams paramsR = new LinearLayout.LayoutParams(
				paramsButton);
		paramsR.setMargins(10, 0, 0, 0);

		buttonOk = new Button(this);
		buttonOk.setLayoutParams(paramsButton);
		buttonOk.setGravity(Gravity.LEFT);
		buttonOk.setLayoutParams(paramsButton);
		buttonOk.setBackgroundResource(R.drawable.ok_button);

		buttonCancel = new Button(this);
		buttonCancel.setLayoutParams(paramsButton);
		buttonCancel.setGravity(Gravity.RIGHT);
		buttonCancel.setBackgroundResource(R.drawable.cancel_button);
		// The header gets a pass of its own so its row comes first, wherever its key falls in the
		// map's iteration order.
		Set propertiesSet = hashMap.entrySet();
		Iterator i = propertiesSet.iterator();

		while (i.hasNext()) {
			Map.Entry me = (Map.Entry) i.next();
			System.out.println(me);
			if (me.getKey().equals("LeadEngagementHeader")) {
				header = (String) me.getValue();
				linearLayout1 = new LinearLayout(this);
				textViewInd = new TextView(this);
				textViewInd.setText(header + "\n");
				linearLayout1.addView(textViewInd);
				linearLayout.addView(linearLayout1);
			}
		}
		
		// Field rows are added in HashMap iteration order, not in the order of these checks, so
		// this code does not fix the on-screen order of fields. Each tag passed to setForm becomes
		// the parameter name posted later.
		Iterator j = propertiesSet.iterator();
		while (j.hasNext()) {
			Map.Entry me = (Map.Entry) j.next();
			System.out.println(me);
			if (me.getKey().equals("LeadEngagementHeader")) {
				header = (String) me.getValue();
			}
			if (me.getKey().equals("urlLeadEngagement")) {
				url = (String) me.getValue();
			}
			if (me.getKey().equals("LeadEngagementName")) {
				name = (String) me.getValue();
				setForm("Name", name, "name");
			}
			if (me.getKey().equals("LeadEngagementAddress")) {
				address = (String) me.getValue();
				// Shown to the user as Company Name, but stored and posted under the tag
				// "address".
				setForm("Company Name", address, "address");
			}
			if (me.getKey().equals("LeadEngagementAge")) {
				age = (String) me.getValue();
				setForm("Age", age, "age");
			}
			if (me.getKey().equals("LeadEngagementGender")) {
				gender = (String) me.getValue();
				setForm("Gender", gender, "gender");
			}

			if (me.getKey().equals("LeadEngagementMail")) {
				mail = (String) me.getValue();
				setForm("Email", mail, "mail");
			}
			if (me.getKey().equals("LeadEngagementPhone")) {
				phone = (String) me.getValue();
				setForm("Phone Number", phone, "phone");
			}
			if (me.getKey().equals("LeadEngagementFooter")) {
				footer = (String) me.getValue();
			}
			if (me.getKey().equals("appIdLeadEngagement")) {
				appid = (String) me.getValue();
			}
			if (me.getKey().equals("appCodeId")) {
				disid = (String) me.getValue();
			}
		}
		// Keep exactly three rows after the fields; getLastEditBox counts back from the end of the
		// row list to find the last field.
		linearLayout1 = new LinearLayout(this);
		linearLayout1.setGravity(Gravity.CENTER);
		linearLayout1.addView(buttonOk, paramsL);
		linearLayout1.addView(buttonCancel, paramsR);
		linearLayout.addView(linearLayout1);

		linearLayout1 = new LinearLayout(this);
		textViewInd = new TextView(this);
		textViewInd.setText("* Mandatory");
		linearLayout1.addView(textViewInd);
		linearLayout.addView(linearLayout1);

		linearLayout1 = new LinearLayout(this);
		textViewInd = new TextView(this);
		textViewInd.setText(footer);
		linearLayout1.addView(textViewInd);
		linearLayout.addView(linearLayout1);

		LayoutParams paramsScroll = new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(
				paramsScroll);
		scrollParams.setMargins(10, 100, 10, 0);

		scrollView = (ScrollView) dialog.findViewById(R.id.scrollView1);
		// getLastEditBox below walks scrollView's children, so it only works once the rows are
		// attached here.
		scrollView.addView(linearLayout);
		getLastEditBox();

		buttonOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					buttonOk.setBackgroundResource(R.drawable.ok_button);

					// Fills hMap and sets flag and mailTrue; the query string it returns is not
					// used by this handler.
					getEditBox();
					// An invalid mail shows its own toast and blocks sending, and flagMail keeps
					// the else branch from also showing the mandatory toast.
					if (!mailTrue) {
						Toast.makeText(LeadEngagementActivity.this,
								"Invalid email address", Toast.LENGTH_SHORT)
								.show();
						mailTrue = true;
						flagMail = true;
						flag = false;
					}
					if (flag) {
						// The request runs off the UI thread; its answer's dialog shows unless the
						// user has left meanwhile. If it fails, httpConnectionPost returns null and
						// the failure dialog shows.
						new AsyncTask<Void, Void, String>() {
							protected String doInBackground(Void... params) {
								return httpConnectionPost(url);
							}

							protected void onPostExecute(String result) {
								status = result;
								if (!isFinishing())
									alertDialogStatus();
							}
						}.execute();
						// The form closes as soon as the request starts; the activity itself stays
						// until the status dialog's OK is pressed.
						dialog.dismiss();

					} else {
						// Both branches restore flag to true, so the next click validates from a
						// clean start.
						if (flagMail) {
							flag = true;
							flagMail = false;
						} else {
							Toast.makeText(LeadEngagementActivity.this,
									"* Mandatory", Toast.LENGTH_SHORT).show();
							flag = true;
						}


					}

				} catch (Exception e) {
					// Any exception during validation or while starting the request ends the
					// activity without a message.
					finish();
				}
			}
		});
		buttonCancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				buttonCancel.setBackgroundResource(R.drawable.cancel_button_over);
				// Cancel closes the form and ends the activity in one step.
				dialog.dismiss();
				finish();
			}
		});
		dialog.show();
		// Cancelling the form dialog also ends the activity, so no empty activity is left behind.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
			public void onCancel(DialogInterface arg0) {
				finish();
			}
		});

	}

	/**
	 * visibility is the raw value from the intent map; a null value throws on equals and the catch
	 * finishes the activity. Each visible row is a horizontal LinearLayout with the label TextView
	 * at index 0 and the tagged EditText at index 1, the layout getEditBox and getLastEditBox rely
	 * on.
	 */
	private void setForm(String label, String visibility, String tag) {
		try {

			LayoutParams paramsHeight = new LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// Raw pixels rather than density-independent units, so the box's size on screen varies
			// with the device's density.
			paramsHeight.height = 70;
			paramsHeight.width = 200;
			// "3" hides the field, "1" makes it mandatory
			if (visibility.equals("3")) {

			} else {
				if (visibility.equals("1")) {
					// The two branches build the same row; only the "*" in the label differs, and
					// getEditBox reads that "*" to decide whether the field is mandatory.
					linearLayout1 = new LinearLayout(this);
					linearLayout1.setOrientation(LinearLayout.HORIZONTAL);
					textView = new TextView(this);
					textView.setText(label + ":* ");
					linearLayout1.addView(textView);
					editText = new EditText(this);
					editText.setLayoutParams(paramsHeight);
					// getLastEditBox later switches the final field to DONE.
					editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
					// age gets a numeric keyboard, phone a phone keypad, and every other tag plain
					// text.
					if (tag.equals("age")) {
						editText.setInputType(InputType.TYPE_CLASS_NUMBER);
					} else {
						if (tag.equals("phone")) {
							editText.setInputType(InputType.TYPE_CLASS_PHONE);
						} else {
							editText.setInputType(InputType.TYPE_CLASS_TEXT);
						}
					}
					editText.setTag(tag);
					linearLayout1.addView(editText);
					linearLayout1.setGravity(Gravity.RIGHT);
					linearLayout.addView(linearLayout1);
					count++;
				} else {
					linearLayout1 = new LinearLayout(this);
					linearLayout1.setOrientation(LinearLayout.HORIZONTAL);
					textView = new TextView(this);
					textView.setText(label + ": ");
					linearLayout1.addView(textView);
					editText = new EditText(this);
					editText.setLayoutParams(paramsHeight);
					editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
					if (tag.equals("age")) {
						editText.setInputType(InputType.TYPE_CLASS_NUMBER);
					} else {
						if (tag.equals("phone")) {
							editText.setInputType(InputType.TYPE_CLASS_PHONE);
						} else {
							editText.setInputType(InputType.TYPE_CLASS_TEXT);
						}
					}
					editText.setTag(tag);
					linearLayout1.addView(editText);
					linearLayout1.setGravity(Gravity.RIGHT);
					linearLayout.addView(linearLayout1);
					count++;
				}
			}
		} catch (Exception e) {
			finish();
		} 
	}

	/**
	 * Walks scrollView, then linearLayout, then each row's children. Child 0 of every row is cast
	 * to TextView; the button row passes because Button extends TextView. Only tagged children are
	 * read as EditTexts. Age and phone are stored as typed and the rest are hex-encoded. For name
	 * "Jo" followed by age "30" the returned string is "name=4A6F&age=30".
	 */
	private String getEditBox() {
		StringBuilder sbParamsUrl = new StringBuilder();
		try {
			int nRow = 0;
			EditText edit;
			for (int k = 0; k < scrollView.getChildCount(); k++) {
				LinearLayout l = (LinearLayout) scrollView.getChildAt(k);
				for (int i = 0; i < l.getChildCount(); i++) {
					LinearLayout l1 = (LinearLayout) l.getChildAt(i);
					TextView textV = null;
					for (int j = 0; j < l1.getChildCount(); j++) {
						System.out.println("id " + j + ": "
								+ l1.getChildAt(j).getTag());
						if (j == 0) {
							textV = (TextView) l1.getChildAt(j);
						}
						// textV is set only at index 0, so the label decides the mandatory rule
						// for the whole row. The "* Mandatory" row also contains "*", but its only
						// child has no tag, so it is skipped.
						if (textV != null && textV.getText().toString().contains("*")) {
							if (l1.getChildAt(j).getTag() == null || l1.getChildAt(j).getTag().equals("null")) {

							} else {
								edit = (EditText) l1.getChildAt(j);
								// Only an empty string or a single space counts as empty; two
								// spaces pass. An empty mandatory field sets flag false and stores
								// nothing for that tag.
								if (edit.getText() == null || edit.getText().toString().equals("")  ||  edit.getText().toString().equals(" ")) {
									flag=false;
								} else {
									// nRow stays zero until the first value is appended, so only
									// the first pair lacks the leading "&".
									if (nRow != 0) {
										if (l1.getChildAt(j).getTag().equals("age")
												|| l1.getChildAt(j).getTag().equals("phone")) {
											sbParamsUrl
													.append("&"
															+ l1.getChildAt(j).getTag()
															+ "="
															+ edit.getText().toString());
											hMap.put(
													""
															+ l1.getChildAt(j)
																	.getTag(),
													edit.getText().toString());
										} else {
											sbParamsUrl
													.append("&"
															+ l1.getChildAt(j).getTag()
															+ "="
															+ convertToHexaOctets(edit
																	.getText()
																	.toString()));
											hMap.put(
													""
															+ l1.getChildAt(j)
																	.getTag(),
													convertToHexaOctets(edit
															.getText()
															.toString()));
										}
										// The mail is checked as typed, before hex encoding, and
										// the result is left in mailTrue for the click handler.
										if (l1.getChildAt(j).getTag().equals("mail")) {
											if (!edit.getText().equals("")) {
												mailTrue = isEmailValid(edit.getText());
											}
										}

									} else {
										if (l1.getChildAt(j).getTag().equals("age")
												|| l1.getChildAt(j).getTag()
														.equals("phone")) {
											sbParamsUrl.append(l1.getChildAt(j)
													.getTag()
													+ "="
													+ edit.getText()
															.toString());
											hMap.put(
													""
															+ l1.getChildAt(j)
																	.getTag(),
													edit.getText().toString());
										} else {
											sbParamsUrl
													.append(l1.getChildAt(j).getTag()
															+ "="
															+ convertToHexaOctets(edit
																	.getText()
																	.toString()));
											hMap.put(
													""
															+ l1.getChildAt(j)
																	.getTag(),
													convertToHexaOctets(edit
															.getText()
															.toString()));
										}
										if (l1.getChildAt(j).getTag()
												.equals("mail")) {
											if (!edit.getText().equals("")) {
												mailTrue = isEmailValid(edit
														.getText());
											}
										}
									}
									nRow++;
								}
								nRow++;
							}
						} else {
							// Optional rows are stored even when empty, so an empty optional field
							// is posted with an empty value. The mail check below is skipped when
							// the optional mail field is empty.
							if (l1.getChildAt(j).getTag() == null || l1.getChildAt(j).getTag().equals("null")) {

							} else {
								edit = (EditText) l1.getChildAt(j);
								if (nRow != 0) {
									if (l1.getChildAt(j).getTag().equals("age")
											|| l1.getChildAt(j).getTag()
													.equals("phone")) {
										sbParamsUrl
												.append("&"
														+ l1.getChildAt(j).getTag()
														+ "="
														+ edit.getText()
																.toString());
										hMap.put(
												""
														+ l1.getChildAt(j)
																.getTag(),
												edit.getText().toString());
									} else {
										sbParamsUrl
												.append("&"
														+ l1.getChildAt(j).getTag()
														+ "="
														+ convertToHexaOctets(edit
																.getText()
																.toString()));
										hMap.put(
												""
														+ l1.getChildAt(j)
																.getTag(),
												convertToHexaOctets(edit
														.getText().toString()));
									}
									if (l1.getChildAt(j).getTag()
											.equals("mail")) {
										if (!edit.getText().toString().equals("")) {
											mailTrue = isEmailValid(edit
													.getText());
										}
									}
								} else {
									if (l1.getChildAt(j).getTag().equals("age")
											|| l1.getChildAt(j).getTag()
													.equals("phone")) {
										sbParamsUrl.append(l1.getChildAt(j)
												.getTag()
												+ "="
												+ edit.getText().toString());
										hMap.put(""
												+ l1.getChildAt(j).getTag(),
												edit.getText().toString());
									} else {
										sbParamsUrl
												.append(l1.getChildAt(j).getTag()
														+ "="
														+ convertToHexaOctets(edit
																.getText()
																.toString()));
										hMap.put(
												""
														+ l1.getChildAt(j)
																.getTag(),
												convertToHexaOctets(edit
														.getText().toString()));
									}
									if (l1.getChildAt(j).getTag().equals("mail")) {
										if (!edit.getText().toString().equals("")) {
											mailTrue = isEmailValid(edit
													.getText());
										}
									}
								}
								nRow++;
							}
						}
					}
					
				}
			}
		} catch (Exception e) {
			// Ends the activity, but the string built so far is still returned to the caller.
			finish();
		} 
		return sbParamsUrl.toString();
	}

	/**
	 * Walks the same row structure as getEditBox. Exceptions are ignored, so a failure here leaves
	 * every box on NEXT.
	 */
	private void getLastEditBox() {
		try {
			for (int k = 0; k < scrollView.getChildCount(); k++) {
				LinearLayout l = (LinearLayout) scrollView.getChildAt(k);
				for (int i = 0; i < l.getChildCount(); i++) {
					LinearLayout l1 = (LinearLayout) l.getChildAt(i);
					for (int j = 0; j < l1.getChildCount(); j++) {
						System.out.println("id " + j + ": "
								+ l1.getChildAt(j).getTag());
						if (l1.getChildAt(j).getTag() == null
								|| l1.getChildAt(j).getTag().equals("null")) {

						} else {
							// The three rows added after the fields (buttons, "* Mandatory",
							// footer) make childCount - 4 the last field row. Its box gets DONE
							// in place of NEXT.
							if (i == l.getChildCount() - 4) {
								EditText edit = (EditText) l1.getChildAt(j);
								edit.setImeOptions(EditorInfo.IME_ACTION_DONE);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			
		}
	}

	private String httpConnectionGet(String url) {
		// On API levels above 9 this permits every operation on the current thread, so network
		// calls made on the UI thread do not throw NetworkOnMainThreadException.
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		String responseString = null;
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGET = new HttpGet(url);
		HttpResponse response;
		try {
			response = httpClient.execute(httpGET);
			HttpEntity httpEntity = response.getEntity();
			responseString = EntityUtils.toString(httpEntity);
			System.out.println("responseString: " + responseString);

		} catch (Exception e) {
			finish();
		}
		// Returns the response body, or null after a failure, in which case the activity has also
		// been told to finish.
		return responseString;

	}

	private String httpConnectionPost(String url) {
		// The same relaxation as in httpConnectionGet; the OK click handler calls this off the UI
		// thread.
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		String responseString = null;
		HttpPost httpPost;
		HttpResponse response;
		try {
			HttpClient httpClient = new DefaultHttpClient();
			httpPost = new HttpPost(url);
			// Only the six field tags are copied from hMap, in its iteration order; appid and
			// disid from the intent map are appended after them.
			Set propertiesSet = hMap.entrySet();
			Iterator i = propertiesSet.iterator();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			while (i.hasNext()) {
				Map.Entry me = (Map.Entry) i.next();
				if (me.getKey().equals("name")) {
					nameValuePairs.add(new BasicNameValuePair("name",
							(String) me.getValue()));
				}
				if (me.getKey().equals("age")) {
					nameValuePairs.add(new BasicNameValuePair("age",
							(String) me.getValue()));
				}
				if (me.getKey().equals("mail")) {
					nameValuePairs.add(new BasicNameValuePair("mail",
							(String) me.getValue()));
				}
				if (me.getKey().equals("address")) {
					nameValuePairs.add(new BasicNameValuePair("address",
							(String) me.getValue()));
				}
				if (me.getKey().equals("phone")) {
					nameValuePairs.add(new BasicNameValuePair("phone",
							(String) me.getValue()));
				}
				if (me.getKey().equals("gender")) {
					nameValuePairs.add(new BasicNameValuePair("gender",
							(String) me.getValue()));
				}
			}
			nameValuePairs.add(new BasicNameValuePair("appid", appid));
			nameValuePairs.add(new BasicNameValuePair("disid", disid));
			// Hex strings are made of letters and digits only, so form encoding leaves them
			// unchanged: name "Jo" is posted as name=4A6F. Age and phone are sent as typed and are
			// percent-encoded by the entity.
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			// Blocks until the server answers or the request fails; this is why the caller runs it
			// in doInBackground.
			response = httpClient.execute(httpPost);
			HttpEntity httpEntity = response.getEntity();
			responseString = EntityUtils.toString(httpEntity);
			System.out.println("responseString: " + responseString);

		} catch (Exception e) {
			// no answer: null, which alertDialogStatus shows as a failure
		}
		return responseString;
	}

	// Hex-encodes each char, padding single digits to two, in upper case. A char above 255, which
	// two digits cannot hold, goes as '?', as an ISO-8859-1 encoder sends it.
	private static String convertToHexaOctets(String source) {
		char[] chars = source.toCharArray();
		StringBuffer result = new StringBuffer("");

		for (int i = 0; i < chars.length; i++) {
			// Examples: 'é' (0xE9) becomes "e9"; tab (9) becomes "9" and is padded to "09"; 'Ω'
			// (0x3A9) is replaced by '?' and becomes "3f". An empty source gives "".
			String temp = Integer.toHexString(chars[i] > 255 ? '?' : chars[i]);
			if (temp.length() == 1)
				result.append("0");
			result.append(temp);
		}
		// Upper-casing runs once at the end, so "e9" is returned as "E9".
		return result.toString().toUpperCase();
	}


	

	/**
	 * Requires the whole text to match Android's Patterns.EMAIL_ADDRESS, so leading or trailing
	 * spaces fail. A null argument ends in the caught NullPointerException and gives false.
	 */
	boolean isEmailValid(CharSequence email) {
		boolean isValid = false;
		try {
			Pattern pattern = Patterns.EMAIL_ADDRESS;
			java.util.regex.Matcher matcher = pattern.matcher(email);
			if (matcher.matches()) {
				isValid = true;
			}
		} catch (NullPointerException e) {

		}
		return isValid;
	}

	/**
	 * Reads the status field set by the AsyncTask. Both branches inflate custom_dialog and differ
	 * only in icon and description. Only the failure dialog registers a cancel listener that ends
	 * the activity.
	 */
	private void alertDialogStatus() {
		// Only the exact response body "true" counts as success. Any other text, including an
		// error page, or no answer at all, shows the failure dialog.
		if ("true".equals(status)) {
			dialogStatus = new Dialog(this);
			dialogStatus.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogStatus.setContentView(R.layout.custom_dialog);
			imageSocial = (ImageView) dialogStatus
					.findViewById(R.id.image_social);
			imageSocial.setImageResource(R.drawable.send_sms);
			textSocial = (TextView) dialogStatus.findViewById(R.id.text_social);
			textSocial.setText("Submit Form");
			imageSuccess = (ImageView) dialogStatus
					.findViewById(R.id.image_success);
			imageSuccess.setImageResource(R.drawable.success_icon);
			textDescription = (TextView) dialogStatus
					.findViewById(R.id.text_description);
			textDescription.setText("Submit Form With Success");
			btnOK = (ImageButton) dialogStatus.findViewById(R.id.button_ok);
			btnOK.setOnTouchListener(new View.OnTouchListener() {
				
				public boolean onTouch(View v, MotionEvent event) {
					
					boolean eventConsumed = false;

					// The dialog closes on the finger going down, not on release, so a touch that
					// slides off the button still closes it and ends the activity.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						dialogStatus.dismiss();
						finish();
						eventConsumed = true;
					}
					return eventConsumed;
				}
			});
			dialogStatus.show();
		} else {
			dialogStatus = new Dialog(this);
			dialogStatus.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogStatus.setContentView(R.layout.custom_dialog);
			imageSocial = (ImageView) dialogStatus
					.findViewById(R.id.image_social);
			imageSocial.setImageResource(R.drawable.send_sms);
			textSocial = (TextView) dialogStatus.findViewById(R.id.text_social);
			textSocial.setText("Submit Form");
			imageSuccess = (ImageView) dialogStatus
					.findViewById(R.id.image_success);
			imageSuccess.setImageResource(R.drawable.failed_icon);
			textDescription = (TextView) dialogStatus
					.findViewById(R.id.text_description);
			textDescription.setText("Failure to Submit Form");
			btnOK = (ImageButton) dialogStatus.findViewById(R.id.button_ok);
			btnOK.setOnTouchListener(new View.OnTouchListener() {
				
				public boolean onTouch(View v, MotionEvent event) {
					 
		            boolean eventConsumed = false;
		            
		            if (event.getAction() == MotionEvent.ACTION_DOWN) {
		               dialogStatus.dismiss();
		            	finish();
		                eventConsumed = true;
		            }
		            return eventConsumed;
					
				}         
		    });
			dialogStatus.show();
			dialogStatus.setOnCancelListener(new DialogInterface.OnCancelListener(){
				public void onCancel(DialogInterface arg0) {
					finish();
				}
			});
		}
	}
	 /**
	  * Back closes the form if it is still showing, ends the activity and consumes the key. Other
	  * keys return false without calling the superclass, so its default key handling does not run
	  * for them.
	  */
	 @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {

	        if (keyCode == KeyEvent.KEYCODE_BACK) {

	            if (dialog != null && dialog.isShowing()) {
	                dialog.dismiss();
	            }
	            finish();
	            return true;
	        }
	        return false;
	    }

}
