/*
 * Lists NDEF record type names as byte arrays, most taken from NdefRecord constants, and maps a
 * raw type array back to its constant. Record classes return these constants from
 * getNDEFRecordType, and SmartPosterRecord switches on them.
 */
package com.prilaro.lab.nfc_launcher_lib.enumeration;

import android.nfc.NdefRecord;

import java.io.Serializable;
import java.util.Arrays;

public enum EnumRTD implements Serializable {
    RTD_TEXT(NdefRecord.RTD_TEXT),
    RTD_URI(NdefRecord.RTD_URI),
    RTD_SMART_POSTER(NdefRecord.RTD_SMART_POSTER),
    RTD_ALTERNATIVE_CARRIER(NdefRecord.RTD_ALTERNATIVE_CARRIER),
    RTD_HANDOVER_CARRIER(NdefRecord.RTD_HANDOVER_CARRIER),
    RTD_HANDOVER_REQUEST(NdefRecord.RTD_HANDOVER_REQUEST),
    RTD_HANDOVER_SELECT(NdefRecord.RTD_HANDOVER_SELECT),
    RTD_SIGNATURE(new byte[]{83, 105, 103}),
    RTD_GENERIC_CONTROL(new byte[]{71, 99});
    
    private static final long serialVersionUID = 1;
    private byte[] ndefRecordType = null;

    EnumRTD(byte[] ndefRecordType) {
        this.ndefRecordType = ndefRecordType;
    }

    public final byte[] getNDEFRecordType() {
        return this.ndefRecordType;
    }

    /**
     * Arrays.equals compares contents, whereas array equals would compare references. A null or
     * unmatched id returns null.
     */
    public static EnumRTD getById(byte[] id) {
        if (id != null) {
            EnumRTD[] values = values();
            for (EnumRTD e : values) {
                if (Arrays.equals(id, e.getNDEFRecordType())) {
                    return e;
                }
            }
        }
        return null;
    }

    public Object readResolve() {
        return valueOf(name());
    }
}
