/*
 * Parses a smart poster NDEF record, whose payload is itself an NDEF message, into its URI, title,
 * action and type parts. parse decodes the nested message and classifies its sub-records through
 * NDEFMessageParser. It then scans the raw sub-records again, matching their type bytes to pick
 * out the type and action entries.
 */
package com.prilaro.lab.nfc_launcher_lib.record;

import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;

import com.prilaro.lab.nfc_launcher_lib.enumeration.EnumRTD;
import com.prilaro.lab.nfc_launcher_lib.enumeration.EnumSmartPosterAction;
import com.prilaro.lab.nfc_launcher_lib.utils.NDEFMessageParser;
import com.prilaro.lab.nfc_launcher_lib.utils.NFCLauncherConstants;

import java.util.Arrays;

public class SmartPosterRecord implements INDEFRecord {
    // "t" sub-record type
    private static final byte[] TYPE_TYPE = {116};
    // "act" sub-record type
    private static final byte[] ACTION_RECORD_TYPE = {97, 99, 116};
    public final EnumSmartPosterAction action;
    public final URIRecord uriRecord;
    public final TextRecord titleRecord;
    public final String type;

    /**
     * Private, so instances come only from parse. Any field can be null when the matching
     * sub-record is absent.
     */
    private SmartPosterRecord(URIRecord uri, TextRecord title, EnumSmartPosterAction action, String type) {
        this.uriRecord = uri;
        this.titleRecord = title;
        this.action = action;
        this.type = type;
    }

    @Override
    public EnumRTD getNDEFRecordType() {
        return EnumRTD.RTD_SMART_POSTER;
    }

    public static SmartPosterRecord parse(NdefRecord record) {
        NdefMessage subRecords;
        // A payload that is not a well-formed NDEF message becomes an IllegalArgumentException
        // without the original cause.
        try {
            subRecords = new NdefMessage(record.getPayload());
        } catch (FormatException e) {
            throw new IllegalArgumentException("Error creating NDEF message.");
        }
        URIRecord uri = null;
        TextRecord title = null;
        SmartPosterRecord poster = null;
        String type = null;
        EnumSmartPosterAction action = null;
        NdefRecord[] recordsRaw = subRecords.getRecords();
        Iterable<INDEFRecord> records = NDEFMessageParser.getRecords(recordsRaw);
        // A later sub-record of the same kind overwrites an earlier one, so the last URI or text
        // record wins. Other kinds are ignored.
        for (INDEFRecord subRecord : records) {
            switch (subRecord.getNDEFRecordType()) {
                case RTD_URI:
                    uri = (URIRecord) subRecord;
                    break;
                case RTD_TEXT:
                    title = (TextRecord) subRecord;
                    break;
                case RTD_SMART_POSTER:
                    poster = (SmartPosterRecord) subRecord;
                    break;
                default:
                    break;
            }
        }
        // The type payload is decoded as UTF-8. The action reads only the first payload byte and
        // is skipped when the payload is empty.
        for (NdefRecord ndefRecord : recordsRaw) {
            if (Arrays.equals(TYPE_TYPE, ndefRecord.getType())) {
                type = new String(ndefRecord.getPayload(), NFCLauncherConstants.CHARSET_UTF_8);
            } else if (Arrays.equals(ACTION_RECORD_TYPE, ndefRecord.getType()) && ndefRecord.getPayload().length > 0) {
                action = EnumSmartPosterAction.getById(ndefRecord.getPayload()[0]);
            }
        }
        // If a nested smart poster is present, it is returned instead, and the URI, title, action
        // and type found here are discarded.
        return poster != null ? poster : new SmartPosterRecord(uri, title, action, type);
    }
}
