/*
 * Only the target folder differs; everything else is inherited from DialogActivityAudio.
 */
package com.prilaro.lab.nfc.launcher.plugin.download;

import android.os.Environment;

/**
 * Downloads the "url" extra into the public movies folder, as DialogActivityAudio does.
 */
public class DialogActivityVideo extends DialogActivityAudio {

	@Override
	protected String getFolder() {
		return Environment.DIRECTORY_MOVIES;
	}
}
