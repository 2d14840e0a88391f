/*
 * Updates a paired wristband's firmware over Bluetooth LE in two images, driven from one screen. A
 * button starts a background check of an FTP server's version file. If the band is older, a
 * confirmation dialog leads to downloading image B into the cache and checking its CRC32. BLE
 * scanning then finds the band by its stored address, and broadcasts from the bound update service
 * drive the phases, which are held in the ImageA and ImageB flags: certification, backup of band
 * data, streaming the bundled image A, reconnecting for image B, then writing settings and the
 * backup back. The phase reached is kept in the Firmware_Update_Status preference, so a disconnect
 * or a later run resumes from it.
 */
package com.gardenia.firmware;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.gardenia.bluetooth.BluetoothLEService_WristBand_Update;
import com.gardenia.bluetooth.SampleGattAttributes;
import com.gardenia.main.DataProcess;
import com.gardenia.nb.smartband.R;
import com.gardenia.ulity.BitOperation;
import com.gardenia.ulity.CustomTypefaceSpan;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

/**
 * Activity whose fields carry the update state between the UI thread, the worker threads started
 * for FTP work and the timer threads. The Handler fields are created on the UI thread during
 * construction, so messages sent to them from workers run there.
 */
public class FirmwareUpdate extends Activity {

	/**
	 * Application object cast to DataProcess; it supplies the device model that selects the server
	 * folder.
	 */
	private DataProcess DRFunc;
	/**
	 * UI-thread handler used only to stop each LE scan after WATCH_SCAN_PERIOD.
	 */
	private Handler 				DHandler;
	/**
	 * Address of the paired band, read from preferences when a scan result matches. It is also the
	 * key suffix for Device_Updated and the payload of getProfile16.
	 */
	String							ConAdd;
	/**
	 * True from GATT connect until disconnect; while it is false, the AutoConnect timer keeps
	 * starting scans.
	 */
	private boolean					AutoConnected;
	
	/**
	 * Together the two flags name the phase: A alone while image A is streamed, B alone while
	 * image B is streamed, both while settings and backup are restored, and neither during
	 * certification and backup.
	 */
	private boolean					ImageA;
	private boolean					ImageB; 
	/**
	 * Set once the band reports pairing status 0. After that, EXTRA_DATA replies go to the backup
	 * or restore path instead of PairingDevice.
	 */
	private boolean					FinishCertification;
	/**
	 * Becomes true after SendBackUpInfo has written every setting and disconnected, so on the next
	 * connection the reply is checked by CheckBackUp instead of being written again.
	 */
	private boolean 				SendBackup = false;

	/**
	 * Last status code parsed from a one-byte certification reply; 5 is set after the version text
	 * has been read.
	 */
	private int 					PairingStatus;
	/**
	 * Hex-text replies gathered until one starts with FF FF. Request writers replace it with an
	 * empty list, so one reply set never mixes with the previous one.
	 */
	private ArrayList<String> 		ReceivedData;
	/**
	 * Copies DataSend into the progress bar once a second.
	 */
	private Timer 					ProgressUpdate;
	/**
	 * Repeating scan timer. It is cancelled once an identify is written and recreated after a
	 * disconnect that must be followed by reconnecting.
	 */
	private Timer					AutoConnect;
	/**
	 * Per-image recovery timers: each block notification cancels the old one and arms a new 200 ms
	 * resend.
	 */
	private Timer					TimerA_Block;
	private Timer					TimerB_Block;
	/**
	 * Null until the first FF FF reply of a connection, then holds the version text decoded from
	 * it. Being non-null routes later replies to the status branch of PairingDevice.
	 */
	private String					Checkversion;
	
	/**
	 * Shared by the check and download handlers; message 0 of each creates it and later codes
	 * reuse it.
	 */
	private ProgressDialog PGDialog;
	/**
	 * Horizontal bar for the flash, scaled 0..16000 so one bar covers both images and the restore.
	 */
	private ProgressDialog ProgressBarDialog;
	/**
	 * Length of each LE scan in milliseconds; it equals the 5000 ms period of the AutoConnect
	 * timers.
	 */
	private static final long WATCH_SCAN_PERIOD = 5000;
	private SharedPreferences Prefs;

	//Bluetooth Object
	public static BluetoothLEService_WristBand_Update mBluetoothLeService = null;
    private BluetoothAdapter mBluetoothAdapter;
	private ArrayList<ArrayList<BluetoothGattCharacteristic>> mGattCharacteristics;
	
	/**
	 * Connection settings shared by FTPCheckVersion and FTPDownloadFirmware. InitComp overwrites
	 * FW_Path according to the device model.
	 */
	private String	FTP_Host = "www.firmware-server.example";
	private String	FTP_User = "user";
	private String	FTP_Pw = "FTP_PASSWORD";
	private String	FW_Path = "/Wristband/0/";
	/**
	 * Version name returned by FTPCheckVersion, for example v275. It is used as the download file
	 * name (plus .bin) and, with a dot inserted, in the dialog text.
	 */
	String			Update_Firmware;
	
	/**
	 * Whole image contents held in memory; each block is the 16-byte slice at offset block number
	 * times 16.
	 */
	private byte[]	ImageA_data;
    private byte[] 	ImageB_data;
    /**
     * Downloaded image B in the cache directory; SendIdentify(1) reads it again.
     */
    private File	firmware;
    
    
    /**
     * Selects the batched, checksummed block sender for image A. FTPCheckVersion sets it when the
     * band's own version number is 272 or higher.
     */
    private boolean	ImageA_F = false;
    /**
     * Expected CRC32 values of the two bundled image A assets, in the upper-case hex form that
     * InitImageA produces.
     */
    private String 	ImageA_CRC_F = "A929F0D1";
    private String 	ImageA_CRC_F_2541 = "EE4425A6";
    /**
     * Selects the _2541 image A asset; InitComp sets it when the stored model name contains an
     * underscore.
     */
    private boolean	ImageA_2541 = false;
    
    /**
     * Static wake lock held from FW_Update until the finish message, an error or destruction. It
     * keeps the screen on, dimmed, during the flash.
     */
    protected static PowerManager.WakeLock cpuLock = null;
	/**
	 * Created on the UI thread, so the confirmation dialog can be posted to it from the
	 * version-check worker.
	 */
	final Handler mHandlerShowDialog = new Handler();
	
	/**
	 * Progress in bar units: block index plus one during image A, block index plus 6016 during
	 * image B, and 15950 while restoring.
	 */
	private int 	DataSend;
	private Button 	But_Update;
	private TextView	ResumeText;
	/**
	 * Expected CRC32 of image B as eight hex characters, cut from the server's version line.
	 */
	private String	FW_CRC;
	
