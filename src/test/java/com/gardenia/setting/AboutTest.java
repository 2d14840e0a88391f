/*
 * Checks the two About screens by starting SmartWatch, tapping either the drawer's About item or
 * the title-bar icon, and building the About screen from the intent SmartWatch started. A shared
 * helper then compares every text the screen shows, in order, against string resources. It also
 * confirms that the title-bar back button finishes the screen.
 */
package com.gardenia.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.gardenia.main.SmartWatch;
import com.gardenia.nb.smartband.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The two About screens, opened the way the user opens them from SmartWatch. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

	/**
	 * Collects texts depth-first in child order into the given list, so the result follows layout
	 * order. Views that are neither TextView nor ViewGroup add nothing. A Button's label counts,
	 * since Button extends TextView.
	 */
	private static List<String> texts(View view, List<String> into) {
		if (view instanceof TextView)
			into.add(((TextView) view).getText().toString());
		else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i), into);
		return into;
	}

	private static void showsTextsAndTitleBarBackLeaves(Intent opened, Class<? extends Activity> screen, int... strings) {
		// Fails early, before anything is built from the intent, if the click started some other
		// Activity.
		assertEquals(screen.getName(), opened.getComponent().getClassName());
		Activity about = Robolectric.buildActivity(screen, opened).setup().get();
		List<String> expected = new ArrayList<String>();
		for (int s : strings)
			expected.add(about.getString(s));
		// Comparing the whole list means the screen must show exactly these strings in exactly
		// this order. An extra, missing or reordered label fails.
		assertEquals(expected, texts(about.findViewById(android.R.id.content), new ArrayList<String>()));

		about.findViewById(R.id.about_nb_back).performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void drawerAboutOpensSettingAboutWithTheAppVersion() {
		SmartWatch start = Robolectric.buildActivity(SmartWatch.class).setup().get();
		ListView drawer = start.findViewById(R.id.left_drawer);
		// Position 7 is checked by its title before the click, so a reordered drawer fails here
		// instead of opening the wrong screen.
		assertEquals(start.getString(R.string.menu_about), ((HashMap<?, ?>) drawer.getAdapter().getItem(7)).get("Menu_Title"));
		drawer.performItemClick(null, 7, 7);
		showsTextsAndTitleBarBackLeaves(shadowOf(start).getNextStartedActivity(), Setting_About.class,
				R.string.app_name, R.string.app_version, R.string.About_Release_Date, R.string.app_release);
	}

	@Test
	public void titleBarIconOpensNbAbout() {
		SmartWatch start = Robolectric.buildActivity(SmartWatch.class).setup().get();
		start.findViewById(R.id.about_nb_icon).performClick();
		showsTextsAndTitleBarBackLeaves(shadowOf(start).getNextStartedActivity(), NB_About.class,
				R.string.About_NB_About, R.string.About_NB_APP, R.string.About_NB_APP_NAME, R.string.About_NB_VER,
				R.string.app_version, R.string.About_NB_DATE, R.string.app_release);
	}
}
