/*
 * Lists saved workout records from the shared application object, opens a summary screen for a
 * tapped row and deletes a long-pressed row after a confirmation dialog. The list is rebuilt from
 * DataProcess on every resume and after each deletion. The row position is the only key passed on,
 * both as the summary screen's Workout_Number extra and to the delete call.
 */
package com.gardenia.workout;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.gardenia.main.DataProcess;
import com.gardenia.nb.smartband.R;
import com.gardenia.ulity.WorkoutList_Adapter;
import com.gardenia.ulity.cs_button;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Workout history display, deletion and navigation
 */

public class Workout_History extends Activity
{
	private ListView HistoryList;
	/**
	 * Application object cast to DataProcess; it supplies the history rows and is the same object
	 * Workout_Summary reads.
	 */
	private DataProcess DRFunc;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		// InitComp sets the content view and DRFunc before the title bar or onResume's LoadList
		// use them.
		InitComp();
		InitActionBar();
	}

	private void InitActionBar()
	{
		getActionBar().setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setCustomView(R.layout.z_component_title_bar);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowCustomEnabled(true);
		ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#FFBF032B"));
		getActionBar().setBackgroundDrawable(colorDrawable);
		// The back button lives in the custom title bar layout set above, so this lookup depends
		// on setCustomView having run first.
		cs_button Backicon = (cs_button) findViewById(R.id.about_nb_back);
		Backicon.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		});

	}

	@Override
	protected void onResume()
	{
		// Reloading here means returning from Workout_Summary or any other resume shows current
		// data.
		LoadList();
		super.onResume();
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Every menu selection, including the home-up arrow enabled in onCreate, is reported
		// handled with no action, so navigation back goes through the title-bar button or the back
		// key.
		return true;
	}

	private void LoadList()
	{
		ArrayList<HashMap<String, Object>> List = DRFunc.getHistory();
		// A new adapter replaces the previous one on each call, and the listeners are set again
		// with it.
		WorkoutList_Adapter ListAdapter = new WorkoutList_Adapter(this, 0, List);
		HistoryList.setAdapter(ListAdapter);
		HistoryList.setOnItemClickListener(listlistener);
		HistoryList.setOnItemLongClickListener(deletelistener);
	}

	private AdapterView.OnItemLongClickListener deletelistener = new AdapterView.OnItemLongClickListener()
	{
		// State carried from the long press into Dialog and its YES handler; the listener is
		// created once per activity, so each press overwrites it.
		int sel_worktout = 0;
		String Date = "";

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
		{
			// The title joins the pressed row's History_Date and History_Time with two spaces.
			HashMap<String, Object> Row = (HashMap<String, Object>) parent.getItemAtPosition(position);
			Log.d("DebugMessage", Row.toString());
			Date = Row.get("History_Date") + "  " + Row.get("History_Time");
			// The position is kept so the YES handler deletes the same row index, e.g. a long
			// press on the third row stores 2 and confirms deleteOneHistory(2).
			sel_worktout = position;
			Dialog();
			// Returning true consumes the long press, so the click listener does not also open the
			// summary.
			return true;
		}

		private void Dialog()
		{
			Vibrator vibrator = (Vibrator) getApplication().getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(50);
			final AlertDialog.Builder dialogAlert = new AlertDialog.Builder(Workout_History.this);
			dialogAlert.setTitle(getString(R.string.History_Delete) + " " + Date + "?");
			dialogAlert.setPositiveButton(getString(R.string.Selection_YES), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					DRFunc.deleteOneHistory(sel_worktout);
					// Rebuilding the list after the delete keeps rows and positions matching the
					// data; the NO button only dismisses the dialog.
					LoadList();
				}
			});
			dialogAlert.setNegativeButton(getString(R.string.Selection_NO), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{

				}
			});
			dialogAlert.show();
		}
	};

	private AdapterView.OnItemClickListener listlistener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			Intent Workout = new Intent(Workout_History.this,
					Workout_Summary.class);
			// The list position becomes the index Workout_Summary loads, so the adapter order must
			// match DataProcess's history order.
			Workout.putExtra("Workout_Number", position);
			startActivity(Workout);
		}
	};

	private void InitComp()
	{
		setContentView(R.layout.history_summary);
		HistoryList = (ListView) findViewById(R.id.workout_history_list);
		DRFunc = (DataProcess) getApplicationContext();
		// Runs once per creation, before onResume's first getHistory call.
		DRFunc.HistoryListSet();
	}
}
