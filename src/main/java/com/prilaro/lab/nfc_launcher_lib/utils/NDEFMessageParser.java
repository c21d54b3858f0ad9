/*
 * Turns an NDEF message into a list of the library's typed record objects. It picks a parser for
 * each raw record first by its TNF and then, for well-known records, by its RTD type. parse only
 * unwraps the message's record array and hands it to getRecords.
 */
package com.prilaro.lab.nfc_launcher_lib.utils;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;

import com.prilaro.lab.nfc_launcher_lib.enumeration.EnumRTD;
import com.prilaro.lab.nfc_launcher_lib.enumeration.EnumTNF;
import com.prilaro.lab.nfc_launcher_lib.record.INDEFRecord;
import com.prilaro.lab.nfc_launcher_lib.record.SmartPosterRecord;
import com.prilaro.lab.nfc_launcher_lib.record.TextRecord;
import com.prilaro.lab.nfc_launcher_lib.record.URIRecord;

import java.util.ArrayList;
import java.util.List;

public class NDEFMessageParser {

    /**
     * No instances
     */
    private NDEFMessageParser() {
    }

    public static List<INDEFRecord> parse(NdefMessage message) {
        return getRecords(message.getRecords());
    }

    /**
     * Keeps input order. A record with a TNF that has no case here, or a well-known record whose
     * type is not text, URI or smart poster, is dropped. So the list can be shorter than the
     * array: two text records plus one record of another TNF give two elements.
     */
    public static List<INDEFRecord> getRecords(NdefRecord[] records) {
        // Sized to the input count, the most the list can reach since each record adds at most one
        // element.
        List<INDEFRecord> elements = new ArrayList<INDEFRecord>(records.length);
        for (NdefRecord record : records) {
            switch (EnumTNF.getById(record.getTnf())) {
                case TNF_ABSOLUTE_URI:
                    elements.add(URIRecord.parseAbsolute(record));
                    break;
                case TNF_WELL_KNOWN:
                    // Only well-known records reach this inner switch, where the record's type
                    // bytes choose the parser.
                    switch (EnumRTD.getById(record.getType())) {
                        case RTD_TEXT:
                            elements.add(TextRecord.parse(record));
                            break;
                        case RTD_URI:
                            elements.add(URIRecord.parseWellKnown(record));
                            break;
                        case RTD_SMART_POSTER:
                            elements.add(SmartPosterRecord.parse(record));
                            break;
                    }
                    break;
            }
        }
        return elements;
    }

}
