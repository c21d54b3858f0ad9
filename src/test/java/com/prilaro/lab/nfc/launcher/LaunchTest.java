package com.prilaro.lab.nfc.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.prilaro.lab.nfc.launcher.screens.AboutUs;
import com.prilaro.lab.nfc.launcher.screens.HomePage;
import com.prilaro.lab.nfc.launcher.screens.HowItWorks;
import com.prilaro.lab.nfc.launcher.screens.InfoScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void mainIntentOpensHomePageWithItsButtons() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Robolectric.buildActivity(ActionDecision.class, main).setup();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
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
		HomePage home = Robolectric.buildActivity(HomePage.class, new Intent().putExtra("isInAppNavigation", true)).setup().get();
		assertEquals("http://www.tagportal.example/", touch(home, R.id.button_portal).getDataString());
		assertEquals(InfoScreen.class.getName(), touch(home, R.id.button_more_on).getComponent().getClassName());

		InfoScreen info = Robolectric.buildActivity(InfoScreen.class).setup().get();
		assertEquals(HowItWorks.class.getName(), touch(info, R.id.imageButton2).getComponent().getClassName());
		assertEquals(AboutUs.class.getName(), touch(info, R.id.imageButton3).getComponent().getClassName());
		Intent terms = touch(info, R.id.imageButton4);
		assertEquals(Intent.ACTION_VIEW, terms.getAction());
		assertTrue(terms.getDataString().endsWith(".pdf"));
		assertEquals(HomePage.class.getName(), touch(info, R.id.button_logo).getComponent().getClassName());

		AboutUs about = Robolectric.buildActivity(AboutUs.class).setup().get();
		assertEquals("http://www.vendor.example", touch(about, R.id.imageButton2).getDataString());
		about.onBackPressed();
		assertEquals(InfoScreen.class.getName(), next().getComponent().getClassName());
		info.onBackPressed();
		Intent back = next();
		assertEquals(HomePage.class.getName(), back.getComponent().getClassName());
		assertTrue(back.getBooleanExtra("isInAppNavigation", false));
	}

	private static Intent touch(Activity activity, int id) {
		activity.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		return next();
	}

	private static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
