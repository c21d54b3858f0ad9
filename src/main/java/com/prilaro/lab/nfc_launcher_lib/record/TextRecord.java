/*
 * Converts between Android's NdefRecord and the plain text of an NFC Forum text record. parse
 * strips the status byte and the language code and decodes the rest; newTextRecord builds the same
 * layout the other way round. A parsed record keeps only the text, which toString returns, so the
 * language is dropped.
 */
package com.prilaro.lab.nfc_launcher_lib.record;

import android.nfc.NdefRecord;

import com.prilaro.lab.nfc_launcher_lib.enumeration.EnumRTD;
import com.prilaro.lab.nfc_launcher_lib.utils.NFCLauncherConstants;

import java.nio.charset.Charset;
import java.util.Locale;

/**
 * Well-known text record. The payload starts with a status byte (bit 7 set for UTF-16, the low
 * 6 bits the length of the language code), then the language code, then the text.
 */
public class TextRecord implements INDEFRecord {
    private static final Charset CHARSET_UTF_16 = Charset.forName("UTF-16");
    private static final Charset CHARSET_US_ASCII = Charset.forName("US-ASCII");
    public final String text;

    private TextRecord(String text) {
        this.text = text;
    }

    @Override
    public EnumRTD getNDEFRecordType() {
        return EnumRTD.RTD_TEXT;
    }

    @Override
    public String toString() {
        return text;
    }

    public static TextRecord parse(NdefRecord record) {
        byte[] payload = record.getPayload();
        Charset charset = (payload[0] & 0x80) == 0 ? NFCLauncherConstants.CHARSET_UTF_8 : CHARSET_UTF_16;
        // Bit 6 is masked off. Example: payload 0x02 'p' 't' 'H' 'i' is UTF-8 with a language
        // length of 2, so start is 3 and the text is "Hi".
        int languageCodeLength = payload[0] & 0x3F;
        int start = 1 + languageCodeLength;
        return new TextRecord(new String(payload, start, payload.length - start, charset));
    }

    public static NdefRecord newTextRecord(String text, Locale locale, boolean encodeInUtf8) {
        byte[] langBytes = locale.getLanguage().getBytes(CHARSET_US_ASCII);
        byte[] textBytes = text.getBytes(encodeInUtf8 ? NFCLauncherConstants.CHARSET_UTF_8 : CHARSET_UTF_16);
        byte[] data = new byte[1 + langBytes.length + textBytes.length];
        // For "pt" in UTF-16 the status byte is 0x80 + 2 = 0x82. The language code must stay under
        // 64 bytes to fit the low 6 bits. Java's UTF-16 encoder puts a byte-order mark before the
        // text, and the UTF-16 decoder in parse reads it back.
        data[0] = (byte) ((encodeInUtf8 ? 0 : 0x80) + langBytes.length);
        System.arraycopy(langBytes, 0, data, 1, langBytes.length);
        System.arraycopy(textBytes, 0, data, 1 + langBytes.length, textBytes.length);
        return new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_TEXT, new byte[0], data);
    }
}
