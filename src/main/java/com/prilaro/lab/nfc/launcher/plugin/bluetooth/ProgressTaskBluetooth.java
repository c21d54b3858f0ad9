/*
 * Bluetooth is switched on and the bond requests are sent on the worker thread. onPostExecute then
 * turns the returned count into a toast. A count of -1 stands for every failure that happens
 * before bonding starts, including an exception, and the toast treats any negative count the same
 * way.
 */
package com.prilaro.lab.nfc.launcher.plugin.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.AsyncTask;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Turns Bluetooth on, asks to bond with each listed device address and says in a toast how many
 * of them were asked. The calling activity may already be finished when the toast shows, so the
 * toast uses the application context.
 */
public class ProgressTaskBluetooth extends AsyncTask<Void, Void, Integer> {
	private Activity activity;
	private ArrayList<String> addresses;

	public ProgressTaskBluetooth(Activity activity, ArrayList<String> addresses) {
		this.activity = activity;
		this.addresses = addresses;
	}

	/**
	 * Returns how many devices are bonded or asked to bond, or -1 when the device has no
	 * Bluetooth or it does not turn on.
	 */
	@Override
	protected Integer doInBackground(Void... params) {
		try {
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			if (adapter == null) {
				return -1;
			}
			if (!adapter.isEnabled()) {
				adapter.enable();
				// enable() returns at once; bonding needs the radio on, so wait up to 10 seconds.
				for (int i = 0; i < 20 && !adapter.isEnabled(); i++) {
					Thread.sleep(500);
				}
			}
			// The radio is still off after the wait, or enable() was refused, so nothing can be
			// bonded.
			if (!adapter.isEnabled()) {
				return -1;
			}
			int asked = 0;
			for (String address : addresses) {
				// checkBluetoothAddress accepts only upper-case hex digits, so the address is
				// upper-cased first. Null and malformed entries are skipped, but they still count
				// in the total the toast shows.
				if (address != null && BluetoothAdapter.checkBluetoothAddress(address.toUpperCase())) {
					BluetoothDevice device = adapter.getRemoteDevice(address.toUpperCase());
					// A device that is already bonded counts without a new request. A false from
					// createBond() means the request was not started, so that device is not
					// counted.
					if (device.getBondState() == BluetoothDevice.BOND_BONDED || device.createBond()) {
						asked++;
					}
				}
			}
			return asked;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	@Override
	protected void onPostExecute(Integer asked) {
		super.onPostExecute(asked);
		String text;
		if (asked < 0) {
			text = "Bluetooth is not available";
		} else {
			// For example, three addresses with one malformed give "pairing with 2 of 3 devices".
			text = "Bluetooth on: pairing with " + asked + " of " + addresses.size() + " devices";
		}
		Toast.makeText(activity.getApplicationContext(), text, Toast.LENGTH_LONG).show();
	}
}