	/**
	 * Shows the confirmation dialog on the UI thread; insert(2, ".") turns a name like v275 into
	 * v2.75 for display. Choosing yes calls DismissBGBLE on the application object, then downloads
	 * and flashes on a new worker thread, because Android forbids network calls on the UI thread.
	 */
	final Runnable mUpdateShowDialog = new Runnable() {
		public void run() {
			AlertDialog.Builder builder = new AlertDialog.Builder(FirmwareUpdate.this);
			builder.setTitle(getString(R.string.Firmware_Update_Dialog_Title))
					.setMessage(String.format(
							getString(R.string.Firmware_Update_Dialog_Update_File_New_Version_Find),
							new StringBuilder(Update_Firmware).insert(2, ".")
									.toString()))
					.setCancelable(false)
					.setPositiveButton(getString(R.string.Selection_YES),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									DRFunc.DismissBGBLE();
									new Thread(new Runnable() {
										public void run() {
											// No flash after a failed download (its error message shows)
											if (FTPDownloadFirmware(Update_Firmware) != null)
												FW_Update();
										}
									}).start();
								}
							}).setNegativeButton(getString(R.string.Selection_NO), null).show();
		}
	};

    /**
     * Order matters: InitComp loads Prefs and the views that the receiver registered by
     * BroadcastRegister and ResumeProcess both use.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.firmware_update);
        
        //InitActionBar
        getActionBar().setDisplayHomeAsUpEnabled(true);
    	InitActionBar();

        InitComp();
        
    	BroadcastRegister();
    	ResumeProcess();
    }
    /**
     * Status 1 or 2 means an earlier update stopped after image A or image B was sent, and here
     * only the notice is shown. The resume itself follows from FTPCheckVersion, which offers the
     * update whenever the status is not 0, and from the CONNECTED branch, which restores the phase
     * flags.
     */
    private void ResumeProcess(){
       	if (Prefs.getInt("Firmware_Update_Status", 0)==1 || Prefs.getInt("Firmware_Update_Status", 0)==2){
        	ResumeText.setText(getString(R.string.Firmware_Update_Resume_Process));
        }
    }
    /**
     * Hides the icon behind a transparent drawable and draws the app name in the bundled font at
     * 1.5 times normal size.
     */
    private void InitActionBar(){
    	getActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent))); 
		// Initialize the custom typeface
		Typeface myfont = Typeface.createFromAsset(getAssets(), "SmartWatch_Fonts.ttf");
		// Initialize the font and the font size of the menu's item
		SpannableString menustring = new SpannableString(getString(R.string.app_name));
		menustring.setSpan(new CustomTypefaceSpan("", myfont), 0, menustring.length(),0);
		menustring.setSpan(new RelativeSizeSpan(1.5f), 0, menustring.length(),  0);
		getActionBar().setTitle(menustring);
    }
    /**
     * Every menu item, including the up arrow enabled in onCreate, acts as Back.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
    	onBackPressed();
    	return true;
    }
    public void onDestroy(){
    	BroadcastUnRegister();
    	UnLockScreen();
    	super.onDestroy();
    }
    private void BroadcastRegister(){
    	registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
    }
    /**
     * Tears down in one try block: disconnect, stop the service, unregister the receiver, unbind.
     * An exception at any step, such as unbinding a service that was never bound, silently skips
     * the remaining steps. CheckBackUp also calls this, so a later call from onDestroy ends in
     * that catch.
     */
    private void BroadcastUnRegister(){
    	try {
    		if (mBluetoothLeService != null)
    			mBluetoothLeService.disconnect();
        	Intent gattServiceIntent = new Intent(this, BluetoothLEService_WristBand_Update.class);
        	stopService(gattServiceIntent);
        	unregisterReceiver(mGattUpdateReceiver);
        	unbindService(mServiceConnection);
    	} catch (Exception e) {
		}
    }
    /**
     * Loads preferences and views, shows the stored band version, and picks the server folder and
     * image A variant before the button can start a check.
     */
    private void InitComp(){
    	Prefs 			= getSharedPreferences(getString(R.string.app_prefs_name), MODE_PRIVATE);
    	ResumeText		= (TextView) findViewById(R.id.firmwareupdate_resume);
    	DRFunc 			= ((DataProcess) getApplicationContext());
    	TextView Version	= (TextView) findViewById(R.id.firmwareupdate_version);
        Version.setText(new StringBuilder(getString(R.string.Pair_Device_version)).append("  ").append(Prefs.getString("Pairing_Device_Version", "---")).toString());
    	
    	DHandler		= new Handler();
    	// Model 1 to 6 map to folders 0 to 5, models 7 to 12 map to folders 8 to 13, and model 0
    	// maps to folder 101. Any other value keeps the default folder 0.
    	if (DRFunc.getDeviceModel_FW() ==1){
    		FW_Path= "/Wristband/0/";
    	}else if (DRFunc.getDeviceModel_FW() ==2){
    		FW_Path = "/Wristband/1/";
    	}else if (DRFunc.getDeviceModel_FW() ==3){
    		FW_Path = "/Wristband/2/";
    	}else if (DRFunc.getDeviceModel_FW() ==4){
    		FW_Path = "/Wristband/3/";
    	}else if (DRFunc.getDeviceModel_FW() ==5){
    		FW_Path = "/Wristband/4/";
    	}else if (DRFunc.getDeviceModel_FW() ==6){
    		FW_Path = "/Wristband/5/";
    	}else if (DRFunc.getDeviceModel_FW() ==7){
    		FW_Path = "/Wristband/8/";
    	}else if (DRFunc.getDeviceModel_FW() ==8){
    		FW_Path = "/Wristband/9/";
    	}else if (DRFunc.getDeviceModel_FW() ==9){
    		FW_Path = "/Wristband/10/";
    	}else if (DRFunc.getDeviceModel_FW() ==10){
    		FW_Path = "/Wristband/11/";
    	}else if (DRFunc.getDeviceModel_FW() ==11){
    		FW_Path = "/Wristband/12/";
    	}else if (DRFunc.getDeviceModel_FW() ==12){
    		FW_Path = "/Wristband/13/";
    	}else if (DRFunc.getDeviceModel_FW() ==0){
    		FW_Path = "/Wristband/101/";	
    	}
    	if (Prefs.getString("Pairing_Device_MODEL", "---").contains("_")){
    		ImageA_2541 = true;
		}
    	But_Update	= (Button) findViewById(R.id.Go_Update);
    	// The check runs on a worker because it does network I/O and sleeps. v000 is its no-update
    	// result, so only a real version name reaches the dialog.
    	But_Update.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new Thread(new Runnable() {
					public void run() {
						String NewestVersionis = FTPCheckVersion();
						if (!NewestVersionis.equals("v000")) {
							FirwmwareCheckBox(NewestVersionis);
						}
					}
				}).start();
			}
		});
    }
    /**
     * Downloads firmware_android.ini to a temp file and reads its first line. That line holds the
     * minimum app version in characters 1, 3 and 5 and the band version in characters 8 to 10. For
     * a line beginning v1.4.2 v275, this gives 142 and 275, and the returned name is characters 7
     * to 10, v275. Progress and outcome go to CKFW_msgHandler as codes 0 to 4 or -1.
     */
    private String FTPCheckVersion(){
    	Message msg= new Message();
    	msg.what = 0;
    	CKFW_msgHandler.sendMessage(msg);
    	try {
			Thread.sleep(1000);
		} catch (Exception e) {
		}
    	String ConnectionFlag = "v000";
    	FTPClient ftp = new FTPClient();
    	try {
    		ftp.connect(FTP_Host);
    		// In passive mode the client opens each data connection itself.
    		ftp.enterLocalPassiveMode();
    		ftp.setConnectTimeout(5000);
    		ftp.setDataTimeout(5000);
    		ftp.setDefaultTimeout(5000);
        	ftp.login(FTP_User, FTP_Pw);
        	// Binary type keeps the downloaded bytes unchanged.
        	ftp.setFileType(FTP.BINARY_FILE_TYPE);
        	ftp.setFileTransferMode(FTP.STREAM_TRANSFER_MODE);
        	File fw_version = File.createTempFile("Firmware", ".txt");
        	FileOutputStream fos = new FileOutputStream(fw_version);
        	ftp.retrieveFile(new StringBuilder(FW_Path).append("firmware_android.ini").toString(), fos);
        	fos.close();
        	
        	try {
        		FileInputStream fstream = new FileInputStream(fw_version);
        	    DataInputStream in = new DataInputStream(fstream);
        		BufferedReader br = new BufferedReader(new InputStreamReader(in));
        		String strLine;
        		strLine = br.readLine();
        		br.close();
        		ftp.disconnect();
        		// Digits are picked around the dots, so v1.4.2 gives 1, 4 and 2, which read as
        		// 142.
        		int AppVersion = Integer.valueOf(new StringBuilder(strLine.substring(1, 2)).append(strLine.substring(3, 4)).append(strLine.substring(5, 6)).toString());
        		int WBVersion  = Integer.valueOf(new StringBuilder(strLine.substring(8, 9)).append(strLine.substring(9, 10)).append(strLine.substring(10, 11)).toString());
        		String App 			= getString(R.string.app_version);
        		String WB					= Prefs.getString("Pairing_Device_Version", "----");
        		// The installed app version uses the same character positions as the server's, so
        		// both compare as three-digit numbers.
        		int AppVersion_ex 	= Integer.valueOf(new StringBuilder(App.substring(1,2)).append(App.substring(3,4)).append(App.substring(5,6)).toString());
        		// The band's stored version is read from characters 1, 3 and 4, so v2.72 gives
        		// 272. The default ---- makes valueOf throw, which lands in the inner catch as
        		// code 4.
        		int WBVersion_ex    = Integer.valueOf(new StringBuilder(WB.substring(1,2)).append(WB.substring(3,4)).append(WB.substring(4,5)).toString());
        		Log.d("DebugMessage","Check Version:  "+AppVersion_ex+"    "+AppVersion+"   "+Build.MANUFACTURER+"  "+Build.MODEL);
        		if (WBVersion_ex>=272){
        			ImageA_F = true;
        		}else{
        			ImageA_F = false;
        		}
        		// The app may lag the server's minimum by up to 30: installed 142 passes against a
        		// server value of 172 but not 173. Otherwise code 2 asks for an app update.
        		if (AppVersion_ex + 30 >= AppVersion){
        			// Even when the band is current, a stored status of 1 or 2 forces the update
        			// offer, so an interrupted update can finish.
        			if (WBVersion_ex >= WBVersion && Prefs.getInt("Firmware_Update_Status", 0)==0) {
        				msg = new Message();
                    	msg.what = 1;
                    	CKFW_msgHandler.sendMessage(msg);
        			}else {
        				msg= new Message();
                    	msg.what = -1;
                    	CKFW_msgHandler.sendMessage(msg);
        				ftp.disconnect();
            			// Only this branch changes the result from v000.
            			ConnectionFlag = strLine.substring(7,11);
                	}
        		} else {
        			msg = new Message();
                	msg.what = 2;
                	CKFW_msgHandler.sendMessage(msg);
				}	
        	} catch (Exception e) {
        		// Parsing failures, such as a line too short for the substrings, end as code 4.
        		Log.d("DebugMessage","Any Error of Getting File");
        		msg = new Message();
            	msg.what = 4;
            	CKFW_msgHandler.sendMessage(msg);
			}
    	} catch (SocketException e){
    		// SocketException is caught before the broader IOException, so network failures show
    		// code 3 and other I/O failures show code 4.
    		Log.d("DebugMessage","Connection fail");
    		msg = new Message();
        	msg.what = 3;
        	CKFW_msgHandler.sendMessage(msg);
    	} catch (IOException e){
    		Log.d("DebugMessage","Other Error");
    		msg = new Message();
        	msg.what = 4;
        	CKFW_msgHandler.sendMessage(msg);
    	}
    	return ConnectionFlag;
    }

    /**
     * Stores the version for the dialog and the download, then hands the dialog to the UI thread.
     */
    private void FirwmwareCheckBox(String Version){
    	Update_Firmware = Version;
    	mHandlerShowDialog.post(mUpdateShowDialog);
    }
    /**
     * Re-reads the version file for the expected CRC, downloads FW_file plus .bin into the cache,
     * computes its CRC32 and returns the file only on a match. Every other outcome sends an error
     * code to DLFW_msgHandler and returns null. A checksum mismatch also finishes the activity.
     */
    private File FTPDownloadFirmware(String FW_file){
    	FTPClient ftp = new FTPClient();
    	Message msg= new Message();
    	msg.what = 0;
    	DLFW_msgHandler.sendMessage(msg);
    	try {
    		ftp.connect(FTP_Host);
    		ftp.enterLocalPassiveMode();
    		ftp.setConnectTimeout(5000);
    		ftp.setDataTimeout(5000);
    		ftp.setDefaultTimeout(5000);
        	ftp.login(FTP_User, FTP_Pw);
        	ftp.setFileType(FTP.BINARY_FILE_TYPE);
        	ftp.setFileTransferMode(FTP.STREAM_TRANSFER_MODE);	
        	
        	File fw_version = File.createTempFile("Firmware", ".txt");
        	FileOutputStream fos = new FileOutputStream(fw_version);
        	ftp.retrieveFile(new StringBuilder(FW_Path).append("firmware_android.ini").toString(), fos);
        	fos.close();
        	FileInputStream fstream = new FileInputStream(fw_version);
    	    DataInputStream in = new DataInputStream(fstream);
    		BufferedReader br = new BufferedReader(new InputStreamReader(in));
    		String strLine;
    		strLine = br.readLine();
    		br.close();
    		// Characters 12 to 19 of the same first line hold the expected image B CRC.
    		FW_CRC = strLine.substring(12, 20);
    		
        	firmware = new File(getCacheDir(),"Image_B.bin");				//Private Memory !!!
        	// Any earlier download is deleted first, because the stream below opens the file in
        	// append mode.
        	if (firmware.exists()) {
        		firmware.delete();
        	}
        	firmware.deleteOnExit();
        	FileOutputStream fos_DL = new FileOutputStream(firmware,true);
        	final boolean downloadStatus =ftp.retrieveFile(new StringBuilder(FW_Path).append(FW_file).append(".bin").toString(), fos_DL);
        	fos_DL.close();
        	ftp.disconnect();
        	if (!downloadStatus) {
        		Log.d("DebugMessage","Download File Error");
        		msg = new Message();
            	msg.what = 2;
            	DLFW_msgHandler.sendMessage(msg);
        	} else {
        		try {
        			CheckedInputStream   cis = new CheckedInputStream(new FileInputStream(firmware), new CRC32());
        			byte[] buf = new byte[128];
        			// Reading to the end feeds every byte through the CRC32; the buffer contents
        			// themselves are not used.
        			while(cis.read(buf) >= 0){
        			}
        			Log.d("DebugMessage","Size "+ cis.available());
        			// %08X pads to eight upper-case digits, so 0x1A2B3C becomes 001A2B3C, the same
        			// form as FW_CRC.
        			String ImageB_CheckSum =  String.format("%08X", cis.getChecksum().getValue());
        			cis.close();
        			Log.d("DebugMessage","Image B Check Sum:  "+ImageB_CheckSum+"  "+firmware.length());
        			if (ImageB_CheckSum.equals(FW_CRC)) {
        				Log.d("DebugMessage","File Prepared");
            			// Code 3 changes nothing in the handler; -1 then dismisses the dialog so
            			// that FW_Update can show its own.
            			msg = new Message();
                    	msg.what = 3;
                    	DLFW_msgHandler.sendMessage(msg);
        				msg = new Message();
                    	msg.what = -1;
                    	DLFW_msgHandler.sendMessage(msg);
        				return firmware;
        			}else {
        				Log.d("DebugMessage","Check Sunm error? : "+ImageB_CheckSum+"  "+FW_CRC);
        				msg = new Message();
    	            	msg.what = 2;
    	            	DLFW_msgHandler.sendMessage(msg);
    	            	finish();
					}
				} catch (Exception e) {
					Log.d("DebugMessage","Image B File Check Error");
					fos_DL.close();
					msg = new Message();
	            	msg.what = 2;
	            	DLFW_msgHandler.sendMessage(msg);
				}
        	}
        	
        	
    	} catch (SocketException e){
    		Log.d("DebugMessage","Connection fail");
    		msg = new Message();
        	msg.what = 1;
        	DLFW_msgHandler.sendMessage(msg);
    	} catch (IOException e){
    		Log.d("DebugMessage","Other Error");
    		msg = new Message();
        	msg.what = 2;
        	DLFW_msgHandler.sendMessage(msg);
    	}
    	return null;
    }
    
    /**
     * Runs on the UI thread. Code 0 shows the downloading dialog, -1 closes it, 1 reports a
     * network error, 2 another error, and 3 changes nothing. After 1 or 2 the message stays for
     * two seconds, then the dialog closes and the activity finishes.
     */
    Handler DLFW_msgHandler = new Handler() {
        @Override  
        public void handleMessage(Message msg) {   
        	 switch (msg.what) {   
        	 case -1:
        		 PGDialog.dismiss();
            	 break;   
             case 0:   
                 PGDialog = ProgressDialog.show(FirmwareUpdate.this,
                		 getString(R.string.Firmware_Update_Dialog_Title), getString(R.string.Firmware_Update_Dialog_Update_File_Downloading));
                 break;   
             case 1:   
                 PGDialog.setMessage(getString(R.string.Firmware_Update_Dialog_Update_Internet_Error));
                 break;
             case 2:   
                 PGDialog.setMessage(getString(R.string.Firmware_Update_Dialog_Update_Other_Error));
                 break;
             case 3:   
                 break;
            }
        	 if (msg.what==1 || msg.what == 2) {									// Show Situation for Few Second
        		 Handler mDelay = new Handler();
        		 mDelay.postDelayed(new Runnable(){
        			 public void run() {
        				 try {
        					 PGDialog.dismiss();
        					 finish();
        				 } catch (Exception e) {
        					 
        				 }
        			 }
        		 }, 2000);
        	 }
      	 super.handleMessage(msg); 
        }  
	};
    
    /**
     * Same pattern for the version check. Code 0 shows the searching dialog, 1 reports up to date,
     * 2 app too old, 3 network error and 4 other error, and -1 closes the dialog. Codes 1 to 4
     * close the dialog after two seconds but keep the activity open.
     */
    Handler CKFW_msgHandler = new Handler() {
        @Override  
        public void handleMessage(Message msg) {   
        	 switch (msg.what) {   
        	 case -1:
        		 PGDialog.dismiss();
            	 break;   
             case 0:   
                 PGDialog = ProgressDialog.show(FirmwareUpdate.this,
                		 getString(R.string.Firmware_Update_Dialog_Title), getString(R.string.Firmware_Update_Dialog_Finding));
                 break;   
             case 1:   
                 PGDialog.setMessage(getString(R.string.Firmware_Update_Dialog_Update_Newest));
                 break;
             case 2:   
                 PGDialog.setMessage(getString(R.string.Firmware_Update_Dialog_Update_App));
                 break;
             case 3:   
                 PGDialog.setMessage(getString(R.string.Firmware_Update_Dialog_Update_Internet_Error));
                 break;
             case 4:   
                 PGDialog.setMessage(getString(R.string.Firmware_Update_Dialog_Update_Other_Error));
                 break;
            }
        	 if (msg.what==1 || msg.what == 2 || msg.what ==3 || msg.what ==4) {									// Show Situation for Few Second
        		 Handler mDelay = new Handler();
        		 mDelay.postDelayed(new Runnable(){
        			 public void run() {
        				 PGDialog.dismiss();
        			 }
        		 }, 2000);
        	 }
      	 super.handleMessage(msg); 
        }  
	};
    /**
     * Reads the chosen image A asset once through a CRC32 stream and compares the result with the
     * expected constant. Only on a match does it open the asset again, returning a fresh stream
     * positioned at its start. It returns null on a mismatch or a read failure, which SendIdentify
     * turns into error code 2.
     */
    private InputStream InitImageA(){
    	InputStream is = null ;
    	String ImageA_CheckSum = "";
    	String ImageA_CRC = "";
    	try {
			CheckedInputStream   cis;
			if (ImageA_2541) {
    			cis = new CheckedInputStream(getResources().getAssets().open("imageA_2541_v07.bin"), new CRC32());
    			ImageA_CRC = ImageA_CRC_F_2541;
			}else {
				cis = new CheckedInputStream(getResources().getAssets().open("imageA_2540_v07.bin"), new CRC32());
				ImageA_CRC = ImageA_CRC_F;
			}
			byte[] buf = new byte[128];
			while(cis.read(buf) >= 0){
			}
			// Long.toHexString adds no leading zeros, and upper-casing matches the form of the
			// constants.
			ImageA_CheckSum = Long.toHexString(cis.getChecksum().getValue());
			ImageA_CheckSum = ImageA_CheckSum.toUpperCase();
			Log.d("DebugMessage","CRC: "+ImageA_CheckSum);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("DebugMessage","Image A File Check Error");
		}
		if (ImageA_CheckSum.equals(ImageA_CRC)) {
			try {
				if (ImageA_2541) {
					is = getResources().getAssets().open("imageA_2541_v07.bin");
				}else {
					is = getResources().getAssets().open("imageA_2540_v07.bin");
				}
			} catch (Exception e) {
				
			}
		}else {
			Log.d("DebugMessage","ImageA CRC not match");
		}
		return is;
    }
    /**
     * SCREEN_DIM_WAKE_LOCK keeps the screen on, dimmed, and the CPU running. Each call replaces
     * the static field with a new lock object.
     */
    private void LockScreen(){
    	cpuLock = ((PowerManager)getSystemService(POWER_SERVICE)).newWakeLock(
        		PowerManager.SCREEN_DIM_WAKE_LOCK, "For Look");
    			if(cpuLock.isHeld() == false)
    				cpuLock.acquire();
    }
    /**
     * The catch covers a cpuLock that is still null because no update was started, for example
     * when the screen is closed right after opening.
     */
    private void UnLockScreen(){
    	try {
    		if(cpuLock.isHeld() == true)			// Release the Lock Screen
    			cpuLock.release();
		} catch (Exception e) {
			
		}
    	
    }
    /**
     * Called on the download worker after a verified download. It shows the progress bar through
     * the handler and checks BLE support, then starts scanning: first after 2 s, then every 5 s
     * while AutoConnected is false.
     */
    private void FW_Update(){
    	LockScreen();
    	Message msg = new Message();
        msg.what = 0;
        ProFW_msgHandler.sendMessage(msg);
        InitBLE();
        AutoConnect = new Timer();
		AutoConnect.schedule(new TimerTask() {
			public void run() {
			if (!AutoConnected) {
				DeviceScan();
			}
		}}, 2000, 5000);
    }
    
    /**
     * Runs on the UI thread. Code 0 builds and shows the progress bar, 1 marks the update
     * finished, and 2 stops it after an image could not be read.
     */
    Handler ProFW_msgHandler = new Handler() {
    	
		 @Override
		 public void handleMessage(Message msg) {
			 switch (msg.what) {
			 case 0:
				 ProgressBarDialog = new ProgressDialog(FirmwareUpdate.this);
				 ProgressBarDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				 ProgressBarDialog.setProgress(0);
				 // 16000 units cover block indices below 6000 for image A, indices offset by 6016
				 // for image B, and the 15950 set during the restore.
				 ProgressBarDialog.setMax(16000);
				 ProgressBarDialog.setTitle(getString(R.string.Firmware_Update_Dialog_Title));
				 ProgressBarDialog.setMessage(getString(R.string.Firmware_Update_Dialog_Update_Processing));
				 ProgressBarDialog.setCancelable(false);
				 NumberFormat percentFormat = NumberFormat.getPercentInstance();
				 percentFormat.setMaximumFractionDigits(1); // What decimal percentage you want, 1 = .0%
				 ProgressBarDialog.setProgressPercentFormat(percentFormat);
				 ProgressBarDialog.setProgressNumberFormat(null);
				 ProgressBarDialog.show();
				 ProgressUpdate = new Timer();
				 // Samples DataSend once a second from the timer thread, starting one second after
				 // the bar appears.
				 ProgressUpdate.schedule(new TimerTask() {
					
					@Override
					public void run() {
						ProgressBarDialog.setProgress(DataSend);
					}
				}, 1000, 1000);
				 break;
			 // Fills the bar and marks this band updated under Device_Updated plus its address. It
			 // also zeroes the stored current-day counters and releases the wake lock; the dialog
			 // closes two seconds later.
			 case 1:
				 try {
					ProgressUpdate.cancel();
				 } catch (Exception e) {
				 }
				 ProgressBarDialog.setMax(16000);
				 ProgressBarDialog.setProgress(16000);
				 ProgressBarDialog.setMessage(getString(R.string.Firmware_Update_Dialog_Update_Finished));
				 Prefs.edit().putBoolean("Device_Updated"+ConAdd,true).commit();
				 Prefs.edit().putInt("Device_Current_Data_Step",0).commit();
				 Prefs.edit().putInt("Device_Current_Data_Distance",0).commit();
				 Prefs.edit().putInt("Device_Current_Data_Calories",0).commit();
				 Prefs.edit().putInt("Device_Current_Data_Moving",0).commit();
				 Prefs.edit().putInt("Device_Current_Data_Active",0).commit();
				 UnLockScreen();
				 break;
			 case 2:									// An image could not be read: the update stops
				 AutoConnect.cancel();
				 ProgressUpdate.cancel();
				 ProgressBarDialog.setMessage(getString(R.string.Firmware_Update_Dialog_Update_Other_Error));
				 UnLockScreen();
				 // The error text stays readable for two seconds before the bar closes and the
				 // activity finishes.
				 new Handler().postDelayed(new Runnable(){
					 public void run() {
						 ProgressBarDialog.dismiss();
						 finish();
					 }
				 }, 2000);
				 break;
			 }
			 if (msg.what == 1) {									// Show Situation for Few Second
				 Handler mDelay = new Handler();
				 mDelay.postDelayed(new Runnable(){
					 public void run() {
						 ProgressBarDialog.dismiss();
					 }
				 }, 2000);
			 }
			 super.handleMessage(msg); 
		 }
	};  
    /**
     * Posts the stop before starting, so every scan ends WATCH_SCAN_PERIOD later whether or not
     * the band was found.
     */
    private void DeviceScan(){
    	DHandler.postDelayed(new Runnable(){
			public void run(){
				 mBluetoothAdapter.stopLeScan(mLeScanCallback);
			}
    	}, WATCH_SCAN_PERIOD);
    	mBluetoothAdapter.startLeScan(mLeScanCallback);
    }
    /**
     * Ends the activity when the phone lacks the BLE feature or has no Bluetooth adapter.
     */
    private void InitBLE(){
    	if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            finish();
        }
    	// Initializes a Bluetooth adapter.  For API level 18 and above, get a reference to
        // BluetoothAdapter through BluetoothManager.
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        // Checks if Bluetooth is supported on the device.
        if (mBluetoothAdapter == null) {
            finish();
        }
    }
    
    
    
    /**
     * Accepts a result only when scan-record bytes 13 and 14 are 0 and 0xFB and the device address
     * equals Pairing_Device_Address. It then clears the version and reply state for the new
     * connection and binds the update service from a worker thread. onServiceConnected then
     * connects to ConAdd.
     */
    private  BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		public void onLeScan(BluetoothDevice device, int rssi,
				byte[] scanRecord) {
			if (scanRecord.length > 0) {
				if ((scanRecord[14]&255) == 0xfb && (scanRecord[13]&255) == 0) {
					ConAdd = Prefs.getString("Pairing_Device_Address", "----");
					if (device.getAddress().equals(ConAdd)){
						new Thread(new Runnable() {
							public void run() {
								Checkversion = null;
								ReceivedData = new ArrayList<String>();
					            Intent gattServiceIntent = new Intent(FirmwareUpdate.this,BluetoothLEService_WristBand_Update.class);
								bindService(gattServiceIntent, mServiceConnection,BIND_AUTO_CREATE);
							}
						}).start();
					}
				}
			}
		 }
    };
    
    /**
     * Connects only if the service reports successful initialisation. When the service connection
     * is lost, the static reference is closed and cleared.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            mBluetoothLeService = ((BluetoothLEService_WristBand_Update.LocalBinder) service).getService();
            if (mBluetoothLeService.initialize()) {
                // Automatically connects to the device upon successful start-up initialization.
                mBluetoothLeService.connect(ConAdd);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        	mBluetoothLeService.close();
            mBluetoothLeService = null;
        }
    };

    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
    	@Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Restores the phase from the persisted status. Status 1 means image A was sent, so
            // image B is next; status 2 means both were sent, so only the restore remains. Status
            // 0 leaves the flags unchanged.
            if (BluetoothLEService_WristBand_Update.ACTION_GATT_CONNECTED.equals(action)) {
            	Log.d("DebugMessage","Connected");
            	AutoConnected = true;
            	if (Prefs.getInt("Firmware_Update_Status", 0)==1){
            		ImageA = false;
            		ImageB = true;
            	} else if (Prefs.getInt("Firmware_Update_Status", 0)==2){
            		ImageA = true;
            		ImageB = true;
            	}
            	// The band has been reached, so scanning stops. Certification must pass again on
            	// every connection, hence the reset.
            	mBluetoothAdapter.stopLeScan(mLeScanCallback);
            	FinishCertification = false;
            } else if (BluetoothLEService_WristBand_Update.ACTION_GATT_DISCONNECTED.equals(action)) {
            	 // A disconnect ends an image once enough blocks have gone out. During image A, a
            	 // DataSend of 6000 or more persists status 1. During image B, more than 15000
            	 // persists status 2.
            	 Log.d("DebugMessage","Disconnected: ");
				 if (ImageA && !ImageB && DataSend >=6000) {
                	 ImageA = false;
                	 ImageB = true;
                	 Prefs.edit().putInt("Firmware_Update_Status", 1).commit();
				 } else if (!ImageA && ImageB && DataSend >15000){
                	 ImageA = true;
                	 ImageB = true;
                	 Prefs.edit().putInt("Firmware_Update_Status", 2).commit();
				 }
				 // The condition holds whenever ImageB is set, meaning the band is expected back
				 // for image B or for the restore. Scanning then restarts after 12 s and repeats
				 // every 5 s.
				 if ((!ImageA && ImageB) ||(ImageA && ImageB )) {
                	 AutoConnected = false;
                	 AutoConnect.cancel();
                	 AutoConnect = new Timer();
     				 AutoConnect.scheduleAtFixedRate(new TimerTask() {
     					public void run() {
     					if (!AutoConnected) {
     						DeviceScan();
     					}
     				 }}, 12000, 5000);
				 }
            	 // The service is closed and unbound on every disconnect, so the next matching
            	 // scan result binds a new connection. Errors from a service that is not bound are
            	 // ignored.
            	 try {
            		 AutoConnected = false;
                	 mBluetoothLeService.close();
                	 unbindService(mServiceConnection);
				} catch (Exception e) {
				}
            } else if (BluetoothLEService_WristBand_Update.ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
            	// With only B set, the band is reconnecting for image B and goes straight to the
            	// identify step. In every other phase the link starts with request 0x21, whose
            	// reply begins certification in PairingDevice.
            	Log.d("DebugMessage","Service Discover");
            	if (!ImageA && ImageB) {
					SendIdentify(1);
				} else {
					SendRequestWristBand(mBluetoothLeService.getSupportGattServices(), getRequest12());
				}
            } else if (BluetoothLEService_WristBand_Update.ACTION_DATA_AVAILABLE.equals(action)) {
            	
            } else if (BluetoothLEService_WristBand_Update.EXTRA_DATA.equals(action)) {
            	// Before certification, replies feed PairingDevice. After it, the restore phase
            	// first writes the settings with SendBackUpInfo, then on the following connection
            	// verifies them with CheckBackUp. In the other phases the reply is the band data
            	// to back up.
            	String data = intent.getStringExtra("DATA_RECEIVED");
            	Log.d("DebugMessage","Response Data   "+data);
            	if (!FinishCertification) {
            		PairingDevice(data);
				}else if (FinishCertification){
					if (ImageA && ImageB) {
						// Pins the bar near its end, 15950 of 16000, while restoring.
						DataSend = 15950;
						Prefs.edit().putInt("Firmware_Update_Status", 2).commit();
						if (!SendBackup) {
							SendBackUpInfo();	
						}else {
							CheckBackUp(data);
						}
					} else {
						Log.d("DebugMessage","Back up the wristband data");
						BackUpInfo(data);
					}
				}
            } else if (BluetoothLEService_WristBand_Update.EXTRA_DATA_IDENTIFY.equals(action)) {
            	// The band answers an identify write with one of two fixed replies. The first
            	// clears the persisted status and starts image A at block 0, using the sender
            	// chosen by ImageA_F. The second starts image B at block 0.
            	String data = intent.getStringExtra("DATA_IDENTIFY");
            	Log.d("DebugMessage","Identify Data   "+data);
            	if (data.equals("06 00 00 5E 41 41 41 41")) {
            		Prefs.edit().putInt("Firmware_Update_Status", 0).commit();
            		ImageA = true;
            		ImageB = false;
            		if (ImageA_F) {
            			ImageA_Block_F("00 00");
            		} else {
            			ImageA_Block_S("00 00");
            		}
				} else if (data.equals("07 00 00 9A 42 42 42 42")) {
					ImageA = false;
					ImageB = true;
					ImageB_Block_F("00 00");
				}
            } else if (BluetoothLEService_WristBand_Update.EXTRA_DATA_BLOCK.equals(action)){
            	// Each block notification carries a block number. The sender for the current phase
            	// transmits that block, and in batched mode also the next three.
            	String data = intent.getStringExtra("DATA_BLOCK");
            	Log.d("DebugMessage","Block Data   "+data);
            	if (ImageA && !ImageB) {
            		if (ImageA_F) {
            			ImageA_Block_F(data);
            		}else {
            			ImageA_Block_S(data);
            		}
				} else if (!ImageA && ImageB){
					ImageB_Block_F(data);
				}
            }
        }
    };
    
    /**
     * Simple sender: one 18-byte packet per notification, holding the block number low byte first
     * and the 16 image bytes at offset number times 16. For notification 2A 01, the block is
     * 0x012A = 298, so the packet holds 2A 01 followed by image bytes 4768 to 4783.
     */
    private void ImageA_Block_S(String data){
		String BlockNumberString = new StringBuilder(data.substring(3, 5)).append(data.substring(0, 2)).toString();
		int BlockNumber = Integer.parseInt(BlockNumberString, 16);
		byte[] sendData = new byte[18];
		sendData[0] = (byte)(BlockNumber & 0xff);
		sendData[1] = (byte)((BlockNumber >> 8) & 0xff);
		System.arraycopy(ImageA_data, BlockNumber*16, sendData, 2, 16);
		SendBlockWristBand(mBluetoothLeService.getSupportGattServices(), sendData);
		DataSend = BlockNumber+1;
		Log.d("DebugMessage","Packet_A_send: "+BlockNumber);
	}
    
    
    /**
     * Counts block notifications; only the first of each group of four (counter % 4 == 1) builds a
     * new batch. SendIdentify and each recovery resend reset it to 0.
     */
    private int			counter = 0;
    /**
     * Holds the last batch of four packets; these arrays are static and shared by both image
     * senders and their recovery timers.
     */
    private static byte[] 		sendData_1;
    private static byte[]		sendData_2;
    private static byte[]		sendData_3;
    private static byte[]		sendData_4;
    /**
     * Batched sender for image A. Every notification re-arms the recovery timer. On every fourth
     * notification below block 6000, it builds 19-byte packets for blocks N to N+3 and posts them
     * 15 ms apart. Each packet holds the block number low byte first, 16 image bytes, and the low
     * byte of the signed sum of the first 18 bytes. From block 6000 up it answers one block per
     * notification. It is synchronized because the recovery timer resets counter on its own
     * thread.
     */
    private synchronized void ImageA_Block_F(String data){
   	 	counter++;
   	 	// The block number arrives as "LL HH" (low byte first)
		String BlockNumberString_2 = new StringBuilder(data.substring(3, 5)).append(data.substring(0, 2)).toString();
		int BlockNumber2= Integer.parseInt(BlockNumberString_2, 16);
		Log.d("Packet Send","Packet_A_Received: "+BlockNumber2);
		try {
			TimerA_Block.cancel();
			TimerA_Block = new Timer();
		} catch (Exception e) {
			
		}
		// Blocks 11 to 5999 get a watchdog. If no further notification arrives within 200 ms, the
		// first packet of the last batch is resent and counter is cleared, so the next
		// notification starts a fresh batch.
		if (BlockNumber2>10 && BlockNumber2<6000) {
			TimerA_Block.schedule(new TimerTask() {
				public void run() {
					Log.d("DebugMessage","Recover ! ");
 					SendBlockWristBand(mBluetoothLeService.getSupportGattServices(),sendData_1);
	   				synchronized (FirmwareUpdate.this) { counter = 0; }
	   				}
			}, 200);
		}
		if (counter%4==1 && BlockNumber2<6000) {
			String BlockNumberString = new StringBuilder(data.substring(3, 5)).append(data.substring(0, 2)).toString();
			int BlockNumber = Integer.parseInt(BlockNumberString, 16);
			
			sendData_1 = new byte[19];
			// A packet is built only when all 16 bytes exist. If any block of the batch falls past
			// the end, the method returns before any packet of the new batch is posted.
			if ((BlockNumber+1)*16<=ImageA_data.length) {
				int checksum = 0;
				sendData_1[0] = (byte)(BlockNumber & 0xff);
				sendData_1[1] = (byte)((BlockNumber >> 8) & 0xff);
				System.arraycopy(ImageA_data, BlockNumber*16, sendData_1, 2, 16);
				// Bytes are summed as signed values. For 0x2A, 0x01 and sixteen zero bytes the sum
				// is 43, so byte 18 is 0x2B.
				for(int i=0;i<18;i++){
					checksum = checksum + sendData_1[i];
				}
				sendData_1[18] = (byte)(checksum & 0xff);
			}else {
				
				return;
			}
			//-----------------------------------------------
			sendData_2 = new byte[19];
			if ((BlockNumber+2)*16<=ImageA_data.length){
				int checksum = 0;
			    sendData_2[0] = (byte)((BlockNumber+1) & 0xff);
			    sendData_2[1] = (byte)(((BlockNumber+1) >> 8) & 0xff);
			    System.arraycopy(ImageA_data, (BlockNumber+1)*16, sendData_2, 2, 16);
			    for(int i=0;i<18;i++){
			    	checksum = checksum + sendData_2[i];
		    	}
			    sendData_2[18] = (byte)(checksum & 0xff);
			}else {
				
				return;
			}
			
			
			sendData_3 = new byte[19];
			if((BlockNumber+3)*16<=ImageA_data.length){
				int checksum = 0;
				sendData_3[0] = (byte)((BlockNumber+2) & 0xff);
				sendData_3[1] = (byte)(((BlockNumber+2) >> 8) & 0xff);
				System.arraycopy(ImageA_data, (BlockNumber+2)*16, sendData_3, 2, 16);
				for(int i=0;i<18;i++){
					checksum = checksum + sendData_3[i];
				}
				sendData_3[18] = (byte)(checksum & 0xff);
			}else {
				
				return;
			}
			
			sendData_4 = new byte[19];
			if((BlockNumber+4)*16<=ImageA_data.length){
				int checksum = 0;
				sendData_4[0] = (byte)((BlockNumber+3) & 0xff);
				sendData_4[1] = (byte)(((BlockNumber+3) >> 8) & 0xff);
				System.arraycopy(ImageA_data, (BlockNumber+3)*16, sendData_4, 2, 16);
				for(int i=0;i<18;i++){
					checksum = checksum + sendData_4[i];
				}
				sendData_4[18] = (byte)(checksum & 0xff);
			}else {
				
				return;
			}
			
			// The four writes are posted on the UI thread at 15, 30, 45 and 60 ms.
			Handler Delay = new Handler();
			Handler Delay_1 = new Handler();
			Handler Delay_2 = new Handler();
			Handler Delay_3 = new Handler();
			Delay.postDelayed(new Runnable(){
				public void run(){
					SendBlockWristBand(mBluetoothLeService.getSupportGattServices(), sendData_1);
					Log.d("Check Packet Send","Send Packet 1 "+String.format("%02x", sendData_1[0]) + " "+String.format("%02x", sendData_1[1]));
				}
			}, 15 );
			Delay_1.postDelayed(new Runnable(){
				public void run(){
					SendBlockWristBand(mBluetoothLeService.getSupportGattServices(), sendData_2);
					Log.d("Packet Send","Send Packet 2 "+String.format("%02x", sendData_2[0]) + " "+String.format("%02x", sendData_2[1]));
				}
			}, 30 );
			Delay_2.postDelayed(new Runnable(){
				public void run(){
					SendBlockWristBand(mBluetoothLeService.getSupportGattServices(), sendData_3);
					Log.d("Packet Send","Send Packet 3 "+String.format("%02x", sendData_3[0]) + " "+String.format("%02x", sendData_3[1]));
				}
			}, 45 );
			Delay_3.postDelayed(new Runnable(){
				public void run(){
					SendBlockWristBand(mBluetoothLeService.getSupportGattServices(), sendData_4);
					Log.d("Packet Send","Send Packet 4 "+String.format("%02x", sendData_4[0]) + " "+String.format("%02x", sendData_4[1]));
				}
			}, 60 );
			
			// Progress counts the first block of the batch, plus one.
			DataSend = BlockNumber+1;
		}else {
			String BlockNumberString = new StringBuilder(data.substring(3, 5)).append(data.substring(0, 2)).toString();
			int BlockNumber = Integer.parseInt(BlockNumberString, 16);
			// temprember keeps a repeated notification for the same block from sending it twice.
			// The 50 ms sleep runs on the UI thread, where broadcasts are delivered, before the
			// single packet is posted.
			if (BlockNumber>=6000 && temprember != BlockNumber) {
				temprember = BlockNumber;
				try {
					Thread.sleep(50);
				} catch (Exception e) {
				}
				sendData_1 = new byte[19];
				if ((BlockNumber+1)*16<=ImageA_data.length) {
					int checksum = 0;
					sendData_1[0] = (byte)(BlockNumber & 0xff);
					sendData_1[1] = (byte)((BlockNumber >> 8) & 0xff);
					System.arraycopy(ImageA_data, BlockNumber*16, sendData_1, 2, 16);
					for(int i=0;i<18;i++){
						checksum = checksum + sendData_1[i];
					}
					sendData_1[18] = (byte)(checksum & 0xff);
				}else {
					return;
				}
				
				DataSend = BlockNumber+1;
				Log.d("Send","Packet_A_send: "+BlockNumber);
				Handler Delay = new Handler();
				Delay.postDelayed(new Runnable(){
					public void run(){
						SendBlockWristBand(mBluetoothLeService.getSupportGattServices(), sendData_1);
						Log.d("Packet Send","Send Packet 1 "+String.format("%02x", sendData_1[0]) + " "+String.format("%02x", sendData_1[1]));
					}
				}, 5 );
			}
		}
	}
    /**
     * Last block answered in single-block mode; both image senders share it.
     */
    private int temprember =0;
    /**
     * Set after CheckBackUp has resent the settings once. The next check then finishes even if the
     * backup still differs.
     */
    private boolean AlreadySend = false;
    /**
     * Same scheme as ImageA_Block_F, but over the downloaded image: batches below block 9840 and
     * single blocks from 9840 up. It shares counter, temprember and the packet arrays with the
     * image A sender.
     */
    private synchronized void ImageB_Block_F(String data){
    	 counter++;
    	 String BlockNumberString_2 = new StringBuilder(data.substring(3, 5)).append(data.substring(0, 2)).toString();
    	 int BlockNumber2= Integer.parseInt(BlockNumberString_2, 16);
    	 Log.d("Packet Send","Packet_B_Received: "+BlockNumber2);
    	 try {
    		TimerB_Block.cancel();
  			TimerB_Block = new Timer();
		 } catch (Exception e) {
		 }
 		 if (BlockNumber2>10 && BlockNumber2<9840) {
  			TimerB_Block.schedule(new TimerTask() {
  				public void run() {
  					Log.d("DebugMessage","Recover ! ");
  					SendBlockWristBand(mBluetoothLeService.getSupportGattServices(),sendData_1);
  		   			synchronized (FirmwareUpdate.this) { counter = 0; }
  				}
  			}, 200);
  		}
 		 if (counter%4==1 && BlockNumber2<9840) {
  			String BlockNumberString = new StringBuilder(data.substring(3, 5)).append(data.substring(0, 2)).toString();
  			int BlockNumber = Integer.parseInt(BlockNumberString, 16);
  			Log.d("DebugMessage","What? "+BlockNumber);
  			sendData_1 = new byte[19];
  			if ((BlockNumber+1)*16<=ImageB_data.length) {
  				int checksum = 0;
  				sendData_1[0] = (byte)(BlockNumber & 0xff);
  				sendData_1[1] = (byte)((BlockNumber >> 8) & 0xff);
  				System.arraycopy(ImageB_data, BlockNumber*16, sendData_1, 2, 16);
  				for(int i=0;i<18;i++){
  					checksum = checksum + sendData_1[i];
  				}
  				sendData_1[18] = (byte)(checksum & 0xff);
			}else {
				return;
			}
  			
  			sendData_2 = new byte[19];
  			if ((BlockNumber+2)*16<=ImageB_data.length){
  				int checksum = 0;
  				sendData_2[0] = (byte)((BlockNumber+1) & 0xff);
  				sendData_2[1] = (byte)(((BlockNumber+1) >> 8) & 0xff);
  				System.arraycopy(ImageB_data, (BlockNumber+1)*16, sendData_2, 2, 16);
  				for(int i=0;i<18;i++){
  					checksum = checksum + sendData_2[i];
  				}
  				sendData_2[18] = (byte)(checksum & 0xff);
			}else {
				return;
			}
  			
  			sendData_3 = new byte[19];
  			if((BlockNumber+3)*16<=ImageB_data.length){
  				int checksum = 0;
  				sendData_3[0] = (byte)((BlockNumber+2) & 0xff);
  				sendData_3[1] = (byte)(((BlockNumber+2) >> 8) & 0xff);
  				System.arraycopy(ImageB_data, (BlockNumber+2)*16, sendData_3, 2, 16);
  				for(int i=0;i<18;i++){
  					checksum = checksum + sendData_3[i];
  				}
  				sendData_3[18] = (byte)(checksum & 0xff);
			}else{
				return;
			}
  			
  			sendData_4 = new byte[19];
  			if((BlockNumber+4)*16<=ImageB_data.length){
  				int checksum = 0;
  				sendData_4[0] = (byte)((BlockNumber+3) & 0xff);
  				sendData_4[1] = (byte)(((BlockNumber+3) >> 8) & 0xff);
  				System.arraycopy(ImageB_data, (BlockNumber+3)*16, sendData_4, 2, 16);
  				for(int i=0;i<18;i++){
  					checksum = checksum + sendData_4[i];
  				}
  				sendData_4[18] = (byte)(checksum & 0xff);
			}else {
				return;
			}

  			Handler Delay = new Handler();
			Handler Delay_1 = new Handler();
			Handler Delay_2 = new Handler();
			Handler Delay_3 = new Handler();
			Delay.postDelayed(new Runnable(){
				public void run(){
					SendBlockWristBand(mBluetoothLeService.getSupportGattServices(), sendData_1);
					Log.d("DebugMessage","Send Packet 1 "+String.format("%02x", sendData_1[0]) + " "+String.format("%02x", sendData_1[1]));
				}
			}, 15 );
			Delay_1.postDelayed(new Runnable(){
				public void run(){
					SendBlockWristBand(mBluetoothLeService.getSupportGattServices(), sendData_2);
					Log.d("DebugMessage","Send Packet 2 "+String.format("%02x", sendData_2[0]) + " "+String.format("%02x", sendData_2[1]));
				}
			}, 30 );
			Delay_2.postDelayed(new Runnable(){
				public void run(){
					SendBlockWristBand(mBluetoothLeService.getSupportGattServices(), sendData_3);
					Log.d("DebugMessage","Send Packet 3 "+String.format("%02x", sendData_3[0]) + " "+String.format("%02x", sendData_3[1]));
				}
			}, 45 );
			Delay_3.postDelayed(new Runnable(){
				public void run(){
					SendBlockWristBand(mBluetoothLeService.getSupportGattServices(), sendData_4);
					Log.d("DebugMessage","Send Packet 4 "+String.format("%02x", sendData_4[0]) + " "+String.format("%02x", sendData_4[1]));
				}
			}, 60 );
			
			// Image B continues the bar where image A ended: block 0 shows 6016 and block 9000
			// shows 15016.
			DataSend = BlockNumber + 1 + 6015;
		}else {
			String BlockNumberString = new StringBuilder(data.substring(3, 5)).append(data.substring(0, 2)).toString();
			int BlockNumber = Integer.parseInt(BlockNumberString, 16);
			if (BlockNumber>=9840 && temprember != BlockNumber) {
				temprember = BlockNumber;
				try {
					Thread.sleep(50);
				} catch (Exception e) {
				}
				sendData_1 = new byte[19];
				if ((BlockNumber+1)*16<=ImageB_data.length) {
					int checksum = 0;
					sendData_1[0] = (byte)(BlockNumber & 0xff);
					sendData_1[1] = (byte)((BlockNumber >> 8) & 0xff);
					System.arraycopy(ImageB_data, BlockNumber*16, sendData_1, 2, 16);
					for(int i=0;i<18;i++){
						checksum = checksum + sendData_1[i];
					}
					sendData_1[18] = (byte)(checksum & 0xff);
				}else {
					return;
				}
				
				DataSend = BlockNumber + 1 + 6015;
				Log.d("Send","Packet_A_send: "+BlockNumber);
				Handler Delay = new Handler();
				Delay.postDelayed(new Runnable(){
					public void run(){
						SendBlockWristBand(mBluetoothLeService.getSupportGattServices(), sendData_1);
						Log.d("Packet Send","Send Packet 1 "+String.format("%02x", sendData_1[0]) + " "+String.format("%02x", sendData_1[1]));
					}
				}, 5 );
			}
		}
	}
    
    /**
     * Collects replies until one starts with FF FF, decodes them like BackUpInfo, and compares the
     * first 8 bytes with the saved BackUp_Restore_Data_0 to 7. On a match, or if the settings were
     * already resent once, the update finishes: status 0, the finish message, request 0x0E, a
     * disconnect, and teardown of the service and receiver. Otherwise the settings are sent again
     * and AlreadySend is set.
     */
    private void CheckBackUp(String data){
    	ReceivedData.add(data);
    	if(data.startsWith("FF FF")){
    		// Decoded bytes go into a 320-byte scratch buffer, then are copied into an array of
    		// the exact count.
    		byte[] Rawdata = new byte[320];
    		int counter = 0;
    		// The first reply's payload starts at character 12, with each byte taking three
    		// characters, so 01 00 02 00 AB CD decodes to AB and CD. Later replies, including the
    		// FF FF one, skip their first two bytes, and the loop stops two characters before the
    		// end of the text.
    		for(int i=0;i+12 < ReceivedData.get(0).length();i=i+3){
    			String Convertor = ""+ReceivedData.get(0).charAt(i + 12)+ReceivedData.get(0).charAt(i + 13);
        		int intValue = Integer.parseInt(Convertor, 16);
    			Rawdata[counter++] = (byte) intValue;
    		}
    		for (int j=1; j<ReceivedData.size();j++){
    			for(int i=0;i+6 < ReceivedData.get(j).length()-2;i=i+3){
    				String Convertor = ""+ReceivedData.get(j).charAt(i + 6)+ReceivedData.get(j).charAt(i + 7);
            		int intValue = Integer.parseInt(Convertor, 16);
            		Rawdata[counter++] = (byte) intValue;
    			}
    		}
    		byte[] Fixsize = new byte[counter];
    		for (int i=0;i<counter;i++){
    			Fixsize[i]=Rawdata[i];
    		}
    		for (int i=0;i<ReceivedData.size();i++){
    			Log.d("DebugMessage", "Received Data Important: "+ReceivedData.get(i));
    		}
    		Wrong_RestoreData = new byte[Fixsize.length];
    		for (int i=0;i<Wrong_RestoreData.length;i++){
    			Wrong_RestoreData[i]=Fixsize[i];
    		}
    		boolean BackUpEqual = true;
    		for (int i=0;i<8;i++){
    			// BackUpInfo stored each byte sign-extended to int, so comparing with the byte
    			// here also matches values above 0x7F.
    			if (Wrong_RestoreData[i]!=Prefs.getInt("BackUp_Restore_Data_"+i, 0)){
    				BackUpEqual = false;
    			}
    		}
    		// AlreadySend limits the retry to a single resend of the settings.
    		if (BackUpEqual || AlreadySend){
    			Log.d("DebugMessage","Finish Update");
    			Prefs.edit().putInt("Firmware_Update_Status", 0).commit();
    			Message msg = new Message();
    			msg.what = 1;
    			ProFW_msgHandler.sendMessage(msg);
    			
    			SendRequestWristBand(mBluetoothLeService.getSupportGattServices(), getRequest16());
    			try {
    				Thread.sleep(250);
    			} catch (Exception e) {
    			}
    			mBluetoothLeService.disconnect();
    			ImageA = false;
    			ImageB = false;
    			BroadcastUnRegister();
    			TextView Version = (TextView) findViewById(R.id.firmwareupdate_version);
    			Version.setText(new StringBuilder(getString(R.string.Pair_Device_version)).append("  ").append(Prefs.getString("Pairing_Device_Version", "---")).toString());
    		}else {
				SendBackUpInfo();
				AlreadySend = true;
			}
    		
    		
    	}
    }
    private byte[] Wrong_RestoreData;
    
    /**
     * Writes the saved settings one message every 200 ms, from 200 to 2600 ms. The order is
     * profiles 2, 3, 4, 5, 10, 11, the three alarms of profile 12, then 13, 14, 8, and finally 1
     * with the current time. At 2800 ms it sends four 0x12 packets numbered 1 to 4 with backup
     * bytes 0 to 63, then request 0x0E, waits 250 ms, disconnects and sets SendBackup.
     */
    private void SendBackUpInfo(){
    	Handler Setting_1Delay = new Handler();
 		Setting_1Delay.postDelayed(new Runnable(){
 			public void run(){
 				SendInfoWristBand(mBluetoothLeService.getSupportGattServices(),getProfile2(Prefs));
 			}
 		}, 200);
 		Handler Setting_2Delay = new Handler();
 		Setting_2Delay.postDelayed(new Runnable(){
 			public void run(){
 				SendInfoWristBand(mBluetoothLeService.getSupportGattServices(),getProfile3(Prefs));
 			}
 		}, 400);
 		Handler Setting_3Delay = new Handler();
 		Setting_3Delay.postDelayed(new Runnable(){
 			public void run(){
 				SendInfoWristBand(mBluetoothLeService.getSupportGattServices(),getProfile4(Prefs));
 			}
 		}, 600);
 		Handler Setting_4Delay = new Handler();
 		Setting_4Delay.postDelayed(new Runnable(){
 			public void run(){
 				SendInfoWristBand(mBluetoothLeService.getSupportGattServices(),getProfile5(Prefs));
 			}
 		}, 800);
 		Handler Setting_5Delay = new Handler();
 		Setting_5Delay.postDelayed(new Runnable(){
 			public void run(){
 				SendInfoWristBand(mBluetoothLeService.getSupportGattServices(),getProfile10(Prefs));
 			}
 		}, 1000);
 		Handler Setting_6Delay = new Handler();
 		Setting_6Delay.postDelayed(new Runnable(){
 			public void run(){
 				SendInfoWristBand(mBluetoothLeService.getSupportGattServices(),getProfile11(Prefs));
 			}
 		}, 1200);
 		Handler Setting_7Delay = new Handler();
 		Setting_7Delay.postDelayed(new Runnable(){
 			public void run(){
 				SendInfoWristBand(mBluetoothLeService.getSupportGattServices(),getProfile12(Prefs,0));
 			}
 		}, 1400);
 		Handler Setting_8Delay = new Handler();
 		Setting_8Delay.postDelayed(new Runnable(){
 			public void run(){
 				SendInfoWristBand(mBluetoothLeService.getSupportGattServices(),getProfile12(Prefs,1));
 			}
 		}, 1600);
 		Handler Setting_9Delay = new Handler();
 		Setting_9Delay.postDelayed(new Runnable(){
 			public void run(){
 				SendInfoWristBand(mBluetoothLeService.getSupportGattServices(),getProfile12(Prefs,2));
 			}
 		}, 1800);
 		
 		Handler Setting_10Delay = new Handler();
 		Setting_10Delay.postDelayed(new Runnable(){
 			public void run(){
 				SendInfoWristBand(mBluetoothLeService.getSupportGattServices(),getProfile13(Prefs));
 			}
 		}, 2000);
 		Handler Setting_11Delay = new Handler();
 		Setting_11Delay.postDelayed(new Runnable(){
 			public void run(){
 				SendInfoWristBand(mBluetoothLeService.getSupportGattServices(),getProfile14(Prefs));
 			}
 		}, 2200);
 		
 		Handler Setting_12Delay = new Handler();
 		Setting_12Delay.postDelayed(new Runnable(){
 			public void run(){
 				SendInfoWristBand(mBluetoothLeService.getSupportGattServices(),getProfile8(Prefs));
 			}
 		}, 2400);
 		Handler Setting_13Delay = new Handler();
 		Setting_13Delay.postDelayed(new Runnable(){
 			public void run(){
 				SendInfoWristBand(mBluetoothLeService.getSupportGattServices(),getProfile1(Prefs));
 			}
 		}, 2600);
 		Handler Setting_14Delay = new Handler();
 		Setting_14Delay.postDelayed(new Runnable(){
 			public void run(){
 				// Each packet carries 16 saved bytes: packet k holds indices 16(k-1) to 16k-1, and
 				// indices never saved read as 0.
 				byte[] BackUp_packet_1 = new byte[18];
 				BackUp_packet_1[0]=(byte)0x12;
 				BackUp_packet_1[1]=(byte)0x01;
 				for (int i=0;i<16;i++){
 	        		BackUp_packet_1[i+2] =(byte) Prefs.getInt("BackUp_Restore_Data_"+(i+0), 0);
 	        	}
 				SendInfoWristBand(mBluetoothLeService.getSupportGattServices(),BackUp_packet_1);
 				byte[] BackUp_packet_2 = new byte[18];
 				BackUp_packet_2[0]=(byte)0x12;
 				BackUp_packet_2[1]=(byte)0x02;
 				for (int i=0;i<16;i++){
 	        		BackUp_packet_2[i+2] =(byte) Prefs.getInt("BackUp_Restore_Data_"+(i+16), 0);
 	        	}
 				SendInfoWristBand(mBluetoothLeService.getSupportGattServices(),BackUp_packet_2);
 				
 				byte[] BackUp_packet_3 = new byte[18];
 				BackUp_packet_3[0]=(byte)0x12;
 				BackUp_packet_3[1]=(byte)0x03;
 				for (int i=0;i<16;i++){
 	        		BackUp_packet_3[i+2] =(byte) Prefs.getInt("BackUp_Restore_Data_"+(i+32), 0);
 	        	}
 				SendInfoWristBand(mBluetoothLeService.getSupportGattServices(),BackUp_packet_3);
 				
 				byte[] BackUp_packet_4 = new byte[18];
 				BackUp_packet_4[0]=(byte)0x12;
 				BackUp_packet_4[1]=(byte)0x04;
 				for (int i=0;i<16;i++){
 	        		BackUp_packet_4[i+2] =(byte) Prefs.getInt("BackUp_Restore_Data_"+(i+48), 0);
 	        	}
 				SendInfoWristBand(mBluetoothLeService.getSupportGattServices(),BackUp_packet_4);

 				SendRequestWristBand(mBluetoothLeService.getSupportGattServices(), getRequest16());
 				try {
					Thread.sleep(250);
				} catch (Exception e) {
				}
 				mBluetoothLeService.disconnect();
 				SendBackup = true;
 				Log.d("DebugMessage","All Data Send");
 			}
 		}, 2800);
    }
    /**
     * Same decoding as CheckBackUp. The bytes are persisted one per preference key, so they
     * survive a restart between phases. Then the phase flags are cleared and the image A identify
     * step starts.
     */
    private void BackUpInfo(String data){
    	ReceivedData.add(data);
    	if(data.startsWith("FF FF")){
    		byte[] Rawdata = new byte[320];
    		int counter = 0;
    		for(int i=0;i+12 < ReceivedData.get(0).length();i=i+3){
    			String Convertor = ""+ReceivedData.get(0).charAt(i + 12)+ReceivedData.get(0).charAt(i + 13);
        		int intValue = Integer.parseInt(Convertor, 16);
    			Rawdata[counter++] = (byte) intValue;
    		}
    		for (int j=1; j<ReceivedData.size();j++){
    			for(int i=0;i+6 < ReceivedData.get(j).length()-2;i=i+3){
    				String Convertor = ""+ReceivedData.get(j).charAt(i + 6)+ReceivedData.get(j).charAt(i + 7);
            		int intValue = Integer.parseInt(Convertor, 16);
            		Rawdata[counter++] = (byte) intValue;
    			}
    		}
    		byte[] Fixsize = new byte[counter];
    		for (int i=0;i<counter;i++){
    			Fixsize[i]=Rawdata[i];
    		}
    		for (int i=0;i<ReceivedData.size();i++){
    			Log.d("DebugMessage", "Received Important Data: "+ReceivedData.get(i));
    		}
    		RestoreData = new byte[Fixsize.length];
    		for (int i=0;i<RestoreData.length;i++){
    			RestoreData[i]=Fixsize[i];
    			// Each byte is stored sign-extended, so 0xF0 becomes -16; it is cast back to a
    			// byte when sent.
    			Prefs.edit().putInt("BackUp_Restore_Data_"+i, RestoreData[i]).commit();
    		}
    		ImageA = false;
    		ImageB = false;
    		SendIdentify(0);
    	}
    }
    private byte[] RestoreData;
    
    /**
     * Loads the image for the phase: 0 is the bundled image A after its CRC check, 1 is the
     * downloaded image B. It resets counters and timers and enables notifications. After 500 ms it
     * writes image bytes 4 to 7 to the identify characteristic, and the band's identify reply
     * starts the block transfer. Scanning is cancelled because the band is connected. Any failure,
     * including a null stream from InitImageA, sends error 2, which stops the update.
     */
    private void SendIdentify(final int ID){
    	if (ID == 0) {
    		InputStream is =InitImageA();
    		try {
    			TimerA_Block = new Timer();
    			AlreadySend = false;
    			DataSend = 0;
    			counter = 0;
				// available() is taken as the image length; a null stream throws here and reaches
				// the error path.
				ImageA_data = new byte[is.available()];
				is.read(ImageA_data);
				Log.d("DebugMessage","Image A Data: "+ImageA_data.length);
   				SetFWNotificationWristBand(mBluetoothLeService.getSupportGattServices());
   				Handler Delay = new Handler();
   				Delay.postDelayed(new Runnable(){
   					public void run(){
   						try {
   							InputStream is = InitImageA();
   							byte[] identify = new byte[4];
   							// A second stream is opened so the identify bytes come from offset 4
   							// of the image, independent of the first stream, which was read to its
   							// end.
   							is.skip(4);
   							is.read(identify);
   	   						Log.d("DebugMessage","CRC   "+identify[0]+"   "+identify[1]+"   "+identify[2]+"   "+identify[3]+"   ");
   	   						ImageA = true;
   	   						SendIdentifyWristBand(mBluetoothLeService.getSupportGattServices(), identify);
   	   						try {
								Thread.sleep(500);
							} catch (Exception e) {
							}
   	   						is.close();
						} catch (Exception e) {
							
						}
   					}
   				}, 500);
   				try {
   					AutoConnect.cancel();
				} catch (Exception e) {
					
				}
   				is.close();
			} catch (Exception e) {
				e.printStackTrace();
				Log.d("DebugMessage","Error Occur here?");
				ProFW_msgHandler.sendEmptyMessage(2);
			}
		}else if (ID == 1) {
			try {
				InputStream is = null;
				TimerB_Block = new Timer();
				counter = 0;
				is = new FileInputStream(firmware);
				ImageB_data = new byte[is.available()];
				Log.d("Image_B_Size","File Size of Image B"+is.available());
				is.read(ImageB_data);
				SetFWNotificationWristBand(mBluetoothLeService.getSupportGattServices());
				Handler Delay = new Handler();
				Delay.postDelayed(new Runnable(){
					public void run(){
						InputStream is;
						try {
							is = new FileInputStream(firmware);
							byte[] identify = new byte[4];
							is.skip(4);
							is.read(identify);
							SendIdentifyWristBand(mBluetoothLeService.getSupportGattServices(), identify);
							try {
								Thread.sleep(500);
							} catch (Exception e) {
							}
							Log.d("DebugMessage","Send Identify 2");
							is.close();
						} catch (Exception e) {
							
						}
					}
				}, 500);
				try {
				AutoConnect.cancel();
				} catch (Exception e) {
				
				}
				is.close();
			} catch (Exception e) {
				Log.d("DebugMessage","Error Occur?");
				ProFW_msgHandler.sendEmptyMessage(2);
				}
			}
    }

    /**
     * Certification dialogue over the status characteristic. The first complete reply on a
     * connection carries the band's version text; it is saved, and request 0x22 asks for status. A
     * later one-byte status of 0 ends certification and sends connection parameters and request
     * 0x24. Status 1 sends request 0x25, status 2 aborts with 0x0E and a disconnect, and any other
     * value sends the band address. Except after 0 and 2, 0x22 is sent again after 150 ms to poll
     * the next status.
     */
    private void PairingDevice(String data){
    	ReceivedData.add(data);
    	if(data.startsWith("FF FF")){
			if (Checkversion == null) {
				Checkversion = "";
				// The count is a little-endian 16-bit value in reply bytes 2 and 3 (characters 6-7
				// and 9-10). For example, 05 00 there gives 5 characters of version text, read
				// from character 12.
				int ReceivedNumber = Integer.parseInt(""+ReceivedData.get(0).charAt(9) + ReceivedData.get(0).charAt(10) + ReceivedData.get(0).charAt(6) + ReceivedData.get(0).charAt(7),16);
				int counter = 0;
				for(int i=0;i<ReceivedNumber;i++){
	    			String Convertor = ""+ReceivedData.get(0).charAt(counter+12)+ReceivedData.get(0).charAt(counter+13);
	        		int intValue = Integer.parseInt(Convertor, 16);
					Checkversion = Checkversion+(char)intValue;
					counter = counter +3;
				}
				Prefs.edit().putString("Pairing_Device_Version", Checkversion).commit();
				Handler Delay = new Handler();
		 		Delay.postDelayed(new Runnable(){
		 			public void run(){
		 				ReceivedData = new ArrayList<String>();
		 				SendRequestWristBand(mBluetoothLeService.getSupportGattServices(), getRequest0());
		 				PairingStatus = 5;
		 			}
		 		}, 150);
			}else {
				int DataPackage = Integer.parseInt(""+ReceivedData.get(0).charAt(9) + ReceivedData.get(0).charAt(10) + ReceivedData.get(0).charAt(6) + ReceivedData.get(0).charAt(7),16);
				if (DataPackage == 1) {
					// Integer.valueOf reads the status byte's two hex characters as decimal, so
					// 00, 01 and 02 give 0, 1 and 2.
					PairingStatus = Integer.valueOf(""+ReceivedData.get(0).charAt(12) + ReceivedData.get(0).charAt(13));
					if (PairingStatus == 0) {
						Log.d("DebugMessage","Finish Certification");
						FinishCertification = true;
						Handler Delay = new Handler();
						Delay.postDelayed(new Runnable(){
							public void run(){
								// getRequest10(8, 0, 50) encodes as 0D 08 00 00 00 32 00.
								SendRequestWristBand(mBluetoothLeService.getSupportGattServices(), getRequest10(8,0,50));
							}
						}, 250);
						Handler Delay_2 = new Handler();
						Delay_2.postDelayed(new Runnable(){
							public void run(){
								SendRequestWristBand(mBluetoothLeService.getSupportGattServices(), getRequest14());
							}
						}, 1000);
						return;
					} else if (PairingStatus == 1) {
						Handler Delay = new Handler();
			 			Delay.postDelayed(new Runnable(){
			 				public void run(){
			 					SendRequestWristBand(mBluetoothLeService.getSupportGattServices(), getRequest15());
			 				}
			 			}, 150);
					}else if(PairingStatus == 2){
						Log.d("DebugMessage","Fail");
						SendRequestWristBand(mBluetoothLeService.getSupportGattServices(), getRequest16());
						try {
							Thread.sleep(250);
						} catch (Exception e) {
						}
						mBluetoothLeService.disconnect();
						return;
					}
					else {
						// getProfile16 sends the band address with its byte order reversed.
						SendInfoWristBand(mBluetoothLeService.getSupportGattServices(), getProfile16(ConAdd));
						try {
							Thread.sleep(150);
						} catch (Exception e) {
						}
						
						
					}
				}
				Handler Delay = new Handler();
				Delay.postDelayed(new Runnable(){
					public void run(){
						SendRequestWristBand(mBluetoothLeService.getSupportGattServices(), getRequest0());
					}
				}, 150);
			}
			
		}
    }
    
    /**
     * Finds the request and receive characteristics in the advert service and empties ReceivedData
     * so the reply starts a fresh set. It writes the request, then enables notifications on the
     * receive side. With no service list, the connection is dropped and the phone's Bluetooth
     * adapter is turned off and on again.
     */
    private void SendRequestWristBand(List<BluetoothGattService> gattServices,byte[] data){
    	if(gattServices!=null) {
			mGattCharacteristics = new ArrayList<ArrayList<BluetoothGattCharacteristic>>();
			BluetoothGattCharacteristic writecharacteristic = null;
			BluetoothGattCharacteristic receivedcharacteristic =null;
			 
			String uuid = null;
			for (BluetoothGattService gattService : gattServices) {
				uuid = gattService.getUuid().toString();
				if (uuid.equals(SampleGattAttributes.WRISTBAND_ADVERT_SERVICE)) {
					List<BluetoothGattCharacteristic> gattCharacteristics =gattService.getCharacteristics();
					for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
						uuid = gattCharacteristic.getUuid().toString();
						if (uuid.equals(SampleGattAttributes.WRISTBAND_STATUS_REQUEST)) {
							writecharacteristic = gattCharacteristic;
						}else if (uuid.equals(SampleGattAttributes.WRISTBAND_STATUS_RECEIVE)) {
							receivedcharacteristic = gattCharacteristic;
						}
					}
				}
			}
			if (writecharacteristic != null && receivedcharacteristic !=null) {
				ReceivedData = new ArrayList<String>();
    	        mBluetoothLeService.writeCharacteristic(writecharacteristic, data);
				final int charaProp = receivedcharacteristic.getProperties();
	            if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
	                mBluetoothLeService.setCharacteristicNotification(receivedcharacteristic, true);
	            }
			}else {
				Log.d("DebugMessage","Cannot Get Service_2");
			}
		}else {
			Log.d("DebugMessage","Cannot Get Service");
			AutoConnected = false;
			mBluetoothLeService.disconnect();
			final BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			mBluetoothAdapter.disable() ;
			mBluetoothAdapter.enable() ;
		}
    }
    /**
     * Enables notifications on the identify and block characteristics of the firmware service,
     * identify first and block 300 ms later. SendIdentify calls it before posting its identify
     * write.
     */
    private void SetFWNotificationWristBand(List<BluetoothGattService> gattServices){
    	if(gattServices!=null) {
			mGattCharacteristics = new ArrayList<ArrayList<BluetoothGattCharacteristic>>();
			BluetoothGattCharacteristic writecharacteristic = null;
			BluetoothGattCharacteristic receivedcharacteristic =null;
			 
			String uuid = null;
			for (BluetoothGattService gattService : gattServices) {
				uuid = gattService.getUuid().toString();
				Log.d("debugMessage","Check All"+uuid);
				if (uuid.equals(SampleGattAttributes.WRISTBAND_FIRMWARE_SERVICE)) {
					Log.d("DebugMessage","Find Firmware Service");
					List<BluetoothGattCharacteristic> gattCharacteristics =gattService.getCharacteristics();
					for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
						uuid = gattCharacteristic.getUuid().toString();
						if (uuid.equals(SampleGattAttributes.WRISTBAND_SEND_IDENTIFY)) {
							writecharacteristic = gattCharacteristic;
						}else if (uuid.equals(SampleGattAttributes.WRISTBAND_SEND_BLOCK)) {
							receivedcharacteristic = gattCharacteristic;
						}
					}
				}
			}
			
			final int charaProp_1 = writecharacteristic.getProperties();
            if ((charaProp_1 & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                mBluetoothLeService.setCharacteristicNotification(writecharacteristic, true);
            }
            try {
				Thread.sleep(300);
			} catch (Exception e) {
			}
			final int charaProp_2 = receivedcharacteristic.getProperties();
            if ((charaProp_2 & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                mBluetoothLeService.setCharacteristicNotification(receivedcharacteristic, true);
            }
		}else {
			Log.d("DebugMessage","NULL?");
		}
    }
    /**
     * Writes the four identify bytes to the firmware service and empties ReceivedData; nothing is
     * written when the characteristic is not found.
     */
    private void SendIdentifyWristBand(List<BluetoothGattService> gattServices,byte[] data){
    	if(gattServices!=null) {
			mGattCharacteristics = new ArrayList<ArrayList<BluetoothGattCharacteristic>>();
			BluetoothGattCharacteristic writecharacteristic = null;
			 
			String uuid = null;
			for (BluetoothGattService gattService : gattServices) {
				uuid = gattService.getUuid().toString();
				if (uuid.equals(SampleGattAttributes.WRISTBAND_FIRMWARE_SERVICE)) {
					List<BluetoothGattCharacteristic> gattCharacteristics =gattService.getCharacteristics();
					for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
						uuid = gattCharacteristic.getUuid().toString();
						if (uuid.equals(SampleGattAttributes.WRISTBAND_SEND_IDENTIFY)) {
							writecharacteristic = gattCharacteristic;
						}
					}
				}
			}
			if (writecharacteristic != null) {
				ReceivedData = new ArrayList<String>();
    	        mBluetoothLeService.writeCharacteristic(writecharacteristic, data);
			}
		}
    }
    /**
     * Writes a settings message to the user-info characteristic. The write happens only when the
     * status-receive characteristic is also found, and unlike requests it leaves ReceivedData
     * unchanged.
     */
    private void SendInfoWristBand(List<BluetoothGattService> gattServices,byte[] data){
    	if(gattServices!=null) {
			mGattCharacteristics = new ArrayList<ArrayList<BluetoothGattCharacteristic>>();
			BluetoothGattCharacteristic writecharacteristic = null;
			BluetoothGattCharacteristic receivedcharacteristic =null;
			 
			String uuid = null;
			for (BluetoothGattService gattService : gattServices) {
				uuid = gattService.getUuid().toString();
				if (uuid.equals(SampleGattAttributes.WRISTBAND_ADVERT_SERVICE)) {
					List<BluetoothGattCharacteristic> gattCharacteristics =gattService.getCharacteristics();
					for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
						uuid = gattCharacteristic.getUuid().toString();
						if (uuid.equals(SampleGattAttributes.WRISTBAND_USER_INFO)) {
							writecharacteristic = gattCharacteristic;
						}else if (uuid.equals(SampleGattAttributes.WRISTBAND_STATUS_RECEIVE)) {
							receivedcharacteristic = gattCharacteristic;
						}
					}
				}
			}
			if (writecharacteristic != null && receivedcharacteristic !=null) {
    	        mBluetoothLeService.writeCharacteristic(writecharacteristic, data);
    	        
			}
		}
    }
    /**
     * Writes one image packet to the block characteristic, looking the characteristic up again on
     * every call.
     */
    private void SendBlockWristBand(List<BluetoothGattService> gattServices,byte[] data){
    	if(gattServices!=null) {
			mGattCharacteristics = new ArrayList<ArrayList<BluetoothGattCharacteristic>>();
			BluetoothGattCharacteristic writecharacteristic = null;
			 
			String uuid = null;
			for (BluetoothGattService gattService : gattServices) {
				uuid = gattService.getUuid().toString();
				if (uuid.equals(SampleGattAttributes.WRISTBAND_FIRMWARE_SERVICE)) {
					List<BluetoothGattCharacteristic> gattCharacteristics =gattService.getCharacteristics();
					for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
						uuid = gattCharacteristic.getUuid().toString();
						if (uuid.equals(SampleGattAttributes.WRISTBAND_SEND_BLOCK)) {
							writecharacteristic = gattCharacteristic;
						}
					}
				}
			}
			if (writecharacteristic != null) {
    	        mBluetoothLeService.writeCharacteristic(writecharacteristic, data);
    	        
			}
		}
    }
    /**
     * Each action name comes from the update service; a branch in mGattUpdateReceiver runs only if
     * its action is listed here.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothLEService_WristBand_Update.ACTION_DATA_AVAILABLE);
        intentFilter.addAction(BluetoothLEService_WristBand_Update.ACTION_GATT_CONNECTED);
        intentFilter.addAction(BluetoothLEService_WristBand_Update.ACTION_GATT_DISCONNECTED);
        intentFilter.addAction(BluetoothLEService_WristBand_Update.ACTION_GATT_SERVICES_DISCOVERED);
        intentFilter.addAction(BluetoothLEService_WristBand_Update.EXTRA_DATA);
        intentFilter.addAction(BluetoothLEService_WristBand_Update.EXTRA_DATA_IDENTIFY);
        intentFilter.addAction(BluetoothLEService_WristBand_Update.EXTRA_DATA_BLOCK);
        return intentFilter;
    }
    
    /**
     * Each request is a single opcode byte, except getRequest10, which adds parameters.
     */
    public static byte[] getRequest0() {
		byte[] data = new byte[1];
		data[0]=(byte)0x22;
		return data;
	}
    /**
     * Encodes each of the three values as 16 bits, low byte first; values above 65535 do not fit.
     */
    public static byte[] getRequest10(int interval,int latency,int timeout) {
		byte[] data = new byte[7];
		data[0]=(byte)0x0D;
		data[1]=(byte)(interval % 256);
		data[2]=(byte)(interval / 256);
		data[3]=(byte)(latency % 256);
		data[4]=(byte)(latency / 256);
		data[5]=(byte)(timeout % 256);
		data[6]=(byte)(timeout / 256);
		return data;
	}
    public static byte[] getRequest12() {
		byte[] data = new byte[1];
		data[0]=(byte)0x21;
		return data;
	}
    public static byte[] getRequest14() {
		byte[] data = new byte[1];
		data[0]=(byte)0x24;
		return data;
	}
    public static byte[] getRequest15() {
		byte[] data = new byte[1];
		data[0]=(byte)0x25;
		return data;
	}
	public static byte[] getRequest16() {
		byte[] data = new byte[1];
		data[0]=(byte)0x0E;
		return data;
	}
	/**
	 * Message 0x01 holds the current date and time (year minus 2000, month, day, hour, minute,
	 * second). It also holds the weight times 100 as a little-endian 16-bit value, a unit flag (0
	 * metric, 1 otherwise) and four constant bytes. Weight 176 gives 17600 = 0x44C0, sent as C0
	 * 44.
	 */
	public static byte[] getProfile1(SharedPreferences Prefs) {

		byte[] data = new byte[14];
		Calendar CurrentTime = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
		data[0]=(byte)0x01;
		data[1]=(byte)(Integer.valueOf(sdf.format(CurrentTime.getTime())) - 2000);
		sdf = new SimpleDateFormat("MM");
		data[2]=(byte)(Integer.valueOf(sdf.format(CurrentTime.getTime())) + 0);
		sdf = new SimpleDateFormat("dd");
		data[3]=(byte)(Integer.valueOf(sdf.format(CurrentTime.getTime())) + 0);
		sdf = new SimpleDateFormat("HH");
		data[4]=(byte)(Integer.valueOf(sdf.format(CurrentTime.getTime())) + 0);
		sdf = new SimpleDateFormat("mm");
		data[5]=(byte)(Integer.valueOf(sdf.format(CurrentTime.getTime())) + 0);
		sdf = new SimpleDateFormat("ss");
		data[6]=(byte)(Integer.valueOf(sdf.format(CurrentTime.getTime())) + 0);

		int Weight = Prefs.getInt("User_Account_Weight", 176);
		Weight = Weight * 100;
		data[7]=(byte)(Weight % 256);
		data[8]=(byte)(Weight / 256);
		data[9]=(byte)((Prefs.getBoolean("Setting_User_isMetric", true))?0:1);
		data[10]=(byte)1;
		data[11]=(byte)2;
		data[12]=(byte)4;
		data[13]=(byte)0;
		return data;
	}
	/**
	 * Walk and run strides times 100, each 16-bit little-endian: 60 becomes 6000 = 0x1770, sent as
	 * 70 17. The last byte is 0 when auto stride is on and 128 when it is off.
	 */
	public static byte[] getProfile2(SharedPreferences Prefs) {

		byte[] data = new byte[6];
		data[0]=(byte)0x02;
		int walk_strike = Prefs.getInt("User_Setting_Walk_Stride", 60);
		int run_strike = Prefs.getInt("User_Setting_Run_Stride", 90);
		walk_strike = walk_strike * 100;
		run_strike = run_strike * 100;
		data[1]=(byte)(walk_strike % 256);
		data[2]=(byte)(walk_strike / 256);
		data[3]=(byte)(run_strike % 256);
		data[4]=(byte)(run_strike / 256);
		data[5]=(byte)((Prefs.getBoolean("User_Setting_Auto_Strike", false))?0:128);
		return data;
	}
	/**
	 * Three flag bytes, each built by BitOperation.SetBit from a zero byte and eight flag values.
	 * The goal type is spread over two flags: 0 gives (0,0), 1 gives (1,0) and any other value
	 * gives (0,1). The workout-mode display flag is inverted, so shown gives 0.
	 */
	public static byte[] getProfile3(SharedPreferences Prefs) {

		byte[] data = new byte[4];

		data[0]=(byte)0x03;
		data[1]=(byte)(BitOperation.SetBit(
				(byte)0,
				0,
				0,
				(Prefs.getBoolean("User_Setting_24Hour", true))?1:0,
				(Prefs.getBoolean("LED_OtherMode_Steps", true))?1:0,
				(Prefs.getBoolean("LED_OtherMode_Distance", true))?1:0,
				(Prefs.getBoolean("LED_OtherMode_Calories", true))?1:0,
				(Prefs.getBoolean("LED_TimeMode_Move_Time", true))?1:0,
				(Prefs.getBoolean("LED_TimeMode_Active_Time", true))?1:0
				));
		
		int DailyGoal = Prefs.getInt("User_Setting_Daily_Goal_Type", 0);
		int b1 = ((DailyGoal == 0)?0:((DailyGoal == 1)?1:0));
		int b2 = ((DailyGoal == 0)?0:((DailyGoal == 1)?0:1));
		data[2]=(byte)(BitOperation.SetBit(
				(byte)0,
				(Prefs.getBoolean("LED_DailyMode_Show", true))?1:0,
				(Prefs.getBoolean("LED_DailyMode_Steps", true))?1:0,
				(Prefs.getBoolean("LED_DailyMode_Distance", true))?1:0,
				(Prefs.getBoolean("LED_DailyMode_Calories", true))?1:0,
				(Prefs.getBoolean("User_Setting_Daily_Goal_Show", true))?1:0,
				b1,
				b2,
				0
				));
		
		int WorkoutGoal= Prefs.getInt("User_Setting_Workout_Goal_Type", 0);
		int b3 = ((WorkoutGoal == 0)?0:((WorkoutGoal == 1)?1:0));
		int b4 = ((WorkoutGoal == 0)?0:((WorkoutGoal == 1)?0:1));
		data[3]=(byte)(BitOperation.SetBit(
				(byte)0,
				(Prefs.getBoolean("User_Setting_Workout_Mode_Show", true))?0:1,
				(Prefs.getBoolean("LED_WorkoutMode_Steps", true))?1:0,
				(Prefs.getBoolean("LED_WorkoutMode_Distance", true))?1:0,
				(Prefs.getBoolean("LED_WorkoutMode_Calories", true))?1:0,
				(Prefs.getBoolean("User_Setting_Workout_Goal_Show", true))?1:0,
				b3,
				b4,
				0
				));
		
		
		return data;
		
	}
	/**
	 * Daily goals as 24-bit little-endian values, in the order distance, calories, steps: 10000 =
	 * 0x2710 is sent as 10 27 00.
	 */
	public static byte[] getProfile4(SharedPreferences Prefs) {

		int Step 		= Prefs.getInt("User_Setting_Daily_Goal_Step", 10000);
		int Distance 	= Prefs.getInt("User_Setting_Daily_Goal_Distance",10000);
		int Calories 	= Prefs.getInt("User_Setting_Daily_Goal_Calories", 5000);

		
		byte[] data = new byte[11];
		data[0]=(byte)0x04;
		data[1]=(byte)(Distance % 65536 % 256);
		data[2]=(byte)(Distance % 65536 / 256);
		data[3]=(byte)(Distance / 65536);
		data[4]=(byte)(Calories % 65536 % 256);
		data[5]=(byte)(Calories % 65536 / 256);
		data[6]=(byte)(Calories / 65536);
		data[7]=(byte)(Step % 65536 % 256);
		data[8]=(byte)(Step % 65536 / 256);
		data[9]=(byte)(Step / 65536);
		data[10]=(byte)0;
		return data;
		
	}
	/**
	 * Workout goals in the same layout as getProfile4 under code 0x05: 5000 = 0x1388 is sent as 88
	 * 13 00.
	 */
	public static byte[] getProfile5(SharedPreferences Prefs) {

		int Step 		= Prefs.getInt("User_Setting_Workout_Goal_Step", 5000);
		int Distance 	= Prefs.getInt("User_Setting_Workout_Goal_Distance", 5000);
		int Calories 	= Prefs.getInt("User_Setting_Workout_Goal_Calories", 2000);
		
		byte[] data = new byte[11];
		data[0]=(byte)0x05;
		data[1]=(byte)(Distance % 65536 % 256);
		data[2]=(byte)(Distance % 65536 / 256);
		data[3]=(byte)(Distance / 65536);
		data[4]=(byte)(Calories % 65536 % 256);
		data[5]=(byte)(Calories % 65536 / 256);
		data[6]=(byte)(Calories / 65536);
		data[7]=(byte)(Step % 65536 % 256);
		data[8]=(byte)(Step % 65536 / 256);
		data[9]=(byte)(Step / 65536);
		data[10]=(byte)0;
		return data;
	}
	/**
	 * Message 0x08: the constant 4, then one byte of three flags (hand, auto tilt, beep) built by
	 * BitOperation.SetBit.
	 */
	public static byte[] getProfile8(SharedPreferences Prefs) {

		byte[] data = new byte[3];
		data[0]=(byte)0x08;
		data[1]=(byte)4;
		data[2]=(byte)(BitOperation.SetBit(
				(byte)0,
				(Prefs.getBoolean("User_Setting_Wear_Left_Hand", true))?1:0,
				(Prefs.getBoolean("User_Setting_Auto_Tilt", false))?1:0,
				(Prefs.getBoolean("User_Setting_Beep_Mode", true))?1:0,
				0,
				0,
				0,
				0,
				0
				));
		return data;
	}


