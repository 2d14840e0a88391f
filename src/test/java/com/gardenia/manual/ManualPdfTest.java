package com.gardenia.manual;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.gardenia.main.SmartWatch;
import com.gardenia.nb.smartband.R;
import com.gardenia.stubs.ManualWebServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.function.Supplier;

/** The manual screen against the web stand-in: download, PDF viewer, and the WebView fallbacks. */
@RunWith(RobolectricTestRunner.class)
public class ManualPdfTest {

	/**
	 * The page the WebView loads in both fallback cases, whichever row was clicked.
	 */
	private static final String ONLINE_PAGE = "https://docs.google.com/gview?embedded=true&url=http://manual-host.example/manual/38-901IM.pdf";

	private ManualWebServer Web;

	@After
	public void stopWeb() throws Exception {
		if (Web != null)
			Web.stop();
	}

	/** A PDF viewer app installed or not; either way a start without one throws as on a phone. */
	private static void pdfViewer(boolean installed) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// With this on, startActivity throws when no activity resolves the intent, as on a device.
		shadowOf(app).checkActivities(true);
		if (installed) {
			// Registers a viewer with a VIEW, DEFAULT-category filter for application/pdf, so a
			// PDF view intent resolves to it.
			ComponentName viewer = new ComponentName("com.example.pdfviewer", "com.example.pdfviewer.ViewPdf");
			ShadowPackageManager pm = shadowOf(app.getPackageManager());
			pm.addActivityIfNotPresent(viewer);
			IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			filter.addDataType("application/pdf");
			pm.addIntentFilterForActivity(viewer, filter);
		}
	}

	/** Runs the main looper until the row's download thread has produced what is asked for. */
	private static <T> T waitFor(Supplier<T> result) throws InterruptedException {
		// Gives the download up to 15 s of real time.
		long giveUp = System.currentTimeMillis() + 15000;
		while (true) {
			// Idling runs what the download thread posted back to the main looper; the short sleep
			// then gives that thread time to continue.
			shadowOf(Looper.getMainLooper()).idle();
			T got = result.get();
			if (got != null)
				return got;
			// Fails once the time is spent rather than looping forever.
			assertTrue("timed out", System.currentTimeMillis() < giveUp);
			Thread.sleep(20);
		}
	}

	private static WebView webPage(Activity activity) throws InterruptedException {
		return waitFor(() -> {
			// The fallback puts its WebView as the content view's first child.
			View shown = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
			return shown instanceof WebView ? (WebView) shown : null;
		});
	}

	/** The manual screen as the user reaches it: SmartWatch's drawer, item "manual". */
	private static manual_pdf fromDrawer() {
		SmartWatch start = Robolectric.buildActivity(SmartWatch.class).setup().get();
		ListView drawer = start.findViewById(R.id.left_drawer);
		// Checks that item 6 is the manual entry before clicking, so a reordered menu fails here.
		assertEquals(start.getString(R.string.menu_manual), ((HashMap<?, ?>) drawer.getAdapter().getItem(6)).get("Menu_Title"));
		drawer.performItemClick(null, 6, 6);
		// The manual screen is built from the intent SmartWatch started.
		return Robolectric.buildActivity(manual_pdf.class, shadowOf(start).getNextStartedActivity()).setup().get();
	}

	@Test
	public void eachRowDownloadsItsOwnFileAndOpensItInThePdfViewer() throws Exception {
		pdfViewer(true);
		Web = ManualWebServer.start();
		manual_pdf activity = fromDrawer();

		int[] rows = {R.id.manual_title_quickguide, R.id.manual_title_manual};
		String[] files = {"quickguide.pdf", "manual.pdf"};
		for (int i = 0; i < rows.length; i++) {
			activity.findViewById(rows[i]).performClick();
			// The view intent appears only after the download has finished.
			Intent view = waitFor(() -> shadowOf(activity).getNextStartedActivity());

			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals("application/pdf", view.getType());
			assertEquals("com.example.pdfviewer.ViewPdf",
					activity.getPackageManager().resolveActivity(view, 0).activityInfo.name);
			File saved = new File(view.getData().getPath());
			// The file is saved directly in the external storage root.
			assertEquals(Environment.getExternalStorageDirectory(), saved.getParentFile());
			// The saved bytes must match the server's file under ROOT/images/manual.
			assertArrayEquals(files[i], Files.readAllBytes(new File(ManualWebServer.ROOT, "images/manual/" + files[i]).toPath()),
					Files.readAllBytes(saved.toPath()));
		}
		// The "Downloaded" toast may have been shown during either download.
		assertTrue(ShadowToast.showedToast("Downloaded"));
	}

	@Test
	public void withoutAViewerTheOnlineManualShowsAndTheTitleBarBackReturnsToTheRows() throws Exception {
		pdfViewer(false);
		Web = ManualWebServer.start();
		// Built directly rather than through the drawer.
		manual_pdf activity = Robolectric.buildActivity(manual_pdf.class).setup().get();

		activity.findViewById(R.id.manual_title_manual).performClick();
		assertEquals(ONLINE_PAGE, shadowOf(webPage(activity)).getLastLoadedUrl());
		// No "File Error" here: the fallback comes from the missing viewer, not from a failed
		// download.
		assertFalse(ShadowToast.showedToast("File Error"));

		// The first back on the title bar leaves the online page for the rows; the second finishes
		// the screen.
		activity.findViewById(R.id.about_nb_back).performClick();
		assertNotNull(activity.findViewById(R.id.manual_title_quickguide));
		assertFalse(activity.isFinishing());
		activity.findViewById(R.id.about_nb_back).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void withTheServerDownFileErrorShowsTheOnlineManualAndBackReturnsToTheRows() throws Exception {
		pdfViewer(true);
		// down() makes the download fail, which triggers the "File Error" fallback.
		Web = ManualWebServer.down();
		manual_pdf activity = Robolectric.buildActivity(manual_pdf.class).setup().get();

		activity.findViewById(R.id.manual_title_quickguide).performClick();
		assertEquals(ONLINE_PAGE, shadowOf(webPage(activity)).getLastLoadedUrl());
		assertTrue(ShadowToast.showedToast("File Error"));
		assertNull(shadowOf(activity).getNextStartedActivity());

		// The hardware back key takes the same two steps as the title bar's back.
		activity.onBackPressed();
		assertNotNull(activity.findViewById(R.id.manual_title_manual));
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
