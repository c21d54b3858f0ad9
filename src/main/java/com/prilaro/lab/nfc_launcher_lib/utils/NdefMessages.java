/*
 * Reads the NDEF messages carried by the intent the held activity currently has and joins the
 * records of one requested kind into a string. getMessage checks the intent action, parses only
 * the first message through NDEFMessageParser and filters the records by type. getTextData turns a
 * raw payload into a string.
 */
package com.prilaro.lab.nfc_launcher_lib.utils;

import android.app.Activity;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.os.Parcelable;

import com.prilaro.lab.nfc_launcher_lib.enumeration.EnumRTD;
import com.prilaro.lab.nfc_launcher_lib.enumeration.EnumRecordType;
import com.prilaro.lab.nfc_launcher_lib.record.INDEFRecord;
import com.prilaro.lab.nfc_launcher_lib.record.SmartPosterRecord;
import com.prilaro.lab.nfc_launcher_lib.record.TextRecord;
import com.prilaro.lab.nfc_launcher_lib.record.URIRecord;

import java.util.List;

public class NdefMessages {

	private Activity activity = null;

	public NdefMessages(Activity activity) {
		this.activity = activity;
	}
	
	/**
	 * Returns an empty string when the action is not NDEF discovered or no messages are attached.
	 * For TEXT, records "a" and "b" give "a;b;". For SMART_POSTER, each match appends title, ';'
	 * and URI with no trailing separator.
	 */
	public String getMessage(EnumRecordType recordType){
		StringBuilder message = new StringBuilder();
		Parcelable[] rawMsgs;
		TextRecord textRecord;
		URIRecord uriRecord;
		SmartPosterRecord  smartPosterRecord;
		List<INDEFRecord> records;
		
		// Uses the activity's current intent, so the result depends on which intent it holds at
		// call time.
		if(NfcAdapter.ACTION_NDEF_DISCOVERED.equals(this.activity.getIntent().getAction())){
			rawMsgs = this.activity.getIntent().getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
		    if (rawMsgs == null || rawMsgs.length == 0) {
		        return message.toString();
		    }
		    // The extras arrive as Parcelable and are cast one by one to NdefMessage.
		    NdefMessage[] msgs = new NdefMessage[rawMsgs.length];
		    for (int i = 0; i < rawMsgs.length; i++) {
		        msgs[i] = (NdefMessage) rawMsgs[i];
		    }
		   	// Only the first message is parsed, and any further messages are ignored.
		   	records = NDEFMessageParser.parse(msgs[0]);
		   	
		   	for (INDEFRecord record : records) {
		   		switch (recordType) {
				case TEXT:
					if(record.getNDEFRecordType().equals(EnumRTD.RTD_TEXT)){
						textRecord = ((TextRecord)record);
						message.append(textRecord.text);
						message.append(";");
					}
					break;
					
				case URI :
					if(record.getNDEFRecordType().equals(EnumRTD.RTD_URI)){
						uriRecord =  ((URIRecord)record);
						message.append(uriRecord.uri);
						message.append(";");
					}
					break;
				case SMART_POSTER :
					if(record.getNDEFRecordType().equals(EnumRTD.RTD_SMART_POSTER)){
						smartPosterRecord =  ((SmartPosterRecord)record);
						message.append(smartPosterRecord.titleRecord);
						message.append(";");
						message.append(smartPosterRecord.uriRecord);
					}
					break;
				// NEW_RECORD_TYPE, like any other kind, appends every record's toString with no
				// type filter and no separator.
				case NEW_RECORD_TYPE :
					message.append(record.toString());
					break;
				default:
					message.append(record.toString());
					break;
				}
			}		   	
		}    
		return message.toString();
	}
	
	public String getTextData(byte[] payload) {
		// Decodes with the platform default charset, and no payload bytes are skipped.
		return new String(payload);
	}

}
