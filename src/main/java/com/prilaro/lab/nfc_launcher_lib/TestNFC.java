/*
 * Activity that writes an app code typed into a text field onto the next NFC tag read while this
 * screen is in the foreground. onCreate wires the views and helpers. onResume and onPause turn
 * foreground tag dispatch on and off. Each discovered tag arrives in onNewIntent, which checks the
 * code format before handing the tag to NFCWriter. A separate button path builds a
 * CreateNdefMessages helper and asks the user, through a dialog, to accept or refuse a message.
 */
package com.prilaro.lab.nfc_launcher_lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.MifareUltralight;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcB;
import android.nfc.tech.NfcF;
import android.nfc.tech.NfcV;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.prilaro.lab.nfc_launcher_lib.enumeration.EnumRecordType;
import com.prilaro.lab.nfc_launcher_lib.utils.CreateNdefMessages;
import com.prilaro.lab.nfc_launcher_lib.utils.NFCWriter;
import com.prilaro.lab.nfc_launcher_lib.utils.NdefMessages;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TestNFC extends Activity {
    Button button;
    CreateNdefMessages createNdefMessages;
    EditText editText;
    private NfcAdapter nfcAdapter;
    NdefMessages ndefMessages;
    NFCWriter nfcManualWriter;
    private PendingIntent pendingIntent;
    TextView textView;
    /**
     * Sole intent filter passed to enableForegroundDispatch in onResume.
     */
    private static final IntentFilter tagDetected = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
    private static final IntentFilter[] intentFiltersArray = {tagDetected};
    /**
     * Each inner array names one technology, and dispatch matches a tag that has every technology
     * of any one inner array, so a tag supporting any single listed technology qualifies.
     */
    private static final String[][] techListsArray = {new String[]{NfcF.class.getName()}, new String[]{NfcA.class.getName()}, new String[]{NfcV.class.getName()}, new String[]{MifareClassic.class.getName()}, new String[]{MifareUltralight.class.getName()}, new String[]{IsoDep.class.getName()}, new String[]{NfcB.class.getName()}};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_nfc);
        this.ndefMessages = new NdefMessages(this);
        this.nfcManualWriter = new NFCWriter(this);
        this.nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        // FLAG_ACTIVITY_SINGLE_TOP makes the dispatched tag intent reach this running instance
        // through onNewIntent instead of starting a new one.
        this.pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        this.textView = (TextView) findViewById(R.id.text_view);
        this.editText = (EditText) findViewById(R.id.editText1);
        this.button = (Button) findViewById(R.id.button1);
        // The label starts out with the message NdefMessages returns for TEXT records.
        this.textView.setText(this.ndefMessages.getMessage(EnumRecordType.TEXT));
        this.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A fresh CreateNdefMessages is built on each click and stored in the field
                    // that the dialog buttons and onResume read. If construction throws, the
                    // exception is swallowed and no dialog appears.
                    TestNFC.this.createNdefMessages = new CreateNdefMessages(TestNFC.this);
                    TestNFC.this.askAboutTransaction();
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Shows a yes/no dialog whose buttons read createNdefMessages at click time, so that field
     * must be set before this is called.
     */
    private void askAboutTransaction() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure you accept this message?");
        // Not cancelable, so the dialog closes only through one of its two buttons.
        builder.setCancelable(false);
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Refusing only shows the text that denyTransaction returns.
                Toast toast = Toast.makeText(TestNFC.this, TestNFC.this.createNdefMessages.denyTransaction(), Toast.LENGTH_SHORT);
                toast.show();
            }
        });
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Accepting builds a record from the fixed string "teste", passes it to
                // acceptTransaction, then shows the message held for NEW_RECORD_TYPE.
                TestNFC.this.createNdefMessages.acceptTransaction(TestNFC.this.createNdefMessages.createRecord("teste"));
                TestNFC.this.textView.setText(TestNFC.this.createNdefMessages.getMessage(EnumRecordType.NEW_RECORD_TYPE));
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Devices without NFC have no adapter
        if (this.nfcAdapter != null) {
            // Foreground dispatch has to be disabled before the activity pauses. This pairs with
            // enabling it in onResume.
            this.nfcAdapter.disableForegroundDispatch(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Dispatch can only be enabled while resumed. With no NFC adapter, nfcAdapter is null and
        // this call throws. The catch keeps the screen usable on such devices.
        try {
            this.nfcAdapter.enableForegroundDispatch(this, this.pendingIntent, intentFiltersArray, techListsArray);
        } catch (Exception e) {
        }
        // createNdefMessages stays null until the button has been clicked, so on earlier resumes
        // this call throws and the catch skips it.
        try {
            this.createNdefMessages.createPendingIntent();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The tag from the intent extra is passed to writeTag without a check.
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        String aux = this.editText.getText().toString();
        // valid is set once either format matches, even if writeTag throws, so the toast below
        // reports only a bad format and never a failed write.
        boolean valid = false;
        // App codes are "!L_" followed by 6 or 4 alphanumeric characters
        if (aux.length() == 9) {
            // For "!L_ab12CD", firstPart is "!L_" and secondPart is "ab12CD", which matches, so
            // the tag is written.
            String firstPart = aux.substring(0, 3);
            String secondPart = aux.substring(3, 9);
            if (firstPart.equals("!L_")) {
                Pattern p = Pattern.compile("[a-zA-Z0-9]{6}", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
                Matcher m = p.matcher(secondPart);
                if (m.matches()) {
                    try {
                        this.nfcManualWriter.writeTag(tag, aux, false);
                    } catch (Exception e) {
                    }
                    valid = true;
                }
            }
        }
        // The 7-character form is checked the same way. Other lengths, such as "!L_abc" with 6
        // characters, skip both branches and end at the toast.
        if (aux.length() == 7) {
            String firstPart = aux.substring(0, 3);
            String secondPart = aux.substring(3, 7);
            if (firstPart.equals("!L_")) {
                Pattern p = Pattern.compile("[a-zA-Z0-9]{4}", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
                Matcher m = p.matcher(secondPart);
                if (m.matches()) {
                    try {
                        this.nfcManualWriter.writeTag(tag, aux, false);
                    } catch (Exception e) {
                    }
                    valid = true;
                }
            }
        }
        if (!valid) {
            Context context = getApplicationContext();
            CharSequence text = "Invalid App Code";
            int duration = Toast.LENGTH_SHORT;
            Toast toast = Toast.makeText(context, text, duration);
            toast.show();
        }
    }
}
