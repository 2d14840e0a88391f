/*
 * Displays the general about page (layout setting_about) under the same red custom title bar as
 * the other screens shown here. A tap on its back button calls onBackPressed. The button is looked
 * up before setContentView, so it must sit in z_component_title_bar.
 */
package com.gardenia.setting;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.gardenia.nb.smartband.R;
import com.gardenia.ulity.cs_button;

public class Setting_About extends  Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getActionBar().setDisplayHomeAsUpEnabled(true);

		InitActionBar();

		setContentView(R.layout.setting_about);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return true;
	}
	private void InitActionBar() {

		// setDisplayOptions replaces the whole flag mask, so the home-as-up flag set in onCreate
		// no longer applies and only the custom view is shown.
		getActionBar().setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setCustomView(R.layout.z_component_title_bar);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowCustomEnabled(true);

		ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#FFBF032B"));
		getActionBar().setBackgroundDrawable(colorDrawable);

		cs_button Backicon = (cs_button) findViewById(R.id.about_nb_back);
		Backicon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

	}
}
