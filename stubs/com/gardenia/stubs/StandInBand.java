package com.gardenia.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.gardenia.bluetooth.BluetoothLEService_WristBand_Update;
import com.gardenia.bluetooth.SampleGattAttributes;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stands for the wristband, a Bluetooth LE device, inside Robolectric: it advertises, takes one
 * connection, offers its two services, answers every request from its own records (read from
 * stubs/band/band_records.txt, days counted from the run day), keeps the settings it is sent and
 * takes firmware images over OAD, rebooting after each. Its answers are notifications posted on
 * the main looper, so tests drive it by idling the main looper (ShadowLooper).
 *
 * Use: StandInBand.install(context) puts an unpaired band in range before the app scans;
 * StandInBand.installPaired(context) also pairs it and stores the pairing in the app's prefs
 * (Pairing_Device_Address, _Version, _MODEL), as WatchPairing leaves them; StandInBand.get() is
 * the band installed; setInRange(false) takes it out of reach. install and installPaired also
 * take a records file of a test's own (DATA_FILE's format). install also plays the phone's
 * part: Bluetooth on with its permissions, and the app's BluetoothLEService_WristBand_Update
 * running for bindService (Robolectric starts no service on bind; unbinding calls no
 * onServiceDisconnected, as on a phone). It needs the shadows ShadowBandAdapter and
 * ShadowBandGatt (registered in src/test/resources/robolectric.properties).
 *
 * The band
 *   address C4:BE:84:70:0A:21; its advertised name is its model (the name line of the data
 *   file, NB-01: model 1; setName("NB-01_2541") makes it a CC2541 band). Scan record: 02 01 06 (flags), 11 07 + WRISTBAND_ADVERT_SERVICE (128-bit, low
 *   byte first, so bytes 13-14 are 00 FB), then 1+n 09 + the name. It advertises while nobody is
 *   connected, it is in range and not rebooting: each LE scan started sees it once.
 *
 * Wire format (FirmwareUpdate's framing)
 *   Requests: one write on WRISTBAND_STATUS_REQUEST, the command first.
 *   Answers, notified on WRISTBAND_STATUS_RECEIVE: a first packet
 *     [command] [00] [length low] [length high] [payload bytes 0..15],
 *   then packets [n low] [n high] [next 16 payload bytes] [sum of those bytes & FF] for n = 1, 2..,
 *   then the last packet FF FF [sum of all payload bytes & FF].
 *   Settings packets: one write on WRISTBAND_USER_INFO, no answer.
 *   The band notifies a characteristic only once the app has turned its notifications on (its
 *   client configuration descriptor 00002902), on each connection.
 *   Numbers are little-endian. Dates are 5 bytes: year-2000, month (1-12), day, hour, minute.
 *   Distances are 1/1000 of the band's unit (metres, or 1/1000 mile when packet 0x01 byte 9 is 1).
 *   Calories are 1/100 kcal.
 *
 *   request 0x21  version: payload the firmware version, ASCII ("v2.72")
 *   request 0x22  pairing status, 1 byte: 0 paired, 1 not paired (the app sends 0x25), 3 waiting
 *                 for the pairing key (the app sends settings packet 0x10), 2 refused
 *   request 0x25  start pairing (the band waits for the key); no answer
 *   request 0x24  backup: payload the 64 bytes of user data the band keeps
 *   request 0x26  live totals of today: steps (4), calories (4), distance (4), active minutes (2),
 *                 moving minutes (2) = the sums of today's activity records (moving: 5 per record)
 *   request 0x27  activity records, 12 bytes each: date (5), steps (2), calories (2),
 *                 distance (2), active minutes (1); each covers the 5 minutes from its date
 *   request 0x28  sleep runs, 8 bytes each: date (5), state (1: 0 deep, 1 light, 2 wake),
 *                 minutes (2)
 *   request 0x29  workouts, 17 bytes each: date (5), duration seconds (2), steps (2),
 *                 distance (4), calories (4)
 *   request 0x0D  connection parameters, request 0x0E end of session: no answer
 *   settings 0x01..0x0E as FirmwareUpdate.getProfile* builds them (0x0C: one per alarm, byte 1 the
 *                 alarm 1..3), kept by kind: getSetting(kind), getAlarm(n)
 *   settings 0x10 pairing key: bytes 1..6 the band's address, last byte first; the right key
 *                 after 0x25 pairs the band (status 0), anything else refuses (status 2)
 *   settings 0x12 restore: byte 1 n = 1..4, bytes 2..17 the user data bytes (n-1)*16..n*16-1
 *
 * Firmware (OAD, TI style) on WRISTBAND_FIRMWARE_SERVICE
 *   A write of an image header's bytes 4-7 on WRISTBAND_SEND_IDENTIFY is answered there with the
 *   8 header bytes of that image: 06 00 00 5E 41 41 41 41 (image A, 0x5E00 words) or
 *   07 00 00 9A 42 42 42 42 (image B, 0x9A00 words). Blocks then come on WRISTBAND_SEND_BLOCK as
 *   [block low] [block high] [16 bytes] (+ a checksum byte); after each the band notifies there
 *   the block it wants next, "LL HH". The block it wants is stored; others are dropped. After the
 *   last block it reboots: drops the connection and advertises again 1 s later. Image B also
 *   clears the user data and the settings, and its version is the ASCII string at its byte 16.
 *   getImageA() / getImageB() hold the images received, byte for byte.
 */
public final class StandInBand {

	public static final String ADDRESS = "C4:BE:84:70:0A:21";
	public static final File DATA_FILE = new File(System.getProperty("basedir", "."), "stubs/band/band_records.txt");

	static final UUID ADVERT_SERVICE = UUID.fromString(SampleGattAttributes.WRISTBAND_ADVERT_SERVICE);
	static final UUID STATUS_REQUEST = UUID.fromString(SampleGattAttributes.WRISTBAND_STATUS_REQUEST);
	static final UUID STATUS_RECEIVE = UUID.fromString(SampleGattAttributes.WRISTBAND_STATUS_RECEIVE);
	static final UUID USER_INFO = UUID.fromString(SampleGattAttributes.WRISTBAND_USER_INFO);
	static final UUID FIRMWARE_SERVICE = UUID.fromString(SampleGattAttributes.WRISTBAND_FIRMWARE_SERVICE);
	static final UUID SEND_IDENTIFY = UUID.fromString(SampleGattAttributes.WRISTBAND_SEND_IDENTIFY);
	static final UUID SEND_BLOCK = UUID.fromString(SampleGattAttributes.WRISTBAND_SEND_BLOCK);
	static final UUID CCC = UUID.fromString(SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG);

	private static final byte[] IDENTIFY_A = {0x06, 0x00, 0x00, 0x5E, 0x41, 0x41, 0x41, 0x41};
	private static final byte[] IDENTIFY_B = {0x07, 0x00, 0x00, (byte) 0x9A, 0x42, 0x42, 0x42, 0x42};
	private static final double KM_TO_MILE = 0.6215040397762586;

	private static StandInBand Current;

	private final Handler Main = new Handler(Looper.getMainLooper());
	private final BluetoothAdapter Adapter;
	private final BluetoothDevice Device;

	private String Name = "NB-01";
	private String Version = "v2.72";
	private final List<int[]> Activity = new ArrayList<int[]>();	// day, minute of day, steps, calories, metres, active
	private final List<int[]> Sleep = new ArrayList<int[]>();		// day, minute of day, state, minutes
	private final List<int[]> Workout = new ArrayList<int[]>();	// day, minute of day, seconds, steps, metres, calories
	private byte[] UserData = new byte[64];
	private final Calendar RunDay = Calendar.getInstance();

	private boolean InRange = true;
	private boolean Rebooting;
	private boolean Paired;
	private boolean WaitingKey;
	private boolean Refused;
	private boolean Metric = true;
	private final Map<Integer, byte[]> Settings = new HashMap<Integer, byte[]>();

	private BluetoothGatt Gatt;									// the central connected, null when none
	private final Set<UUID> Notifying = new HashSet<UUID>();
	private final List<BluetoothGatt> GattsSeen = new ArrayList<BluetoothGatt>();
	private final Set<BluetoothAdapter.LeScanCallback> Scans = new HashSet<BluetoothAdapter.LeScanCallback>();	// advertisements posted

	private byte[] Receiving;										// the OAD image being received
	private int NextBlock;
	private boolean ReceivingA;
	private byte[] ImageA, ImageB;

	private StandInBand(Context context, File records) throws IOException {
		Application app = (Application) context.getApplicationContext();
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		Adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		shadowOf(Adapter).setEnabled(true);
		ReadData(records);
		// The phone runs the app's own BLE service: every bindService to it gets its binder
		Intent serviceIntent = new Intent(app, BluetoothLEService_WristBand_Update.class);
		IBinder binder = Robolectric.buildService(BluetoothLEService_WristBand_Update.class, serviceIntent).create().get().onBind(serviceIntent);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(serviceIntent,
				new ComponentName(app, BluetoothLEService_WristBand_Update.class), binder);
		shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);		// as on a phone
		Device = Adapter.getRemoteDevice(ADDRESS);
		shadowOf(Device).setName(Name);
		shadowOf(Device).setGattConnectionInterceptor(this::Connecting);
	}

	/** Puts a band, unpaired, in range of the app. */
	public static StandInBand install(Context context) {
		return install(context, DATA_FILE);
	}

	/** install(), the band's records read from that file (DATA_FILE's format) instead. */
	public static StandInBand install(Context context, File records) {
		try {
			Current = new StandInBand(context, records);
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read " + records, e);
		}
		return Current;
	}

	/** install(), the band paired with the app and the pairing in the app's prefs, as WatchPairing leaves them. */
	public static StandInBand installPaired(Context context) {
		return installPaired(context, DATA_FILE);
	}

	/** installPaired(), the band's records read from that file (DATA_FILE's format). */
	public static StandInBand installPaired(Context context, File records) {
		StandInBand band = install(context, records);
		band.Paired = true;
		android.content.SharedPreferences prefs = context.getSharedPreferences(
				context.getString(com.gardenia.nb.smartband.R.string.app_prefs_name), Context.MODE_PRIVATE);
		prefs.edit().putString("Pairing_Device_Address", ADDRESS).putString("Pairing_Device_Version", band.Version)
				.putString("Pairing_Device_MODEL", band.Name).commit();
		return band;
	}

	public static StandInBand get() {
		return Current;
	}

	static void reset() {
		Current = null;
	}

	// ----- what tests look at and set

	public String getAddress() { return ADDRESS; }
	public String getName() { return Name; }
	public String getVersion() { return Version; }
	public boolean isPaired() { return Paired; }
	public boolean isConnected() { return Gatt != null; }
	/** The unit the band counts distances in, as the last packet 0x01 set it. */
	public boolean isMetric() { return Metric; }
	/** The last settings packet of that kind (0x01..0x0E), or null. */
	public byte[] getSetting(int kind) { return Settings.get(kind); }
	/** The last alarm packet (0x0C) for alarm 1..3, or null. */
	public byte[] getAlarm(int alarm) { return Settings.get(0x0C00 + alarm); }
	public byte[] getUserData() { return UserData.clone(); }
	public byte[] getImageA() { return ImageA; }
	public byte[] getImageB() { return ImageB; }

	public void setInRange(boolean inRange) { InRange = inRange; }
	public void setPaired(boolean paired) { Paired = paired; }
	public void setVersion(String version) { Version = version; }
	/** The model the band advertises (Pairing_Device_MODEL once paired). */
	public void setName(String name) {
		Name = name;
		shadowOf(Device).setName(name);
	}

	// ----- the records

	private void ReadData(File records) throws IOException {
		for (String line : Files.readAllLines(records.toPath(), StandardCharsets.UTF_8)) {
			String[] f = line.trim().split("\\s+");
			if (f[0].isEmpty() || f[0].startsWith("#"))
				continue;
			if (f[0].equals("name")) Name = f[1];
			else if (f[0].equals("version")) Version = f[1];
			else if (f[0].equals("backup")) UserData = Hex(f[1]);
			else if (f[0].equals("activity")) Activity.add(Ints(f));
			else if (f[0].equals("sleep")) Sleep.add(Ints(f));
			else if (f[0].equals("workout")) Workout.add(Ints(f));
		}
	}

	/** day, minute of the day, then the numbers of the line. */
	private static int[] Ints(String[] f) {
		int[] v = new int[f.length - 1];
		v[0] = Integer.parseInt(f[1]);
		String[] hm = f[2].split(":");
		v[1] = Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1]);
		for (int i = 3; i < f.length; i++)
			v[i - 1] = Integer.parseInt(f[i]);
		return v;
	}

	private static byte[] Hex(String s) {
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16);
		return b;
	}

	/** A record's time: the run day + day, minute of the day. */
	private Calendar TimeOf(int day, int minute) {
		Calendar t = (Calendar) RunDay.clone();
		t.set(Calendar.HOUR_OF_DAY, 0);
		t.set(Calendar.MINUTE, 0);
		t.set(Calendar.SECOND, 0);
		t.set(Calendar.MILLISECOND, 0);
		t.add(Calendar.DAY_OF_MONTH, day);
		t.add(Calendar.MINUTE, minute);
		return t;
	}

	private int Distance(int metres) {
		return Metric ? metres : (int) Math.round(metres * KM_TO_MILE);
	}

	// ----- advertising and the connection (ShadowBandAdapter, ShadowBandGatt and the interceptor call these)

	private boolean Advertising() {
		return InRange && !Rebooting && Gatt == null;
	}

	byte[] ScanRecord() {
		byte[] record = new byte[62];
		record[0] = 2; record[1] = 1; record[2] = 6;
		record[3] = 17; record[4] = 7;
		long lsb = ADVERT_SERVICE.getLeastSignificantBits(), msb = ADVERT_SERVICE.getMostSignificantBits();
		for (int i = 0; i < 8; i++) {
			record[5 + i] = (byte) (lsb >>> (8 * i));
			record[13 + i] = (byte) (msb >>> (8 * i));
		}
		byte[] name = Name.getBytes(StandardCharsets.US_ASCII);
		record[21] = (byte) (name.length + 1);
		record[22] = 9;
		System.arraycopy(name, 0, record, 23, name.length);
		return record;
	}

	/** An LE scan started on adapter: it sees the band once, if the band advertises. */
	static void ScanStarted(BluetoothAdapter adapter, BluetoothAdapter.LeScanCallback callback) {
		StandInBand band = Current;
		if (band != null && band.Adapter == adapter)
			band.AdvertiseTo(callback);
	}

	/** Posts one advertisement to the scan of callback (the adapter's two startLeScan forms both report a scan). */
	private void AdvertiseTo(final BluetoothAdapter.LeScanCallback callback) {
		synchronized (Scans) {
			if (!Scans.add(callback))
				return;
		}
		Main.post(() -> {
			synchronized (Scans) {
				Scans.remove(callback);
			}
			if (Current == this && Advertising() && shadowOf(Adapter).getLeScanCallbacks().contains(callback))
				callback.onLeScan(Device, -60, ScanRecord());
		});
	}

	/** The band advertises again: the scans running see it. */
	private void AdvertiseToScans() {
		for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(Adapter).getLeScanCallbacks()))
			AdvertiseTo(callback);
	}

	/** connectGatt or gatt.connect(): the band takes the connection if it advertises. */
	void Connecting(final BluetoothGatt gatt) {
		if (!GattsSeen.contains(gatt)) {
			GattsSeen.add(gatt);
			shadowOf(gatt).addDiscoverableService(Service(ADVERT_SERVICE, STATUS_REQUEST, STATUS_RECEIVE, USER_INFO));
			shadowOf(gatt).addDiscoverableService(Service(FIRMWARE_SERVICE, SEND_IDENTIFY, SEND_BLOCK));
		}
		Main.post(() -> {
			if (Current != this || !Advertising() || shadowOf(gatt).isClosed())
				return;
			Gatt = gatt;
			Notifying.clear();
			shadowOf(gatt).notifyConnection(ADDRESS);
		});
	}

	private BluetoothGattService Service(UUID uuid, UUID... characteristics) {
		BluetoothGattService service = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		for (UUID c : characteristics) {
			boolean notify = c.equals(STATUS_RECEIVE) || c.equals(SEND_IDENTIFY) || c.equals(SEND_BLOCK);
			boolean write = !c.equals(STATUS_RECEIVE);
			BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(c,
					(notify ? BluetoothGattCharacteristic.PROPERTY_NOTIFY : 0)
							| (write ? BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE : 0),
					BluetoothGattCharacteristic.PERMISSION_WRITE | BluetoothGattCharacteristic.PERMISSION_READ);
			if (notify)
				ch.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE | BluetoothGattDescriptor.PERMISSION_READ));
			service.addCharacteristic(ch);
		}
		return service;
	}

	/** The app wrote a client configuration descriptor: notifications of its characteristic on or off. */
	void DescriptorWritten(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, byte[] value) {
		if (gatt != Gatt || !descriptor.getUuid().equals(CCC))
			return;
		UUID c = descriptor.getCharacteristic().getUuid();
		if (value != null && value.length > 0 && (value[0] & 3) != 0)
			Notifying.add(c);
		else
			Notifying.remove(c);
	}

	/** The app disconnects (Robolectric's gatt reports it to the app's callback); writes before it still arrive. */
	void Disconnecting(final BluetoothGatt gatt) {
		Main.post(() -> Drop(gatt));
	}

	/** The app closes its gatt: the link goes without a callback. */
	void Closing(final BluetoothGatt gatt) {
		Main.post(() -> Drop(gatt));
	}

	private void Drop(BluetoothGatt gatt) {
		if (gatt != Gatt)
			return;
		Gatt = null;
		AdvertiseToScans();
	}

	private void Reboot() {
		final BluetoothGatt gatt = Gatt;
		Gatt = null;
		Rebooting = true;
		if (gatt != null && !shadowOf(gatt).isClosed())
			shadowOf(gatt).notifyDisconnection(ADDRESS);
		Main.postDelayed(() -> {
			Rebooting = false;
			AdvertiseToScans();
		}, 1000);
	}

	/** Notifies value on the characteristic, if the app turned its notifications on. */
	private void Notify(UUID characteristic, byte[] value) {
		final BluetoothGatt gatt = Gatt;
		Main.post(() -> {
			if (gatt == null || gatt != Gatt || !Notifying.contains(characteristic))
				return;
			for (BluetoothGattService service : gatt.getServices()) {
				BluetoothGattCharacteristic ch = service.getCharacteristic(characteristic);
				if (ch != null) {
					ch.setValue(value);
					shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, ch, value);
					return;
				}
			}
		});
	}

	// ----- what the band does with each write (on the main looper)

	/** A write from the app's gatt, as ShadowBandGatt saw it (any thread). */
	void Written(final BluetoothGatt gatt, final UUID characteristic, byte[] value) {
		final byte[] data = value == null ? new byte[0] : value.clone();
		Main.post(() -> {
			if (gatt != Gatt || data.length == 0)
				return;
			if (characteristic.equals(STATUS_REQUEST)) Request(data);
			else if (characteristic.equals(USER_INFO)) Setting(data);
			else if (characteristic.equals(SEND_IDENTIFY)) Identify(data);
			else if (characteristic.equals(SEND_BLOCK)) Block(data);
		});
	}

	private void Request(byte[] data) {
		int command = data[0] & 0xFF;
		switch (command) {
		case 0x21:
			Answer(command, Version.getBytes(StandardCharsets.US_ASCII));
			break;
		case 0x22:
			Answer(command, new byte[] {(byte) (Paired ? 0 : Refused ? 2 : WaitingKey ? 3 : 1)});
			break;
		case 0x25:
			if (!Paired) {
				WaitingKey = true;
				Refused = false;
			}
			break;
		case 0x24:
			Answer(command, UserData.clone());
			break;
		case 0x26:
			Answer(command, Live());
			break;
		case 0x27:
			Answer(command, Records(Activity, 12));
			break;
		case 0x28:
			Answer(command, Records(Sleep, 8));
			break;
		case 0x29:
			Answer(command, Records(Workout, 17));
			break;
		default:	// 0x0D connection parameters, 0x0E end: nothing to answer
			break;
		}
	}

	private byte[] Live() {
		int steps = 0, calories = 0, metres = 0, active = 0, moving = 0;
		for (int[] r : Activity) {
			if (r[0] != 0)
				continue;
			steps += r[2];
			calories += r[3];
			metres += r[4];
			active += r[5];
			moving += 5;
		}
		byte[] p = new byte[16];
		Put(p, 0, steps, 4);
		Put(p, 4, calories, 4);
		Put(p, 8, Distance(metres), 4);
		Put(p, 12, active, 2);
		Put(p, 14, moving, 2);
		return p;
	}

	private byte[] Records(List<int[]> records, int size) {
		byte[] p = new byte[records.size() * size];
		int o = 0;
		for (int[] r : records) {
			Calendar t = TimeOf(r[0], r[1]);
			p[o] = (byte) (t.get(Calendar.YEAR) - 2000);
			p[o + 1] = (byte) (t.get(Calendar.MONTH) + 1);
			p[o + 2] = (byte) t.get(Calendar.DAY_OF_MONTH);
			p[o + 3] = (byte) t.get(Calendar.HOUR_OF_DAY);
			p[o + 4] = (byte) t.get(Calendar.MINUTE);
			if (size == 12) {			// activity: steps, calories, distance, active
				Put(p, o + 5, r[2], 2);
				Put(p, o + 7, r[3], 2);
				Put(p, o + 9, Distance(r[4]), 2);
				Put(p, o + 11, r[5], 1);
			} else if (size == 8) {	// sleep: state, minutes
				Put(p, o + 5, r[2], 1);
				Put(p, o + 6, r[3], 2);
			} else {					// workout: seconds, steps, distance, calories
				Put(p, o + 5, r[2], 2);
				Put(p, o + 7, r[3], 2);
				Put(p, o + 9, Distance(r[4]), 4);
				Put(p, o + 13, r[5], 4);
			}
			o += size;
		}
		return p;
	}

	private static void Put(byte[] p, int offset, int value, int bytes) {
		for (int i = 0; i < bytes; i++)
			p[offset + i] = (byte) (value >> (8 * i));
	}

	/** Sends payload as the answer to command, in packets (see the top). */
	private void Answer(int command, byte[] payload) {
		int first = Math.min(16, payload.length);
		byte[] packet = new byte[4 + first];
		packet[0] = (byte) command;
		packet[2] = (byte) payload.length;
		packet[3] = (byte) (payload.length >> 8);
		System.arraycopy(payload, 0, packet, 4, first);
		Notify(STATUS_RECEIVE, packet);
		int sum = Sum(payload, 0, payload.length);
		for (int o = first, n = 1; o < payload.length; o += 16, n++) {
			int size = Math.min(16, payload.length - o);
			packet = new byte[3 + size];
			packet[0] = (byte) n;
			packet[1] = (byte) (n >> 8);
			System.arraycopy(payload, o, packet, 2, size);
			packet[2 + size] = (byte) Sum(payload, o, size);
			Notify(STATUS_RECEIVE, packet);
		}
		Notify(STATUS_RECEIVE, new byte[] {(byte) 0xFF, (byte) 0xFF, (byte) sum});
	}

	private static int Sum(byte[] b, int offset, int length) {
		int sum = 0;
		for (int i = offset; i < offset + length; i++)
			sum += b[i] & 0xFF;
		return sum & 0xFF;
	}

	private void Setting(byte[] data) {
		int kind = data[0] & 0xFF;
		if (kind == 0x10) {
			byte[] key = new byte[6];
			String[] parts = ADDRESS.split(":");
			for (int i = 0; i < 6; i++)
				key[i] = (byte) Integer.parseInt(parts[5 - i], 16);
			if (WaitingKey && data.length >= 7 && Arrays.equals(key, Arrays.copyOfRange(data, 1, 7)))
				Paired = true;
			else
				Refused = true;
			WaitingKey = false;
		} else if (kind == 0x12) {
			int n = data[1];
			if (n >= 1 && n <= 4 && data.length >= 18)
				System.arraycopy(data, 2, UserData, (n - 1) * 16, 16);
		} else if (kind == 0x0C && data.length > 1) {
			Settings.put(0x0C00 + data[1], data);
		} else {
			if (kind == 0x01 && data.length > 9)
				Metric = data[9] == 0;
			Settings.put(kind, data);
		}
	}

	private void Identify(byte[] data) {
		if (data.length >= 4 && Arrays.equals(Arrays.copyOf(data, 4), Arrays.copyOf(IDENTIFY_A, 4))) {
			ReceivingA = true;
			Receiving = new byte[0x5E00 * 4];
			NextBlock = 0;
			Notify(SEND_IDENTIFY, IDENTIFY_A);
		} else if (data.length >= 4 && Arrays.equals(Arrays.copyOf(data, 4), Arrays.copyOf(IDENTIFY_B, 4))) {
			ReceivingA = false;
			Receiving = new byte[0x9A00 * 4];
			NextBlock = 0;
			Notify(SEND_IDENTIFY, IDENTIFY_B);
		}
	}

	private void Block(byte[] data) {
		if (Receiving == null || data.length < 18)
			return;
		int block = (data[0] & 0xFF) | (data[1] & 0xFF) << 8;
		if (block == NextBlock) {
			System.arraycopy(data, 2, Receiving, block * 16, 16);
			NextBlock++;
		}
		if (NextBlock * 16 < Receiving.length) {
			Notify(SEND_BLOCK, new byte[] {(byte) NextBlock, (byte) (NextBlock >> 8)});
			return;
		}
		if (ReceivingA) {
			ImageA = Receiving;
		} else {
			ImageB = Receiving;
			int end = 16;
			while (end < ImageB.length && ImageB[end] != 0)
				end++;
			Version = new String(ImageB, 16, end - 16, StandardCharsets.US_ASCII);
			UserData = new byte[64];
			Settings.clear();
		}
		Receiving = null;
		Main.postDelayed(this::Reboot, 20);
	}
}
