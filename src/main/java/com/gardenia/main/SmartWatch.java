package com.gardenia.main;

import android.app.ActionBar;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;

import com.gardenia.firmware.FirmwareUpdate;
import com.gardenia.mainframe.main_dataview;
import com.gardenia.mainframe.main_graphview;
import com.gardenia.mainframe.main_sleepview;
import com.gardenia.manual.manual_pdf;
import com.gardenia.nb.smartband.R;
import com.gardenia.report.Report_Tab_Holder;
import com.gardenia.setting.NB_About;
import com.gardenia.setting.Setting;
import com.gardenia.setting.Setting_About;
import com.gardenia.ulity.SlidingMenuAdapter;
import com.gardenia.ulity.cs_button;
import com.gardenia.workout.Workout_History;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * The start: the home pager (data, graph and sleep pages of the home day, with page dots), the
 * sliding menu that opens every other screen and syncs with the band, and the day picker of the
 * options menu.
 */
public class SmartWatch extends FragmentActivity {

	private DataProcess DRFunc;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ViewPager mViewPager;
	private ImageView[] Spots;

	/** The pages the pager holds (0 data, 1 graph, 2 sleep), as it instantiates them. */
	private final Fragment[] Pages = new Fragment[3];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DRFunc = (DataProcess) getApplicationContext();

		// The title bar buttons are found in the action bar's custom view, so this can run
		// before setContentView.
		InitActionBar();
		setContentView(R.layout.viewpager_layout);
		InitPager();
		InitDrawer();

		// Registered in onCreate and unregistered in onDestroy, so a sync that ends while another
		// screen is on top still reloads the pages.
		registerReceiver(SyncReceiver, new IntentFilter(DataProcess.ACTION_SYNCED));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(SyncReceiver);
	}

	/** A sync ended: the pages show what it stored; one that did not reach the band changes nothing. */
	private final BroadcastReceiver SyncReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getBooleanExtra("Sync_Success", false)) {
				SyncReload();
			}
		}
	};

	private void InitActionBar() {
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setCustomView(R.layout.z_component_main_title_bar);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowCustomEnabled(true);

		ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#FFBF032B"));
		getActionBar().setBackgroundDrawable(colorDrawable);

		cs_button Menuicon = (cs_button) findViewById(R.id.about_nb_back);
		Menuicon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
					mDrawerLayout.closeDrawer(mDrawerList);
				} else {
					mDrawerLayout.openDrawer(mDrawerList);
				}
			}
		});

		findViewById(R.id.about_nb_icon).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SmartWatch.this, NB_About.class));
			}
		});
	}

	private void InitPager() {
		Spots = new ImageView[] {
				(ImageView) findViewById(R.id.viewpager_spot_1),
				(ImageView) findViewById(R.id.viewpager_spot_2),
				(ImageView) findViewById(R.id.viewpager_spot_3)
		};
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				switch (position) {
				case 0:
					return new main_dataview();
				case 1:
					return new main_graphview();
				default:
					return new main_sleepview();
				}
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// After a restart the manager hands back the fragments it kept, not getItem's.
				Pages[position] = (Fragment) super.instantiateItem(container, position);
				return Pages[position];
			}

			@Override
			public int getCount() {
				return Pages.length;
			}
		});
		// All three pages stay alive, so a reload reaches each of them.
		mViewPager.setOffscreenPageLimit(Pages.length - 1);
		mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				SpotUIUpdate(position);
			}
		});
		SpotUIUpdate(mViewPager.getCurrentItem());
	}

	private void SpotUIUpdate(int position) {
		for (int i = 0; i < Spots.length; i++) {
			Spots[i].setBackgroundResource(i == position ? R.drawable.spot_fill : R.drawable.spot_empty);
		}
	}

	/**
	 * Rows of the sliding menu: home (icon 0), history (1), workout (2), setting (3), then sync,
	 * upgrade, manual and about (icon 4). The click handler goes by the same positions.
	 */
	private void InitDrawer() {
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);

		int[] Titles = {R.string.menu_home, R.string.menu_history, R.string.menu_workout, R.string.menu_setting,
				R.string.menu_sync, R.string.menu_upgrade, R.string.menu_manual, R.string.menu_about};
		ArrayList<HashMap<String, Object>> MenuList = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < Titles.length; i++) {
			HashMap<String, Object> Row = new HashMap<String, Object>();
			Row.put("Menu_Icon", Math.min(i, 4));
			Row.put("Menu_Title", getString(Titles[i]));
			MenuList.add(Row);
		}
		mDrawerList.setAdapter(new SlidingMenuAdapter(this, R.layout.sliding_menu_item, MenuList));

		mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mDrawerLayout.closeDrawer(mDrawerList);
				switch (position) {
				case 1:
					startActivity(new Intent(SmartWatch.this, Report_Tab_Holder.class));
					break;
				case 2:
					startActivity(new Intent(SmartWatch.this, Workout_History.class));
					break;
				case 3:
					startActivity(new Intent(SmartWatch.this, Setting.class));
					break;
				case 4:
					// The pages reload when DataProcess broadcasts the sync's end.
					DRFunc.Sync();
					break;
				case 5:
					startActivity(new Intent(SmartWatch.this, FirmwareUpdate.class));
					break;
				case 6:
					startActivity(new Intent(SmartWatch.this, manual_pdf.class));
					break;
				case 7:
					startActivity(new Intent(SmartWatch.this, Setting_About.class));
					break;
				default:
					// Home: closing the drawer shows the pages.
					break;
				}
			}
		});
	}

	/** Shows the home day again on every page. */
	private void PagesReload() {
		if (Pages[0] != null) ((main_dataview) Pages[0]).DataReload(true);
		if (Pages[1] != null) ((main_graphview) Pages[1]).DataReload();
		if (Pages[2] != null) ((main_sleepview) Pages[2]).DataReload();
	}

	/**
	 * After a sync: the stored days again, then the band's live totals when the home day is today
	 * (main_dataview's after the task its DataReload posts 20 ms on, which would overwrite them).
	 */
	private void SyncReload() {
		PagesReload();
		if (DRFunc.isToday()) {
			if (Pages[0] != null) new Handler().postDelayed(new Runnable() {
				public void run() { ((main_dataview) Pages[0]).DataShake(); }
			}, 20);
			if (Pages[1] != null) ((main_graphview) Pages[1]).DataShake();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.smart_watch, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_action_change_calendar) {
			Calendar Day = DRFunc.GetDBTime();
			DatePickerDialog mDatePicker = new DatePickerDialog(SmartWatch.this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
					Calendar Day = Calendar.getInstance();
					Day.set(year, month, dayOfMonth);
					DRFunc.SetDBTime(Day);
					PagesReload();
				}
			}, Day.get(Calendar.YEAR), Day.get(Calendar.MONTH), Day.get(Calendar.DAY_OF_MONTH));
			mDatePicker.setTitle(getString(R.string.menu_calendar_change));
			mDatePicker.show();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
