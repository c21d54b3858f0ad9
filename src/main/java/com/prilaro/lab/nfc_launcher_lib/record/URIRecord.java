/*
 * Reads and builds NDEF URI records. A well-known record shortens its URI by storing a one-byte
 * code for a common prefix ahead of the UTF-8 remainder. URI_PREFIX_MAP holds codes 0 to 35, which
 * parseWellKnown expands and newURIRecord chooses from. parseAbsolute instead takes the whole
 * payload as the URI text.
 */
package com.prilaro.lab.nfc_launcher_lib.record;

import android.net.Uri;
import android.nfc.NdefRecord;

import com.prilaro.lab.nfc_launcher_lib.enumeration.EnumRTD;
import com.prilaro.lab.nfc_launcher_lib.utils.NFCLauncherConstants;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class URIRecord implements INDEFRecord {
    /**
     * Code 0 maps to the empty prefix, meaning the bytes after the code byte are the full URI.
     */
    private static final Map<Byte, String> URI_PREFIX_MAP = new HashMap<>();
    public final Uri uri;

    static {
        URI_PREFIX_MAP.put((byte) 0, "");
        URI_PREFIX_MAP.put((byte) 1, "http://www.");
        URI_PREFIX_MAP.put((byte) 2, "https://www.");
        URI_PREFIX_MAP.put((byte) 3, "http://");
        URI_PREFIX_MAP.put((byte) 4, "https://");
        URI_PREFIX_MAP.put((byte) 5, "tel:");
        URI_PREFIX_MAP.put((byte) 6, "mailto:");
        URI_PREFIX_MAP.put((byte) 7, "ftp://anonymous:anonymous@");
        URI_PREFIX_MAP.put((byte) 8, "ftp://ftp.");
        URI_PREFIX_MAP.put((byte) 9, "ftps://");
        URI_PREFIX_MAP.put((byte) 10, "sftp://");
        URI_PREFIX_MAP.put((byte) 11, "smb://");
        URI_PREFIX_MAP.put((byte) 12, "nfs://");
        URI_PREFIX_MAP.put((byte) 13, "ftp://");
        URI_PREFIX_MAP.put((byte) 14, "dav://");
        URI_PREFIX_MAP.put((byte) 15, "news:");
        URI_PREFIX_MAP.put((byte) 16, "telnet://");
        URI_PREFIX_MAP.put((byte) 17, "imap:");
        URI_PREFIX_MAP.put((byte) 18, "rtsp://");
        URI_PREFIX_MAP.put((byte) 19, "urn:");
        URI_PREFIX_MAP.put((byte) 20, "pop:");
        URI_PREFIX_MAP.put((byte) 21, "sip:");
        URI_PREFIX_MAP.put((byte) 22, "sips:");
        URI_PREFIX_MAP.put((byte) 23, "tftp:");
        URI_PREFIX_MAP.put((byte) 24, "btspp://");
        URI_PREFIX_MAP.put((byte) 25, "btl2cap://");
        URI_PREFIX_MAP.put((byte) 26, "btgoep://");
        URI_PREFIX_MAP.put((byte) 27, "tcpobex://");
        URI_PREFIX_MAP.put((byte) 28, "irdaobex://");
        URI_PREFIX_MAP.put((byte) 29, "file://");
        URI_PREFIX_MAP.put((byte) 30, "urn:epc:id:");
        URI_PREFIX_MAP.put((byte) 31, "urn:epc:tag:");
        URI_PREFIX_MAP.put((byte) 32, "urn:epc:pat:");
        URI_PREFIX_MAP.put((byte) 33, "urn:epc:raw:");
        URI_PREFIX_MAP.put((byte) 34, "urn:epc:");
        URI_PREFIX_MAP.put((byte) 35, "urn:nfc:");
    }

    private URIRecord(Uri uri) {
        this.uri = uri;
    }

    @Override
    public EnumRTD getNDEFRecordType() {
        return EnumRTD.RTD_URI;
    }

    /**
     * No prefix code is read here; the full payload is decoded as UTF-8 and parsed.
     */
    public static URIRecord parseAbsolute(NdefRecord record) {
        byte[] payload = record.getPayload();
        Uri uri = Uri.parse(new String(payload, NFCLauncherConstants.CHARSET_UTF_8));
        return new URIRecord(uri);
    }

    public static URIRecord parseWellKnown(NdefRecord record) {
        byte[] payload = record.getPayload();
        // An empty payload, or a code outside 0 to 35, is not a URI record.
        String prefix = payload.length == 0 ? null : URI_PREFIX_MAP.get(payload[0]);
        if (prefix == null) {
            throw new IllegalArgumentException("Invalid URI record.");
        }
        String text = new String(Arrays.copyOfRange(payload, 1, payload.length), NFCLauncherConstants.CHARSET_UTF_8);
        StringBuilder sb = new StringBuilder(prefix.length() + text.length());
        sb.append(prefix).append(text);
        return new URIRecord(Uri.parse(sb.toString()));
    }

    /**
     * Encodes uri after a prefix code chosen by a case-insensitive match of prefix against the
     * map. prefix is not removed from uri, so callers pass only the remainder. With no match, a
     * null prefix included, data[0] stays 0 and the whole text counts as the URI.
     */
    public static NdefRecord newURIRecord(String uri, String prefix) {
        byte[] uriBA = uri.getBytes(NFCLauncherConstants.CHARSET_UTF_8);
        byte[] data = new byte[uriBA.length + 1];
        Set<Byte> keySet = URI_PREFIX_MAP.keySet();
        // The map values are all distinct, so the HashMap iteration order does not change which
        // code is chosen.
        for (Byte key : keySet) {
            if (URI_PREFIX_MAP.get(key).equalsIgnoreCase(prefix)) {
                data[0] = key;
                break;
            }
        }
        System.arraycopy(uriBA, 0, data, 1, uriBA.length);
        // The record has well-known TNF, the URI type and an empty id array.
        return new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_URI, new byte[0], data);
    }
}
