/*
 * Keeps at most one NDEF message per instance. createRecord builds a text record,
 * acceptTransaction stores it as a one-record message, and denyTransaction clears it. getMessage
 * parses the stored message with NDEFMessageParser and joins the text of the records of the chosen
 * kind. The activity is kept only to build the pending intent that routes tags back to it.
 */
package com.prilaro.lab.nfc_launcher_lib.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;

import com.prilaro.lab.nfc_launcher_lib.enumeration.EnumRTD;
import com.prilaro.lab.nfc_launcher_lib.enumeration.EnumRecordType;
import com.prilaro.lab.nfc_launcher_lib.record.INDEFRecord;
import com.prilaro.lab.nfc_launcher_lib.record.TextRecord;

import java.util.Locale;

/**
 * Builds an NDEF message that the user accepts or denies, and reads it back like NdefMessages.
 */
public class CreateNdefMessages {

	private Activity activity = null;
	private NdefMessage message = null;

	public CreateNdefMessages(Activity activity) {
		this.activity = activity;
	}

	/**
	 * A text record with the given text, in the language the library's writer uses.
	 */
	public NdefRecord createRecord(String text) {
		// Always UTF-8 with the language "pt", so the record's status byte is 0 + 2 = 2.
		return TextRecord.newTextRecord(text, new Locale("pt", "PT"), true);
	}

	/**
	 * Keeps a message made of the record; getMessage reads that message from then on.
	 */
	public void acceptTransaction(NdefRecord record) {
		this.message = new NdefMessage(new NdefRecord[]{record});
	}

	/**
	 * Drops any kept message and returns the text telling the user so.
	 */
	public String denyTransaction() {
		this.message = null;
		return "Transaction denied";
	}

	/**
	 * Each kept record of the given type as text, with no separator; NEW_RECORD_TYPE takes every
	 * record. Empty until a transaction is accepted.
	 */
	public String getMessage(EnumRecordType recordType) {
		StringBuilder text = new StringBuilder();
		if (this.message == null) {
			return text.toString();
		}
		EnumRTD rtd = null;
		switch (recordType) {
		case TEXT:
			rtd = EnumRTD.RTD_TEXT;
			break;
		case URI:
			rtd = EnumRTD.RTD_URI;
			break;
		case SMART_POSTER:
			rtd = EnumRTD.RTD_SMART_POSTER;
			break;
		// Any other type leaves rtd null, which the loop below treats as matching every record.
		default:
			break;
		}
		for (INDEFRecord record : NDEFMessageParser.parse(this.message)) {
			// Example: after acceptTransaction(createRecord("hi")), getMessage(TEXT) returns "hi",
			// while URI returns "".
			if (rtd == null || rtd.equals(record.getNDEFRecordType())) {
				text.append(record.toString());
			}
		}
		return text.toString();
	}

	/**
	 * The intent that brings tags back to this activity instead of starting a new one.
	 */
	public PendingIntent createPendingIntent() {
		return PendingIntent.getActivity(this.activity, 0,
				new Intent(this.activity, this.activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
	}
}
