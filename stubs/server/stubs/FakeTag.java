// Stand-in for an NFC tag (the device, not the phone): a plain tag service that keeps one tag's
// NDEF message, its capacity, and whether it is formatted and whether it is locked read-only.
// tag() hands out an android.nfc.Tag showing that state, as the system gives one to an app when
// the tag is tapped, so android.nfc.tech.Ndef and NdefFormatable write, lock and format it
// through this service; a test reads the tag back the same way (Ndef.get(fake.tag())).
package stubs;

import android.nfc.ErrorCodes;
import android.nfc.INfcTag;
import android.nfc.NdefMessage;
import android.nfc.Tag;
import android.nfc.TransceiveResult;
import android.nfc.tech.Ndef;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

public class FakeTag extends INfcTag.Stub {
    private final int maxSize;
    private boolean formatted;
    private boolean readOnly;
    private NdefMessage message;

    /** A tag holding up to maxSize bytes of NDEF, formatted (empty) or factory blank. */
    public FakeTag(int maxSize, boolean formatted) {
        this.maxSize = maxSize;
        this.formatted = formatted;
    }

    /** The tag as the system hands it to an app when it is tapped, showing its present state. */
    public Tag tag() {
        int technology = formatted ? TagTechnology.NDEF : TagTechnology.NDEF_FORMATABLE;
        Bundle extras = new Bundle();
        if (formatted) {
            extras.putParcelable(Ndef.EXTRA_NDEF_MSG, message);
            extras.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, maxSize);
            extras.putInt(Ndef.EXTRA_NDEF_CARDSTATE, readOnly ? Ndef.NDEF_MODE_READ_ONLY : Ndef.NDEF_MODE_READ_WRITE);
            extras.putInt(Ndef.EXTRA_NDEF_TYPE, Ndef.TYPE_2);
        }
        // Every fake uses the same ID bytes, handle 1 and cookie 0, while the system gives each
        // tapped tag its own ID and handle.
        Tag tag = new Tag(new byte[]{1, 2, 3, 4}, new int[]{technology}, new Bundle[]{extras}, 1, 0, this);
        // Robolectric's connect() keeps its own flag and never tells the Tag, so the Tag comes
        // marked as connected to its one technology, as a real connect() would leave it.
        tag.setConnectedTechnology(technology);
        return tag;
    }

    @Override
    public boolean isTagUpToDate(long cookie) {
        return true;
    }

    @Override
    public boolean isNdef(int handle) {
        return formatted;
    }

    @Override
    public int ndefWrite(int handle, NdefMessage msg) {
        if (!formatted || readOnly || msg.toByteArray().length > maxSize) {
            return ErrorCodes.ERROR_IO;
        }
        message = msg;
        return ErrorCodes.SUCCESS;
    }

    @Override
    public int ndefMakeReadOnly(int handle) {
        if (!formatted) {
            return ErrorCodes.ERROR_IO;
        }
        readOnly = true;
        return ErrorCodes.SUCCESS;
    }

    @Override
    public int formatNdef(int handle, byte[] key) {
        // The key is ignored here. Formatting stores no message, so the tag stays empty until an
        // ndefWrite fills it.
        if (formatted) {
            return ErrorCodes.ERROR_IO;
        }
        formatted = true;
        return ErrorCodes.SUCCESS;
    }

    // Not reached by the app's writes under Robolectric (its shadow handles connect/close).

    @Override
    public int connect(int handle, int technology) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int reconnect(int handle) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int[] getTechList(int handle) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isPresent(int handle) {
        throw new UnsupportedOperationException();
    }

    @Override
    public TransceiveResult transceive(int handle, byte[] data, boolean raw) {
        throw new UnsupportedOperationException();
    }

    @Override
    public NdefMessage ndefRead(int handle) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean ndefIsWritable(int handle) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Tag rediscover(int handle) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int setTimeout(int technology, int timeout) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getTimeout(int technology) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void resetTimeouts() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean canMakeReadOnly(int ndefType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getMaxTransceiveLength(int technology) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean getExtendedLengthApdusSupported() {
        throw new UnsupportedOperationException();
    }
}
