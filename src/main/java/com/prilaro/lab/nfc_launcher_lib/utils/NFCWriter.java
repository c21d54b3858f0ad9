package com.prilaro.lab.nfc_launcher_lib.utils;

import android.app.Activity;
import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.os.Build;
import android.util.Log;

import com.prilaro.lab.nfc_launcher_lib.record.TextRecord;
import com.prilaro.lab.nfc_launcher_lib.record.URIRecord;

import java.io.IOException;
import java.util.Locale;

public class NFCWriter {
    Activity activity;

    public NFCWriter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Writes an NdefMessage to a NFC tag
     */

    public boolean writeTag(Tag tag, String data, boolean writeReadOnly) {
        // Record with actual data we care about
        NdefRecord relayRecord = TextRecord.newTextRecord(data, new Locale("pt", "PT"), true);
        // Below API 14 createApplicationRecord does not exist, so the store page goes in as a
        // plain http URI record instead. Newer devices get an Android Application Record, which
        // opens the launcher package or its store page.
        NdefRecord appRecord = null;
        // Record that points to the launcher application
        if (Build.VERSION.SDK_INT < 14) {
            appRecord = URIRecord.newURIRecord("play.google.com/store/apps/details?id=com.prilaro.lab.nfc.launcher",
                    "http://");
        } else {
            appRecord = NdefRecord.createApplicationRecord("com.prilaro.lab.nfc.launcher");
        }

        // Complete NDEF message with both records
        NdefMessage message = new NdefMessage(new NdefRecord[]{relayRecord, appRecord});
		/*
		* If the tag is already formatted, just write the message to it
		*/
        try {
            Ndef ndef = Ndef.get(tag);
            // A null Ndef means the tag is not NDEF formatted yet, so the else branch formats it.
            if (ndef != null) {
                ndef.connect();

                // Make sure the tag is writable
                if (!ndef.isWritable()) {
                    Log.e("Write", "Error write mode!");
                    ndef.close();
                    return false;
                }

                // Check if there's enough space on the tag for the message
                int size = message.toByteArray().length;
                // If both records do not fit, the application record is dropped and the text
                // record is tried alone. The write fails only when that also exceeds getMaxSize.
                if (ndef.getMaxSize() < size) {
                    message = new NdefMessage(new NdefRecord[]{relayRecord});
                    // Check if there's enough space on the tag for the message
                    size = message.toByteArray().length;
                    if (ndef.getMaxSize() < size) {
                        Log.e("Write", "Error size tag!");
                        ndef.close();
                        return false;
                    }
                }

                try {
                    // A lost connection throws nothing here; the method falls through to the final
                    // return false.
                    if (ndef.isConnected()) {
                        ndef.writeNdefMessage(message);
                        if (writeReadOnly) {
                            // Locking is permanent and runs only after the write, so the tag keeps
                            // exactly this message.
                            ndef.makeReadOnly();
                        }
                        Log.i("Write", "success");
                        return true;
                    }
                } catch (TagLostException tle) {
                    Log.e("Write", "TagLostException", tle);
                    return false;
                } catch (IOException ioe) {
                    Log.e("Write", "IOException", ioe);
                    return false;
                } catch (FormatException fe) {
                    Log.e("Write", "FormatException", fe);
                    return false;
                } finally {
                    ndef.close();
                }
            } else {
                // If the tag is not formatted, format it with the message
                NdefFormatable format = NdefFormatable.get(tag);
                if (format != null) {
                    try {
                        format.connect();
                        if (format.isConnected()) {
                            // Format the tag as an NDEF tag and write our
                            // message to it
                            message = new NdefMessage(new NdefRecord[]{relayRecord});

                            if (writeReadOnly) {
                                format.formatReadOnly(message);
                            } else {
                                format.format(message);
                            }
                            Log.i("Write", "success");
                            return true;
                        } else {
                            return false;
                        }
                    } catch (TagLostException tle) {
                        Log.e("Write", "TagLostException", tle);
                        return false;
                    } catch (IOException ioe) {
                        Log.e("Write", "IOException", ioe);
                        return false;
                    } catch (FormatException fe) {
                        Log.e("Write", "FormatException", fe);
                        return false;
                    } finally {
                        // Closing in finally releases the tag on every return and exception path.
                        format.close();
                    }
                } else {
                    Log.e("Write", "Error to format tag");
                }
            }
        } catch (Exception e) {
            Log.e("Write", "Exception", e);
            return false;
        }
        // Write operation failed for some reason
        return false;
    }

}
