package com.gardenia.setting;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardenia.nb.smartband.R;
import com.gardenia.ulity.cs_button;

import java.util.Locale;

/**
 * The user's profile, opened from Setting's profile row. Each row shows the stored value and
 * stores what the user picks at once; the band gets it with the next settings sync
 * (FirmwareUpdate.getProfile1, 10, 11, 13 read these keys with the same defaults):
 *   User_Account_User_Name  String, default "USER"
 *   User_Account_Height     int, centimetres, default 180 (shown in inches when imperial)
 *   User_Account_Weight     int, in the unit Setting_User_isMetric selects (kg or lb), default
 *                           176: profile 0x01 sends it with that unit flag beside it
 *   User_Account_isMale     boolean, default true
 *   User_Account_Birthday   String "yyyy-MM-dd", default "1980-01-01"
 */
public class WatchAccount extends Activity {

	private SharedPreferences Prefs;
	private TextView Name_Val, Height_Val, Weight_Val, Gender_Val, Birthday_Val;

	/** The same cut conversion Setting uses for strides: 180 cm * 0.3937 = 70.87, shown as 70 in. */
	private double CmToInch = 0.3937;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getActionBar().setDisplayHomeAsUpEnabled(true);

		// The back button lives in the custom title bar, so this runs before setContentView.
		InitActionBar();

		setContentView(R.layout.setting_account);

