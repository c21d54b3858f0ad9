/*
 * The listener list is static, so the whole process shares it; listeners are added and never
 * removed.
 */
package com.prilaro.lab.nfc.launcher.plugin.face;

import java.util.LinkedList;

/**
 * Tells the registered listeners that a Facebook sign-in went through.
 */
public class SessionEvents {

	private static LinkedList<AuthListener> mAuthListeners = new LinkedList<AuthListener>();

	public static void addAuthListener(AuthListener listener) {
		mAuthListeners.add(listener);
	}

	public static void onLoginSuccess() {
		// Listeners are told in the order they were added.
		for (AuthListener listener : mAuthListeners) {
			listener.onAuthSucceed();
		}
	}

	public static interface AuthListener {

		public void onAuthSucceed();

		public void onAuthFail(String error);
	}
}
