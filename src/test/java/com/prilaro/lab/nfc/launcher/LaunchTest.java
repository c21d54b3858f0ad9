/*
 * Checks the launcher entry and the information screens by building each activity under
 * Robolectric, tapping its buttons through the shared touch helper and reading the Intent that
 * next() yields afterwards. The first test follows the launcher Intent to the home page and checks
 * its five buttons. The second walks the home, info and about screens, including their back
 * presses, and relies on next() giving the started Intents in the order the taps made them.
 */
package com.prilaro.lab.nfc.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.prilaro.lab.nfc.launcher.screens.AboutUs;
import com.prilaro.lab.nfc.launcher.screens.HomePage;
import com.prilaro.lab.nfc.launcher.screens.HowItWorks;
import com.prilaro.lab.nfc.launcher.screens.InfoScreen;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The launch and the information screens. */
public class LaunchTest extends TestSupport {

	@Test
	public void mainIntentOpensHomePageWithItsButtons() {
		// The launcher Intent goes through start, and the Intent it yields must name HomePage.
		// That same Intent then builds the home screen, so the screen is built from what the app
		// itself produced.
		Intent next = start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		assertEquals(HomePage.class.getName(), next.getComponent().getClassName());
		HomePage home = Robolectric.buildActivity(HomePage.class, next).setup().get();
		for (int id : new int[] {R.id.button_logo, R.id.button_reader, R.id.button_writer, R.id.button_portal, R.id.button_more_on}) {
			View button = home.findViewById(id);
			assertNotNull(button);
			assertEquals(View.VISIBLE, button.getVisibility());
		}
	}

	@Test
	public void infoScreensLeadToTheirPagesAndLinksAndBackHome() {
		// The isInAppNavigation extra is set as when home is reached from inside the app. The
		// back-press check below expects the same extra on the Intent that the info screen's back
		// press sends.
		HomePage home = Robolectric.buildActivity(HomePage.class, new Intent().putExtra("isInAppNavigation", true)).setup().get();
		assertEquals("http://www.tagportal.example/", touched(home, R.id.button_portal).getDataString());
		assertEquals(InfoScreen.class.getName(), touched(home, R.id.button_more_on).getComponent().getClassName());

		InfoScreen info = Robolectric.buildActivity(InfoScreen.class).setup().get();
		assertEquals(HowItWorks.class.getName(), touched(info, R.id.imageButton2).getComponent().getClassName());
		assertEquals(AboutUs.class.getName(), touched(info, R.id.imageButton3).getComponent().getClassName());
		Intent terms = touched(info, R.id.imageButton4);
		assertEquals(Intent.ACTION_VIEW, terms.getAction());
		assertTrue(terms.getDataString().endsWith(".pdf"));
		assertEquals(HomePage.class.getName(), touched(info, R.id.button_logo).getComponent().getClassName());

		AboutUs about = Robolectric.buildActivity(AboutUs.class).setup().get();
		assertEquals("http://www.vendor.example", touched(about, R.id.imageButton2).getDataString());
		about.onBackPressed();
		assertEquals(InfoScreen.class.getName(), next().getComponent().getClassName());
		info.onBackPressed();
		Intent back = next();
		assertEquals(HomePage.class.getName(), back.getComponent().getClassName());
		assertTrue(back.getBooleanExtra("isInAppNavigation", false));
	}

	/**
	 * Taps the view with this id and returns the Intent that next() gives right after, which the
	 * tests take to be the one the tap started.
	 */
	private Intent touched(Activity activity, int id) {
		touch(activity, id);
		return next();
	}
}
