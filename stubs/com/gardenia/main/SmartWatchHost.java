package com.gardenia.main;

import static org.robolectric.Shadows.shadowOf;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.gardenia.nb.smartband.R;
import com.gardenia.stubs.StandInBand;
import com.gardenia.ulity.cs_TextView_Time_h_m;
import com.gardenia.ulity.cs_TextView_Time_h_m_short;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

/**
 * The start of the app in its host, Robolectric (it stands for the phone; not a test: its name
 * does not end in Test, so the normal test run leaves it out). Started by
 *     mvn -B -q test -Dtest=SmartWatchHost -Dsurefire.failIfNoSpecifiedTests=false
 * it puts the stand-in band (StandInBand) in range, paired as WatchPairing leaves it, starts
 * SmartWatch, runs the drawer's sync item, then for each home page writes a PNG of the screen to
 * target/start/ and prints what the page shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SmartWatchHost {

	private static final String[] PAGES = {"page-1-data", "page-2-graph", "page-3-sleep"};

	@Test
	public void start() throws Exception {
		DataProcess app = (DataProcess) RuntimeEnvironment.getApplication();
		StandInBand.installPaired(app);
		SmartWatch home = Robolectric.buildActivity(SmartWatch.class).setup().get();
		idle(500);

		DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawer_layout);
		drawer.openDrawer(GravityCompat.START, false);
		ListView menu = (ListView) home.findViewById(R.id.left_drawer);
		menu.performItemClick(menu.getAdapter().getView(4, null, menu), 4, 4);		// Sync
		idle(30000);
		drawer.closeDrawer(GravityCompat.START, false);

		File folder = new File(System.getProperty("basedir", "."), "target/start").getAbsoluteFile();
		folder.mkdirs();
		System.out.println();
		System.out.println("SmartWatch after a sync with the stand-in band " + StandInBand.get().getAddress()
				+ " (" + StandInBand.get().getName() + "), home day " + String.format("%tF", app.GetDBTime()));
		ViewPager pager = (ViewPager) home.findViewById(R.id.viewpager);
		for (int page = 0; page < PAGES.length; page++) {
			pager.setCurrentItem(page, false);
			idle(1000);
			View decor = home.getWindow().getDecorView();
			Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(shot));
			File png = new File(folder, PAGES[page] + ".png");
			try (OutputStream out = new FileOutputStream(png)) {
				shot.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			StringBuilder shown = new StringBuilder();
			Shown(PageView(pager), shown);
			System.out.println(PAGES[page] + ": " + png);
			System.out.print(shown);
		}
		System.out.println();
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The root view of the page the pager shows. */
	private static View PageView(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			View child = pager.getChildAt(i);
			if (child.getLeft() - pager.getScrollX() == 0) return child;
		}
		return pager;
	}

	/** One line per view with an id that shows text: its id name and its text (a time view's parts joined). */
	private static void Shown(View v, StringBuilder out) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof cs_TextView_Time_h_m || v instanceof cs_TextView_Time_h_m_short) {
			StringBuilder joined = new StringBuilder();
			Joined(v, joined);
			Line(v, joined.toString(), out);
		} else if (v instanceof TextView) {
			Line(v, ((TextView) v).getText().toString(), out);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) Shown(((ViewGroup) v).getChildAt(i), out);
		}
	}

	private static void Joined(View v, StringBuilder out) {
		if (v instanceof TextView) out.append(((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) Joined(((ViewGroup) v).getChildAt(i), out);
	}

	private static void Line(View v, String text, StringBuilder out) {
		if (v.getId() == View.NO_ID || text.trim().isEmpty()) return;
		String name;
		try {
			name = v.getResources().getResourceEntryName(v.getId());
		} catch (Resources.NotFoundException e) {
			return;
		}
		out.append("  ").append(name).append(" = ").append(text.trim().replace('\n', ' ')).append('\n');
	}
}