/**
 * The name plus a NUL terminator is split over two messages: 0x0A carries up to the first 19
 * characters and 0x0B carries the rest. The default USER puts five characters in 0x0A and leaves
 * 0x0B empty. A 25-character name, 26 with its NUL, puts 19 in 0x0A and 7 in 0x0B. Each char is
 * cast to a byte, keeping its low 8 bits.
 */
public static byte[] getProfile10(SharedPreferences Prefs) {
		
		int NameLength = 19;
		if (new StringBuilder(Prefs.getString("User_Account_User_Name", "USER")).append("\0").toString().length()<19){
			NameLength = new StringBuilder(Prefs.getString("User_Account_User_Name", "USER")).append("\0").toString().length();
		}
		String Name = new StringBuilder(Prefs.getString("User_Account_User_Name", "USER")).append("\0").toString();
		
		byte[] data = new byte[NameLength + 1];
		data[0]=(byte)0x0A;
		

		for (int i = 0; i < NameLength; i++) {
			data[i + 1] = (byte) Name.charAt(i);
		}
		return data;
	}

	/**
	 * Counterpart of getProfile10, starting at character 19. A name that is 19 characters or
	 * shorter with its NUL yields only the code byte.
	 */
	public static byte[] getProfile11(SharedPreferences Prefs) {

		int NameLength =0;
		if (new StringBuilder(Prefs.getString("User_Account_User_Name", "USER")).append("\0").toString().length()<19){
			NameLength = 0;
		}else {
			NameLength = new StringBuilder(Prefs.getString("User_Account_User_Name", "USER")).append("\0").toString().length() - 19;
		}
		
		
		String Name = new StringBuilder(Prefs.getString("User_Account_User_Name", "USER")).append("\0").toString();
		
		byte[] data = new byte[NameLength + 1];
		data[0]=(byte)0x0B;

		

		for (int i = 0; i < NameLength; i++) {
			data[i + 1] = (byte) Name.charAt(i +19);
		}

		return data;
	}

	/**
	 * One of three alarms, numbered 1 to 3 in byte 1, followed by minute, hour and the on flag. An
	 * alarmnum outside 0 to 2 leaves those bytes at 0.
	 */
	public static byte[] getProfile12(SharedPreferences Prefs, int alarmnum) {

		byte[] data = new byte[6];
		data[0]=(byte)0x0C;
		data[1]=(byte)(alarmnum+1);
		if (alarmnum==0){
			data[3]=(byte)(Prefs.getInt("User_Setting_Alarm_1_Hour", 7));
		} else if (alarmnum==1) {
			data[3]=(byte)(Prefs.getInt("User_Setting_Alarm_2_Hour", 13));
		} else if (alarmnum==2) {
			data[3]=(byte)(Prefs.getInt("User_Setting_Alarm_3_Hour", 17));
		}
		
		if (alarmnum==0){
			data[2]=(byte)(Prefs.getInt("User_Setting_Alarm_1_Minute", 0));
		}else if (alarmnum==1) {
			data[2]=(byte)(Prefs.getInt("User_Setting_Alarm_2_Minute", 0));
		} else if (alarmnum==2) {
			data[2]=(byte)(Prefs.getInt("User_Setting_Alarm_3_Minute", 30));
		}
		
		if (alarmnum==0){
			data[4]=(byte)((Prefs.getBoolean("User_Setting_Alarm_1_On", false))?1:0);
		}else if (alarmnum==1) {
			data[4]=(byte)((Prefs.getBoolean("User_Setting_Alarm_2_On", false))?1:0);
		} else if (alarmnum==2) {
			data[4]=(byte)((Prefs.getBoolean("User_Setting_Alarm_3_On", false))?1:0);
		}
		data[5]=(byte)0;
		return data;
	}


	/**
	 * Height times 100, little-endian (180 becomes 18000 = 0x4650, sent as 50 46), then the sex
	 * flag and the age in whole years. The age comes from a yyyy-MM-dd birthday and is one less
	 * when this year's birthday has not come yet, as with a June birthday checked in March.
	 */
	public static byte[] getProfile13(SharedPreferences Prefs) {

		byte[] data = new byte[5];
		data[0]=(byte)0x0D;

		int height = Prefs.getInt("User_Account_Height", 180);
		height = height * 100;
		data[1]=(byte)(height % 256);
		data[2]=(byte)(height / 256);
		data[3]=(byte)((Prefs.getBoolean("User_Account_isMale", true))?1:0);
		
		String Date = Prefs.getString("User_Account_Birthday", "1980-01-01");
		Calendar TempCal = Calendar.getInstance();
		int DiffYear = TempCal.get(Calendar.YEAR) - Integer.valueOf(Date.substring(0,4));
		int DiffMonth = TempCal.get(Calendar.MONTH) + 1 - Integer.valueOf(Date.substring(5,7));
		int DiffDay = TempCal.get(Calendar.DAY_OF_MONTH) - Integer.valueOf(Date.substring(8,10));
		if (DiffMonth>0 || (DiffMonth==0 && DiffDay>=0)){
			//Do nothing
		}else {
			DiffYear-=1;
		}
		data[4]=(byte)(DiffYear);

		return data;
	}

	/**
	 * Message 0x0E: sleep hour and minute, wake hour and minute, then the auto-sleep flag.
	 */
	public static byte[] getProfile14(SharedPreferences Prefs) {

		byte[] data = new byte[6];
		data[0]=(byte)0x0E;

		data[1]=(byte)(Prefs.getInt("User_Setting_Auto_Sleep_Hour", 23));
		data[2]=(byte)(Prefs.getInt("User_Setting_Auto_Sleep_Minute", 0));
		data[3]=(byte)(Prefs.getInt("User_Setting_Auto_Wake_Hour", 7));
		data[4]=(byte)(Prefs.getInt("User_Setting_Auto_Wake_Minute", 0));

		data[5]=(byte)((Prefs.getBoolean("User_Setting_Auto_Sleep", true))?1:0);
		return data;
	}

	/**
	 * Parses a colon-separated address of six hex pairs and stores them reversed: the first pair
	 * goes to byte 6 and the last to byte 1.
	 */
	public static byte[] getProfile16(String ConAdd) {

		byte[] data = new byte[7];
		data[0]=(byte)0x10;
		data[6]= (byte) (Integer.parseInt(ConAdd.subSequence(0, 2).toString(),16));
		data[5]= (byte) (Integer.parseInt(ConAdd.subSequence(3, 5).toString(),16));
		data[4]= (byte) (Integer.parseInt(ConAdd.subSequence(6, 8).toString(),16));
		data[3]= (byte) (Integer.parseInt(ConAdd.subSequence(9, 11).toString(),16));
		data[2]= (byte) (Integer.parseInt(ConAdd.subSequence(12, 14).toString(),16));
		data[1]= (byte) (Integer.parseInt(ConAdd.subSequence(15, 17).toString(),16));
		
		return data;
	}
}
