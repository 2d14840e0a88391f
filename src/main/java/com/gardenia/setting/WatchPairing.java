/*
 * Shows the stored paired watch's address and firmware version, and lets the user either start
 * pairing or clear the stored pairing with one button. Both the button and the broadcast receiver
 * treat a stored address of "----" as meaning no device is paired. Pairing turns Wi-Fi off, calls
 * DRFunc.PairingBLE() and shows a dialog. A 30-second timeout then shows a not-found message,
 * re-enables Wi-Fi and closes the dialog 2 s later. A DataProcess.ACTION_PAIRED broadcast,
 * received between onCreate and onDestroy, refreshes the labels from preferences, cancels that
 * timeout, re-enables Wi-Fi and closes the dialog after 2 s.
 */
package com.gardenia.setting;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.gardenia.main.DataProcess;
import com.gardenia.nb.smartband.R;
import com.gardenia.ulity.cs_button;

public class WatchPairing extends Activity{

	private DataProcess DRFunc;
	private BluetoothAdapter mBluetoothAdapter;
	private boolean connected = false;
	
	private TextView DeviceID;
	private TextView DeviceVersion;
	private cs_button PairButton;
	private String ConAdd;
	private String Checkversion;
	private SharedPreferences Prefs;
	private ProgressDialog progressDialog;
	private Handler MsgHandler,DHandler,FHandler;
	private Runnable scanrun,dismissrun;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		InitActionBar();
		
		setContentView(R.layout.setting_pairing);
		
		InitComp();
		
		
		// Registered only after InitComp, because the receiver writes to the views and reads the
		// Prefs field that InitComp sets.
		BroadcastRegister();
	}
	
	private void BroadcastRegister(){
		registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
	} 
	
	private void BroadcastUnRegister(){
		unregisterReceiver(mGattUpdateReceiver);
	}
	
	private void InitActionBar(){
				
		// setDisplayOptions replaces every display flag with DISPLAY_SHOW_CUSTOM alone, so the bar
		// shows only the custom title view, whose back button calls onBackPressed.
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
			public void onClick(View view) {
				onBackPressed();				
			}
		});
		
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Undoes the registration made in onCreate, so no ACTION_PAIRED broadcast reaches this
		// screen's views after it is destroyed.
		BroadcastUnRegister();
		// The pending runnables still turn Wi-Fi back on; closing a closed dialog does nothing.
		if (progressDialog != null)
			progressDialog.dismiss();
	}
	
	private void InitComp()
	{		
		
		DeviceID = (TextView)findViewById(R.id.pair_sep_ID_val);
		DeviceVersion = (TextView) findViewById(R.id.pair_sep_firmware_val);
		PairButton = (cs_button)findViewById(R.id.pair_sep_pbutton);
		
		// The cast throws ClassCastException unless the application object is a DataProcess.
		DRFunc = (DataProcess)getApplicationContext();

		// Placeholder for when no device is stored; the block below replaces it when an address
		// exists.
		DeviceVersion.setText("--");
		
		Prefs = getSharedPreferences(getString(R.string.app_prefs_name), Context.MODE_PRIVATE);
		
		// "----" is the stored value meaning no paired device; the unpair branch writes it back.
		if (!Prefs.getString("Pairing_Device_Address",  "----").equals("----")) { 
			PairButton.setText(getString(R.string.Pair_Device_unpair));
			DeviceID.setText(Prefs.getString("Pairing_Device_Address",  "----"));
			DeviceVersion.setText(Prefs.getString("Pairing_Device_Version",  "----"));
		}
		
		PairButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) { 
				// The branch follows the stored address at the moment of the click, not the
				// button's label.
				if (Prefs.getString("Pairing_Device_Address",  "----").equals("----")) {												
					WifiManager wifi;
					wifi = (WifiManager)getSystemService(Context.WIFI_SERVICE);
					// Wi-Fi stays off until the timeout runnable or the paired broadcast turns it
					// back on.
					wifi.setWifiEnabled(false);
				
					DRFunc.PairingBLE();
					
					// New handlers are made on each click; because onClick runs on the main
					// thread, their runnables run there too.
					MsgHandler = new Handler();
					DHandler = new Handler();
			
					progressDialog = new ProgressDialog(WatchPairing.this);
			        progressDialog.setMessage(getString(R.string.Pair_Device_pairing));
					// Not cancelable, so only dismissrun, the paired broadcast's delayed dismiss
					// or onDestroy close it.
					progressDialog.setCancelable(false);
					progressDialog.show();    
					
					// Runs when no pairing broadcast arrived within the timeout
					scanrun = new Runnable() {
						 public void run() {
							 progressDialog.setMessage(getString(R.string.Pair_Device_not_find));
							 DHandler.postDelayed(dismissrun, 2000); 

							  WifiManager wifi;
							  wifi = (WifiManager)getSystemService(Context.WIFI_SERVICE);
							  wifi.setWifiEnabled(true);
						 }
					 };
					
					dismissrun = new Runnable() {
						 public void run() {
							  progressDialog.dismiss();
						 }
					};	
						 
					// With no broadcast, the message changes to not-found and Wi-Fi is re-enabled
					// at 30 s, and the dialog closes at 32 s.
					MsgHandler.postDelayed(scanrun, 30000); 

				}else{
					  // The model is reset before DismissBGBLE runs, and the address and version
					  // after it; each commit writes synchronously.
					  Prefs.edit().putString("Pairing_Device_MODEL", "---").commit();
					  DRFunc.DismissBGBLE();
					
				  
					  Prefs.edit().putString("Pairing_Device_Address", "----").commit();
					  Prefs.edit().putString("Pairing_Device_Version", "----").commit();
		    	
					  // Reads back the sentinel just stored, so both labels show "----".
					  DeviceID.setText(Prefs.getString("Pairing_Device_Address",  "----"));
					  DeviceVersion.setText(Prefs.getString("Pairing_Device_Version",  "----"));
					  PairButton.setText(getString(R.string.Pair_Device_pair));
				  }
				}
	
			});


		}	
	
	/**
	 * Consumes every menu item, including home, without acting on it.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
				
		return true;
	}

	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			
			if(DataProcess.ACTION_PAIRED.equals(action)){
				
				// Shows whatever address and version Prefs hold when the broadcast arrives.
				DeviceID.setText(Prefs.getString("Pairing_Device_Address",  "----"));
				DeviceVersion.setText(Prefs.getString("Pairing_Device_Version",  "----"));
				PairButton.setText(getString(R.string.Pair_Device_unpair));
				
				// Cancels the pending timeout and dismiss, so "not found" cannot replace the
				// "paired" message. A screen recreated while pairing has no dialog of its own.
				if (progressDialog != null) {
					MsgHandler.removeCallbacks(scanrun);
					DHandler.removeCallbacks(dismissrun);
					progressDialog.setMessage(getString(R.string.Pair_Device_paired));
				}
				WifiManager wifi;
				wifi = (WifiManager)getSystemService(Context.WIFI_SERVICE);
				// Wi-Fi comes back on for every paired broadcast, whether or not this screen
				// started the pairing.
				wifi.setWifiEnabled(true);
				  
				FHandler = new Handler();				
				// The dialog keeps the paired message for 2 s before closing.
				FHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						 if (progressDialog != null)
							 progressDialog.dismiss();
					}
				},2000);

			}
		}
	};
	
	/**
	 * Only ACTION_PAIRED is matched, so onReceive never sees any other action.
	 */
	private static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
	       
	    intentFilter.addAction(DataProcess.ACTION_PAIRED);
	             
	    return intentFilter;
	}

}