		InitComp();
		CompAction();
	}

	private void InitActionBar() {
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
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

	private void InitComp() {
		Prefs = getSharedPreferences(getString(R.string.app_prefs_name), Context.MODE_PRIVATE);

		Name_Val = (TextView) findViewById(R.id.nameVal);
		Height_Val = (TextView) findViewById(R.id.heightVal);
		Weight_Val = (TextView) findViewById(R.id.weightVal);
		Gender_Val = (TextView) findViewById(R.id.genderVal);
		Birthday_Val = (TextView) findViewById(R.id.bdayVal);

		Name_Val.setText(Prefs.getString("User_Account_User_Name", "USER"));
		ShowHeight();
		ShowWeight();
		ShowGender();
		Birthday_Val.setText(Prefs.getString("User_Account_Birthday", "1980-01-01"));
	}

	private void ShowHeight() {
		int height = Prefs.getInt("User_Account_Height", 180);
		if (Prefs.getBoolean("Setting_User_isMetric", true)) {
			Height_Val.setText(height + " " + getString(R.string.unit_cm));
		} else {
			Height_Val.setText((int) (height * CmToInch) + " " + getString(R.string.unit_inch));
		}
	}

	private void ShowWeight() {
		int weight = Prefs.getInt("User_Account_Weight", 176);
		if (Prefs.getBoolean("Setting_User_isMetric", true)) {
			Weight_Val.setText(weight + " " + getString(R.string.unit_kg));
		} else {
			Weight_Val.setText(weight + " " + getString(R.string.unit_lb));
		}
	}

	private void ShowGender() {
		// The array's order is the stored choice: item 0 is male, item 1 female.
		String[] genders = getResources().getStringArray(R.array.Setting_Account_Gender_Selection);
		Gender_Val.setText(genders[Prefs.getBoolean("User_Account_isMale", true) ? 0 : 1]);
	}

	private void CompAction() {
		findViewById(R.id.nameRow).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final EditText NameEdit = new EditText(WatchAccount.this);
				NameEdit.setSingleLine(true);
				NameEdit.setText(Prefs.getString("User_Account_User_Name", "USER"));

				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(WatchAccount.this);
				alertDialogBuilder.setTitle(getString(R.string.Setting_Account_Name));
				alertDialogBuilder.setView(NameEdit);
				alertDialogBuilder
						.setCancelable(false)
						.setPositiveButton(getString(R.string.Selection_OK),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										Prefs.edit().putString("User_Account_User_Name", NameEdit.getText().toString()).commit();
										Name_Val.setText(NameEdit.getText().toString());
									}
								})
						.setNegativeButton(getString(R.string.Selection_CANCEL),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.cancel();
									}
								});
				alertDialogBuilder.create().show();
			}
		});

		findViewById(R.id.heightRow).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final boolean isMetric = Prefs.getBoolean("Setting_User_isMetric", true);
				final NumberPicker aNumberPicker = new NumberPicker(WatchAccount.this);
				// 100..250 cm, or the same span in inches (39..98).
				if (isMetric) {
					aNumberPicker.setMaxValue(250);
					aNumberPicker.setMinValue(100);
					aNumberPicker.setValue(Prefs.getInt("User_Account_Height", 180));
				} else {
					aNumberPicker.setMaxValue(98);
					aNumberPicker.setMinValue(39);
					aNumberPicker.setValue((int) (Prefs.getInt("User_Account_Height", 180) * CmToInch));
				}
				NumberDialog(aNumberPicker,
						getString(isMetric ? R.string.Setting_Account_Height_Select_cm : R.string.Setting_Account_Height_Select_inch),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								if (isMetric) {
									Prefs.edit().putInt("User_Account_Height", aNumberPicker.getValue()).commit();
								} else {
									// Inches go back to whole centimetres by rounding, as
									// Setting's strides: 70 in / 0.3937 = 177.8, stored as 178.
									Prefs.edit().putInt("User_Account_Height", (int) Math.round(aNumberPicker.getValue() / CmToInch)).commit();
								}
								ShowHeight();
							}
						});
			}
		});

		findViewById(R.id.weightRow).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final boolean isMetric = Prefs.getBoolean("Setting_User_isMetric", true);
				final NumberPicker aNumberPicker = new NumberPicker(WatchAccount.this);
				// 20..250 kg, or 44..551 lb; the value is stored in the unit picked in.
				if (isMetric) {
					aNumberPicker.setMaxValue(250);
					aNumberPicker.setMinValue(20);
				} else {
					aNumberPicker.setMaxValue(551);
					aNumberPicker.setMinValue(44);
				}
				aNumberPicker.setValue(Prefs.getInt("User_Account_Weight", 176));
				NumberDialog(aNumberPicker,
						getString(isMetric ? R.string.Setting_Account_Weight_Select_kg : R.string.Setting_Account_Weight_Select_lb),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								Prefs.edit().putInt("User_Account_Weight", aNumberPicker.getValue()).commit();
								ShowWeight();
							}
						});
			}
		});

		findViewById(R.id.genderRow).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder SpinnerDialog = new AlertDialog.Builder(WatchAccount.this);
				SpinnerDialog.setTitle(getString(R.string.Setting_Account_Gender));
				String[] genders = getResources().getStringArray(R.array.Setting_Account_Gender_Selection);
				SpinnerDialog.setItems(genders, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Prefs.edit().putBoolean("User_Account_isMale", which == 0).commit();
						ShowGender();
					}
				});
				SpinnerDialog.show();
			}
		});

		findViewById(R.id.bdayRow).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String Date = Prefs.getString("User_Account_Birthday", "1980-01-01");
				DatePickerDialog mDatePicker = new DatePickerDialog(WatchAccount.this, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
						// Saved only when the date is confirmed; month is 0-based here.
						String Birthday = String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, dayOfMonth);
						Prefs.edit().putString("User_Account_Birthday", Birthday).commit();
						Birthday_Val.setText(Birthday);
					}
				}, Integer.valueOf(Date.substring(0, 4)), Integer.valueOf(Date.substring(5, 7)) - 1, Integer.valueOf(Date.substring(8, 10)));
				mDatePicker.setTitle(getString(R.string.Setting_Account_Birthday));
				mDatePicker.show();
			}
		});
	}

	/**
	 * A number picker dialog in Setting's style: not cancelable, so only OK (which runs onOK) or
	 * Cancel close it, and only OK writes anything.
	 */
	private void NumberDialog(NumberPicker aNumberPicker, String Title, DialogInterface.OnClickListener onOK) {
		RelativeLayout linearLayout = new RelativeLayout(WatchAccount.this);
		RelativeLayout.LayoutParams numPicerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		numPicerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		linearLayout.setLayoutParams(new RelativeLayout.LayoutParams(50, 50));
		linearLayout.addView(aNumberPicker, numPicerParams);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(WatchAccount.this);
		alertDialogBuilder.setTitle(Title);
		alertDialogBuilder.setView(linearLayout);
		alertDialogBuilder
				.setCancelable(false)
				.setPositiveButton(getString(R.string.Selection_OK), onOK)
				.setNegativeButton(getString(R.string.Selection_CANCEL),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		alertDialogBuilder.create().show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// As on the other setting screens, every item is consumed; the title bar back button is
		// the way out.
		return true;
	}
}
