package com.gardenia.main;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.gardenia.bluetooth.BluetoothLEService_WristBand_Update;
import com.gardenia.bluetooth.SampleGattAttributes;
import com.gardenia.firmware.FirmwareUpdate;
import com.gardenia.nb.smartband.R;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The application object every screen casts its context to: the stored band data, the days and
 * ranges the screens show, and the link to the band.
 *
 * Day graph points (getDailyGraph, getSimpleGraph; GraphView_no_zoom and GraphView_sep_zoom read
 * them): one HashMap per time slot that holds data, in time order, with
 *   Graph_Time  Integer, the slot's first minute of the day (0..1439)
 *   Graph_Value Float, the slot's total in the unit shown: steps, kcal, km or mi, minutes.
 * Slots are Zoom_Minutes[zoom] long: zoom 0..3 = 60, 30, 15, 5 minutes.
 * (getDailyGraph uses main_graphview's zoom: 2 for steps, calories and distance, 0 for active
 * minutes; getSimpleGraph the zoom of the last LoadSimpleData.)
 * Sleep graph segments (getSleepGraph; GraphView_Sleep reads them): one HashMap per run of one
 * state, with Graph_Time (Integer, first minute counted from midnight of the day the sleep
 * started, so past 1440 after midnight) and Graph_Length (Integer, minutes).
 */
public class DataProcess extends Application {

	public static final int[] Zoom_Minutes = {60, 30, 15, 5};

	// ===== Home day =====
	/** The day the home pages show (the start's calendar menu sets it); today at first. */
	private Calendar DBTime = Calendar.getInstance();

	public Calendar GetDBTime() { return (Calendar) DBTime.clone(); }

	public void SetDBTime(Calendar day) {
		DBTime = (Calendar) day.clone();
	}

	public boolean isToday() {
		return SameDay(DBTime, Calendar.getInstance());
	}

	/**
	 * true: Summary_Step, Summary_Calories (kcal x100), Summary_Distance (user's unit x10^7) and
	 * Summary_Active_Minute of the home day, an empty map when it holds no activity record.
	 * false: Sleep_Total_Time, Sleep_Deep_Time, Sleep_Light_Time, Sleep_Wake_Time (minutes) and
	 * Sleep_Start_Time / Sleep_End_Time (whole hours on the clock of the day the sleep started,
	 * e.g. 22 and 31) of the night ending on the home day; all 0 when there is none.
	 */
	public HashMap<String, Object> getDailySummary(boolean activity) {
		if (activity) {
			double[][] Day = SumDays(DBTime, 1);
			if (Day[0][SUM_RECORDS] == 0)
				return new HashMap<String, Object>();
			return ActivitySummary(Day[0]);
		}
		HashMap<String, Object> Summary = new HashMap<String, Object>();
		int[] Time = new int[3];
		int Start = 0, End = 0;
		ArrayList<long[]> Night = LoadSleep(DBTime);
		if (Night.size() > 0) {
			Calendar Base = DayStart(Night.get(0)[0]);
			long LastEnd = 0;
			for (long[] Run : Night) {
				Time[(int) Run[2]] += Run[1];
				LastEnd = Math.max(LastEnd, Run[0] + Run[1] * 60000);
			}
			Calendar First = Calendar.getInstance();
			First.setTimeInMillis(Night.get(0)[0]);
			Start = First.get(Calendar.HOUR_OF_DAY);
			long EndMinute = (LastEnd - Base.getTimeInMillis()) / 60000;
			End = (int) ((EndMinute + 59) / 60);
		}
		Summary.put("Sleep_Total_Time", Time[0] + Time[1] + Time[2]);
		Summary.put("Sleep_Deep_Time", Time[0]);
		Summary.put("Sleep_Light_Time", Time[1]);
		Summary.put("Sleep_Wake_Time", Time[2]);
		Summary.put("Sleep_Start_Time", Start);
		Summary.put("Sleep_End_Time", End);
		return Summary;
	}

	/** The home day's graph of type 0 steps, 1 calories, 2 distance, 3 active minutes, in the zoom main_graphview draws it (see the top). */
	public ArrayList<HashMap<String, Object>> getDailyGraph(int type) {
		return DayGraph(SumSlots(DBTime, type == 3 ? 0 : 2), type == 3 ? 0 : 2, type);
	}

	/** The runs of one state (0 deep, 1 light, 2 wake) of the night ending on the home day. */
	public ArrayList<HashMap<String, Object>> getSleepGraph(int state) {
		ArrayList<HashMap<String, Object>> Graph = new ArrayList<HashMap<String, Object>>();
		ArrayList<long[]> Night = LoadSleep(DBTime);
		if (Night.size() == 0)
			return Graph;
		long Base = DayStart(Night.get(0)[0]).getTimeInMillis();
		HashMap<String, Object> Last = null;
		for (long[] Run : Night) {
			if (Run[2] != state)
				continue;
			int Time = (int) ((Run[0] - Base) / 60000);
			if (Last != null && (Integer) Last.get("Graph_Time") + (Integer) Last.get("Graph_Length") == Time) {
				Last.put("Graph_Length", (Integer) Last.get("Graph_Length") + (int) Run[1]);
				continue;
			}
			Last = new HashMap<String, Object>();
			Last.put("Graph_Time", Time);
			Last.put("Graph_Length", (int) Run[1]);
			Graph.add(Last);
		}
		return Graph;
	}

	/**
	 * The live totals the band last reported, as the sync keeps them in the prefs (FirmwareUpdate
	 * resets them to 0): 0 steps (Device_Current_Data_Step), 1 kcal (_Calories), 2 distance in 1/100
	 * of the user's unit (_Distance), 3 active minutes (_Active).
	 */
	public int getCurrentData(int index) {
		String[] Keys = {"Device_Current_Data_Step", "Device_Current_Data_Calories", "Device_Current_Data_Distance", "Device_Current_Data_Active"};
		return getSharedPreferences(getString(R.string.app_prefs_name), Context.MODE_PRIVATE).getInt(Keys[index], 0);
	}

	// ===== main_daily_sep's day =====
	private Calendar DailyTime = Calendar.getInstance();
	private int SimpleZoom = 2;
	private double[][] SimpleSlots = new double[24][SUM_SIZE];

	public void SetDailyTime(Calendar day) {
		DailyTime = (Calendar) day.clone();
	}

	/** Loads DailyTime's day in slots of Zoom_Minutes[zoom] minutes. */
	public void LoadSimpleData(int zoom) {
		SimpleZoom = zoom;
		SimpleSlots = SumSlots(DailyTime, zoom);
	}

	/** The loaded day's Summary_* keys, as getDailySummary(true), zeros when it is empty. */
	public HashMap<String, Object> getSimpleSummary() {
		double[] Day = new double[SUM_SIZE];
		for (double[] Slot : SimpleSlots)
			for (int i = 0; i < SUM_SIZE; i++)
				Day[i] += Slot[i];
		return ActivitySummary(Day);
	}

	public boolean Simple_Data_Empty() {
		for (double[] Slot : SimpleSlots)
			if (Slot[SUM_RECORDS] > 0)
				return false;
		return true;
	}

	public ArrayList<HashMap<String, Object>> getSimpleGraph(int type) {
		return DayGraph(SimpleSlots, SimpleZoom, type);
	}

	/** Steps DailyTime a day back (false) or on (true) and returns the new day. */
	public Calendar DailyDayChange(boolean forward) {
		DailyTime.add(Calendar.DAY_OF_MONTH, forward ? 1 : -1);
		return (Calendar) DailyTime.clone();
	}

	// ===== Workouts =====
	/** The stored workouts, newest first, as HistoryListSet last read them; HistoryStart holds their keys. */
	private ArrayList<HashMap<String, Object>> HistoryList = new ArrayList<HashMap<String, Object>>();
	private ArrayList<Long> HistoryStart = new ArrayList<Long>();

	/**
	 * Reads the workouts into rows of Strings: History_Date (yyyy/MM/dd), History_Time (HH:mm:ss),
	 * History_Duration (H:mm:ss), History_Distance (user's unit, 2 decimals), History_Pace
	 * (m:ss per unit), History_Speed (unit per hour, 2 decimals), History_Step, History_Calories (kcal).
	 */
	public void HistoryListSet() {
		HistoryList = new ArrayList<HashMap<String, Object>>();
		HistoryStart = new ArrayList<Long>();
		boolean Metric = isMetric();
		SimpleDateFormat DateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
		SimpleDateFormat TimeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
		Cursor Rows = getDB().rawQuery("SELECT start_time, duration, steps, distance, metric, calories FROM workout ORDER BY start_time DESC", null);
		while (Rows.moveToNext()) {
			long Start = Rows.getLong(0);
			int Duration = Rows.getInt(1);
			// Thousandths of the user's unit, cut to hundredths as the pages show distance.
			double Distance = Math.floor(UserDistance(Rows.getInt(3), Rows.getInt(4), Metric) / 10 + 1e-6) / 100;
			HashMap<String, Object> Row = new HashMap<String, Object>();
			Row.put("History_Date", DateFormat.format(new Date(Start)));
			Row.put("History_Time", TimeFormat.format(new Date(Start)));
			Row.put("History_Duration", String.format(Locale.US, "%d:%02d:%02d", Duration / 3600, Duration / 60 % 60, Duration % 60));
			Row.put("History_Distance", String.format(Locale.US, "%.2f", Distance));
			int Pace = Distance > 0 ? (int) (Duration / Distance) : 0;
			Row.put("History_Pace", String.format(Locale.US, "%d:%02d", Pace / 60, Pace % 60));
			Row.put("History_Speed", String.format(Locale.US, "%.2f", Duration > 0 ? Distance * 3600 / Duration : 0));
			Row.put("History_Step", "" + Rows.getInt(2));
			Row.put("History_Calories", "" + Rows.getInt(5) / 100);
			HistoryList.add(Row);
			HistoryStart.add(Start);
		}
		Rows.close();
	}

	public ArrayList<HashMap<String, Object>> getHistory() {
		return HistoryList;
	}

	/** Deletes the workout of row i of the list and reads the list again. */
	public void deleteOneHistory(int i) {
		if (i < 0 || i >= HistoryStart.size())
			return;
		getDB().delete("workout", "start_time = ?", new String[] {String.valueOf(HistoryStart.get(i))});
		HistoryListSet();
	}

	/** i when it is a row of the list, else the nearest row (0 when the list is empty). */
	public int CheckHistoryNumber(int i) {
		return Math.max(0, Math.min(i, HistoryList.size() - 1));
	}

	public HashMap<String, Object> getOneHistory(int i) {
		if (i < 0 || i >= HistoryList.size())
			return new HashMap<String, Object>();
		return HistoryList.get(i);
	}

	// ===== Reports =====
	/** Report type: 0 steps, 1 distance, 2 calories, 3 active, 4 sleep. */
	private int ReportPage = 0;
	/** By range (0 week, 1 month, 2 year): the summary and the five graph series. */
	private HashMap<String, Object>[] ReportSummary = new HashMap[] {new HashMap<String, Object>(), new HashMap<String, Object>(), new HashMap<String, Object>()};
	private ArrayList<HashMap<String, Object>>[][] ReportGraph = new ArrayList[3][5];

	public void setReportPage(int page) {
		ReportPage = page;
	}

	public int getReportPage() { return ReportPage; }

	/** Loads the 7 days from firstDay. */
	public void LoadWeeklyData(Calendar firstDay) {
		LoadDays(0, "Weekly_Summary_", firstDay, 7);
	}

	/** Loads the month that firstDay (its first day) begins. */
	public void LoadMonthlyData(Calendar firstDay) {
		LoadDays(1, "Monthly_Summary_", firstDay, firstDay.getActualMaximum(Calendar.DAY_OF_MONTH));
	}

	/**
	 * Loads the year of firstDay. The graph has 53 entries, one a week (Report_Data_Bar 0..52):
	 * week 0 holds January 1st, weeks begin on the Calendar's first day of the week, and the few
	 * days past week 52 count in it. Yearly_Summary_Calories is a Long (a year outgrows an int at
	 * these scales), the other keys as getReportSummary. A week's sleep bar is the average of the
	 * nights recorded in it, one night's scale as the month's bars.
	 */
	public void LoadYearlyData(Calendar firstDay) {
		Calendar First = DayStart(firstDay.getTimeInMillis());
		First.set(Calendar.DAY_OF_YEAR, 1);
		int Days = First.getActualMaximum(Calendar.DAY_OF_YEAR);
		double[][] Day = SumDays(First, Days);
		int Offset = (First.get(Calendar.DAY_OF_WEEK) - First.getFirstDayOfWeek() + 7) % 7;
		double[][] Week = new double[53][SUM_SIZE];
		int[] Nights = new int[53];
		for (int d = 0; d < Days; d++) {
			int w = Math.min((d + Offset) / 7, 52);
			Nights[w] += Day[d][SUM_SLEEP] > 0 ? 1 : 0;
			for (int i = 0; i < SUM_SIZE; i++)
				Week[w][i] += Day[d][i];
		}
		ReportSummary[2] = RangeSummary("Yearly_Summary_", Week);
		ReportSummary[2].put("Yearly_Summary_Calories", (long) Total(Week, SUM_CALORIES) * 100);
		for (int s = 0; s < 5; s++) {
			ReportGraph[2][s] = new ArrayList<HashMap<String, Object>>();
			for (int w = 0; w < 53; w++)
				ReportGraph[2][s].add(Bar(w, SeriesValue(Week[w], s) / (s == 3 ? Math.max(Nights[w], 1) : 1)));
		}
	}

	/**
	 * range 0 week, 1 month, 2 year: the loaded range's <Weekly|Monthly|Yearly>_Summary_Step,
	 * _Distance (user's unit x10^7, a Long), _Calories (kcal x10^4), _Active, _Sleep (all sleep states),
	 * _Deep_Sleep (minutes).
	 */
	public HashMap<String, Object> getReportSummary(int range) { return ReportSummary[range]; }

	/**
	 * range as getReportSummary; series 0 distance (1/100 of the user's unit), 1 kcal, 2 steps,
	 * 3 sleep minutes, 4 active minutes. Week and month: one map for each day holding data, with
	 * Report_Data_Bar (the day's index in the range), Report_Data_TimeZone (-1: the day's first
	 * slot) and Report_Data_Bar_Value; year: see LoadYearlyData.
	 */
	public ArrayList<HashMap<String, Object>> getReportGraph(int range, int series) {
		if (ReportGraph[range][series] == null)
			return new ArrayList<HashMap<String, Object>>();
		return ReportGraph[range][series];
	}

	private void LoadDays(int range, String prefix, Calendar firstDay, int days) {
		double[][] Day = SumDays(firstDay, days);
		ReportSummary[range] = RangeSummary(prefix, Day);
		for (int s = 0; s < 5; s++) {
			ReportGraph[range][s] = new ArrayList<HashMap<String, Object>>();
			for (int d = 0; d < days; d++)
				if (Day[d][s == 3 ? SUM_SLEEP : SUM_RECORDS] > 0)
					ReportGraph[range][s].add(Bar(d, SeriesValue(Day[d], s)));
		}
	}

	private HashMap<String, Object> RangeSummary(String prefix, double[][] sums) {
		HashMap<String, Object> Summary = new HashMap<String, Object>();
		Summary.put(prefix + "Step", (int) Total(sums, SUM_STEPS));
		Summary.put(prefix + "Distance", Math.round(Total(sums, SUM_DISTANCE) * 10000));
		Summary.put(prefix + "Calories", (int) Total(sums, SUM_CALORIES) * 100);
		Summary.put(prefix + "Active", (int) Total(sums, SUM_ACTIVE));
		Summary.put(prefix + "Sleep", (int) Total(sums, SUM_SLEEP));
		Summary.put(prefix + "Deep_Sleep", (int) Total(sums, SUM_DEEP));
		return Summary;
	}

	private static double Total(double[][] sums, int field) {
		double Total = 0;
		for (double[] One : sums)
			Total += One[field];
		return Total;
	}

	/** The value of graph series s for one sum. */
	private static int SeriesValue(double[] sum, int s) {
		switch (s) {
			case 0: return (int) Math.floor(sum[SUM_DISTANCE] / 10 + 1e-6);
			case 1: return (int) sum[SUM_CALORIES] / 100;
			case 2: return (int) sum[SUM_STEPS];
			case 3: return (int) sum[SUM_SLEEP];
			default: return (int) sum[SUM_ACTIVE];
		}
	}

	private static HashMap<String, Object> Bar(int bar, int value) {
		HashMap<String, Object> One = new HashMap<String, Object>();
		One.put("Report_Data_Bar", bar);
		One.put("Report_Data_TimeZone", -1);
		One.put("Report_Data_Bar_Value", value);
		return One;
	}

	// ===== Sums (shared by the sections above) =====
	private static final double KmToMile = 0.6215040397762586;
	private static final double LbPerKg = 2.2046226218;
	/** Fields of one sum: steps, calories (1/100 kcal), distance (1/1000 of the user's unit), active minutes, sleep minutes (all states), deep sleep minutes, activity records. */
	private static final int SUM_STEPS = 0, SUM_CALORIES = 1, SUM_DISTANCE = 2, SUM_ACTIVE = 3, SUM_SLEEP = 4, SUM_DEEP = 5, SUM_RECORDS = 6, SUM_SIZE = 7;

	/** Summary_* of one day's sum. */
	private static HashMap<String, Object> ActivitySummary(double[] day) {
		HashMap<String, Object> Summary = new HashMap<String, Object>();
		Summary.put("Summary_Step", (int) day[SUM_STEPS]);
		Summary.put("Summary_Calories", (int) day[SUM_CALORIES]);
		Summary.put("Summary_Distance", (int) Math.round(day[SUM_DISTANCE] * 10000));
		Summary.put("Summary_Active_Minute", (int) day[SUM_ACTIVE]);
		return Summary;
	}

	/** Graph points of the slots that hold records (see the top). */
	private static ArrayList<HashMap<String, Object>> DayGraph(double[][] slots, int zoom, int type) {
		ArrayList<HashMap<String, Object>> Graph = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < slots.length; i++) {
			if (slots[i][SUM_RECORDS] == 0)
				continue;
			float Value;
			if (type == 0) Value = (float) slots[i][SUM_STEPS];
			else if (type == 1) Value = (float) (slots[i][SUM_CALORIES] / 100);
			else if (type == 2) Value = (float) (slots[i][SUM_DISTANCE] / 1000);
			else Value = (float) slots[i][SUM_ACTIVE];
			HashMap<String, Object> Point = new HashMap<String, Object>();
			Point.put("Graph_Time", i * Zoom_Minutes[zoom]);
			Point.put("Graph_Value", Value);
			Graph.add(Point);
		}
		return Graph;
	}

	private static boolean SameDay(Calendar a, Calendar b) {
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}

	private static Calendar DayStart(long millis) {
		Calendar Day = Calendar.getInstance();
		Day.setTimeInMillis(millis);
		Day.set(Calendar.HOUR_OF_DAY, 0);
		Day.set(Calendar.MINUTE, 0);
		Day.set(Calendar.SECOND, 0);
		Day.set(Calendar.MILLISECOND, 0);
		return Day;
	}

	/** A stored distance (1/1000 of its record's unit) in 1/1000 of the user's unit. */
	private static double UserDistance(int distance, int metric, boolean userMetric) {
		if ((metric == 1) == userMetric)
			return distance;
		return userMetric ? distance / KmToMile : distance * KmToMile;
	}

	/** Adds one activity record of the cursor (columns as SumActivity selects them) to a sum. */
	private static void AddActivity(double[] sum, Cursor row, boolean userMetric) {
		sum[SUM_STEPS] += row.getInt(1);
		sum[SUM_CALORIES] += row.getInt(2);
		sum[SUM_DISTANCE] += UserDistance(row.getInt(3), row.getInt(4), userMetric);
		sum[SUM_ACTIVE] += row.getInt(5);
		sum[SUM_RECORDS]++;
	}

	private Cursor SumActivity(long from, long to) {
		return getDB().rawQuery("SELECT start_time, steps, calories, distance, metric, active FROM activity WHERE start_time >= ? AND start_time < ? ORDER BY start_time",
				new String[] {String.valueOf(from), String.valueOf(to)});
	}

	/** The activity of day in slots of Zoom_Minutes[zoom] minutes by the clock. */
	private double[][] SumSlots(Calendar day, int zoom) {
		double[][] Slots = new double[1440 / Zoom_Minutes[zoom]][SUM_SIZE];
		Calendar From = DayStart(day.getTimeInMillis());
		Calendar To = (Calendar) From.clone();
		To.add(Calendar.DAY_OF_MONTH, 1);
		boolean Metric = isMetric();
		Calendar Time = Calendar.getInstance();
		Cursor Rows = SumActivity(From.getTimeInMillis(), To.getTimeInMillis());
		while (Rows.moveToNext()) {
			Time.setTimeInMillis(Rows.getLong(0));
			AddActivity(Slots[(Time.get(Calendar.HOUR_OF_DAY) * 60 + Time.get(Calendar.MINUTE)) / Zoom_Minutes[zoom]], Rows, Metric);
		}
		Rows.close();
		return Slots;
	}

	/** One sum for each of the days from firstDay: its activity, and the sleep of the night ending on it (12:00 the day before to 12:00). */
	private double[][] SumDays(Calendar firstDay, int days) {
		double[][] Days = new double[days][SUM_SIZE];
		long[] Edge = new long[days + 1];
		Calendar Day = DayStart(firstDay.getTimeInMillis());
		for (int d = 0; d <= days; d++) {
			Edge[d] = Day.getTimeInMillis();
			Day.add(Calendar.DAY_OF_MONTH, 1);
		}
		boolean Metric = isMetric();
		Cursor Rows = SumActivity(Edge[0], Edge[days]);
		int d = 0;
		while (Rows.moveToNext()) {
			while (Rows.getLong(0) >= Edge[d + 1])
				d++;
			AddActivity(Days[d], Rows, Metric);
		}
		Rows.close();
		Day = DayStart(firstDay.getTimeInMillis());
		Day.add(Calendar.DAY_OF_MONTH, -1);
		Day.set(Calendar.HOUR_OF_DAY, 12);
		for (d = 0; d <= days; d++) {
			Edge[d] = Day.getTimeInMillis();
			Day.add(Calendar.DAY_OF_MONTH, 1);
		}
		Rows = getDB().rawQuery("SELECT start_time, minutes, state FROM sleep WHERE start_time >= ? AND start_time < ? ORDER BY start_time",
				new String[] {String.valueOf(Edge[0]), String.valueOf(Edge[days])});
		d = 0;
		while (Rows.moveToNext()) {
			while (Rows.getLong(0) >= Edge[d + 1])
				d++;
			Days[d][SUM_SLEEP] += Rows.getInt(1);
			if (Rows.getInt(2) == 0)
				Days[d][SUM_DEEP] += Rows.getInt(1);
		}
		Rows.close();
		return Days;
	}

	/** The sleep runs (start millis, minutes, state) of the night ending on day, in time order. */
	private ArrayList<long[]> LoadSleep(Calendar day) {
		ArrayList<long[]> Night = new ArrayList<long[]>();
		Calendar From = DayStart(day.getTimeInMillis());
		From.add(Calendar.DAY_OF_MONTH, -1);
		From.set(Calendar.HOUR_OF_DAY, 12);
		Calendar To = (Calendar) From.clone();
		To.add(Calendar.DAY_OF_MONTH, 1);
		Cursor Rows = getDB().rawQuery("SELECT start_time, minutes, state FROM sleep WHERE start_time >= ? AND start_time < ? ORDER BY start_time",
				new String[] {String.valueOf(From.getTimeInMillis()), String.valueOf(To.getTimeInMillis())});
		while (Rows.moveToNext())
			Night.add(new long[] {Rows.getLong(0), Rows.getInt(1), Rows.getInt(2)});
		Rows.close();
		return Night;
	}

	// ===== Storage (the band sync writes through these) =====
	// The band's live totals go straight to the prefs (getString(R.string.app_prefs_name)) with
	// putInt, as FirmwareUpdate resets them: Device_Current_Data_Step (steps), _Calories (kcal),
	// _Distance (1/100 of the user's unit), _Active and _Moving (minutes); getCurrentData reads them.
	/**
	 * Stores one activity record of the band (a record covers at most 5 minutes; all of it counts
	 * in the slot holding its start). A record with the same start replaces the stored one, so a
	 * repeated sync stores nothing twice.
	 * @param startMillis the record's start, epoch milliseconds
	 * @param steps steps
	 * @param calories calories in 1/100 kcal (12345 = 123.45 kcal)
	 * @param distance distance in 1/1000 of the unit the band counts in, that is the user's unit
	 *        when the sync runs (pref Setting_User_isMetric, default true): metres, or 1/1000 mile;
	 *        the record keeps that unit, the reads convert to the user's unit of the moment
	 * @param activeMinutes active minutes
	 */
	public void SaveActivity(long startMillis, int steps, int calories, int distance, int activeMinutes) {
		ContentValues v = new ContentValues();
		v.put("start_time", startMillis);
		v.put("steps", steps);
		v.put("calories", calories);
		v.put("distance", distance);
		v.put("metric", isMetric() ? 1 : 0);
		v.put("active", activeMinutes);
		getDB().insertWithOnConflict("activity", null, v, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * Stores one run of one sleep state (a record with the same start replaces the stored one).
	 * A night belongs to the day it ends on: sleep starting from 12:00 of the day before up to
	 * 12:00 of a day is that day's sleep (a night from 22:00 to 07:00 is the second day's).
	 * @param startMillis the run's start, epoch milliseconds
	 * @param minutes the run's length in minutes
	 * @param state 0 deep, 1 light, 2 wake (as getSleepGraph)
	 */
	public void SaveSleep(long startMillis, int minutes, int state) {
		ContentValues v = new ContentValues();
		v.put("start_time", startMillis);
		v.put("minutes", minutes);
		v.put("state", state);
		getDB().insertWithOnConflict("sleep", null, v, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * Stores one workout (a workout with the same start replaces the stored one).
	 * @param startMillis the workout's start, epoch milliseconds
	 * @param durationSeconds its length in seconds
	 * @param steps steps
	 * @param distance distance in 1/1000 of the band's unit, as in SaveActivity
	 * @param calories calories in 1/100 kcal, as in SaveActivity
	 */
	public void SaveWorkout(long startMillis, int durationSeconds, int steps, int distance, int calories) {
		ContentValues v = new ContentValues();
		v.put("start_time", startMillis);
		v.put("duration", durationSeconds);
		v.put("steps", steps);
		v.put("distance", distance);
		v.put("metric", isMetric() ? 1 : 0);
		v.put("calories", calories);
		getDB().insertWithOnConflict("workout", null, v, SQLiteDatabase.CONFLICT_REPLACE);
	}

	private boolean isMetric() {
		return getSharedPreferences(getString(R.string.app_prefs_name), Context.MODE_PRIVATE).getBoolean("Setting_User_isMetric", true);
	}

	private SQLiteDatabase getDB() {
		if (DBHelper == null)
			DBHelper = new BandDB(this);
		return DBHelper.getWritableDatabase();
	}

	private BandDB DBHelper;

	/** The database of what the band syncs; its schema ships here. */
	static class BandDB extends SQLiteOpenHelper {

		static final String DB_NAME = "band_data.db";
		static final int DB_VERSION = 1;

		BandDB(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE activity (start_time INTEGER PRIMARY KEY, steps INTEGER NOT NULL, calories INTEGER NOT NULL, distance INTEGER NOT NULL, metric INTEGER NOT NULL, active INTEGER NOT NULL)");
			db.execSQL("CREATE TABLE sleep (start_time INTEGER PRIMARY KEY, minutes INTEGER NOT NULL, state INTEGER NOT NULL)");
			db.execSQL("CREATE TABLE workout (start_time INTEGER PRIMARY KEY, duration INTEGER NOT NULL, steps INTEGER NOT NULL, distance INTEGER NOT NULL, metric INTEGER NOT NULL, calories INTEGER NOT NULL)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	// ===== Band =====
	/*
	 * The app's own link to the band: BluetoothLEService_WristBand_Update, bound here as
	 * FirmwareUpdate binds it, and FirmwareUpdate's requests and settings packets. The wire format
	 * is written down once, at the top of the stand-in band (stubs/com/gardenia/stubs/StandInBand.java).
	 * Each task scans for the band (scan record bytes 13-14 = 00 FB, as FirmwareUpdate recognises
	 * it), connects, reads its version (0x21) and runs the pairing status exchange (0x22, 0x25,
	 * 0x10) as FirmwareUpdate.PairingDevice does. The connection then stays open for the next task
	 * until DismissBGBLE drops it (FirmwareUpdate needs the band to itself).
	 * Pairing_Device_MODEL is the name the band advertises: its first number is the model
	 * (getDeviceModel), a "_" marks the CC2541 chip (FirmwareUpdate picks image A by it).
	 */
	/** Broadcast once PairingBLE has paired a band and stored it (WatchPairing listens). */
	public static final String ACTION_PAIRED = "com.gardenia.wristband.pair";
	/** Broadcast when a Sync ends, boolean extra Sync_Success (false: the band was not reached). */
	public static final String ACTION_SYNCED = "com.gardenia.wristband.sync";

	private static final long BAND_SCAN_PERIOD = 10000;
	private static final int BAND_IDLE = 0, BAND_SCANNING = 1, BAND_CONNECTING = 2, BAND_READY = 3;
	/** The sync's requests in order: live totals, activity, sleep, workouts. */
	private static final int[] SYNC_REQUESTS = {0x26, 0x27, 0x28, 0x29};

	private final Handler BandHandler = new Handler(Looper.getMainLooper());
	private BluetoothAdapter BandAdapter;
	private BluetoothLEService_WristBand_Update BandService;
	private boolean BandBound, BandListening;
	private int BandState = BAND_IDLE;
	private String BandAddress;				// the band linked or looked for (null: any, when pairing)
	private String BandModel;				// the name it advertises
	private String BandVersion;				// null until 0x21 is answered on this connection
	private ArrayList<String> BandReceived = new ArrayList<String>();
	private boolean BandPairing;				// PairingBLE under way
	private boolean BandSyncWanted;			// Sync asked for, not started
	private int BandSyncStep = -1;			// the SYNC_REQUESTS index answered next, -1 when no sync runs
	private boolean BandSending;				// a settings packet just went out
	private final ArrayList<byte[]> BandSettings = new ArrayList<byte[]>();

	/** Looks for a band in range, pairs with it, stores it, then broadcasts ACTION_PAIRED. */
	public void PairingBLE() {
		DismissBGBLE();
		BandPairing = true;
		BandAddress = null;
		BandScan();
	}

	/** Drops the app's own connection to the band; what was asked for ends. */
	public void DismissBGBLE() {
		if (BandAdapter != null)
			BandAdapter.stopLeScan(BandScanCallback);
		if (BandListening) {
			unregisterReceiver(BandReceiver);
			BandListening = false;
		}
		if (BandService != null) {
			BandService.disconnect();
			BandService.close();
		}
		if (BandBound) {
			unbindService(BandConnection);
			BandBound = false;
		}
		BandService = null;
		BandFail();
	}

	/** Downloads the paired band's records and live totals, then broadcasts ACTION_SYNCED. */
	public void Sync() {
		BandSettings.add(FirmwareUpdate.getProfile1(BandPrefs()));		// the band's clock and unit first
		BandSyncWanted = true;
		BandStart();
	}

	/** Sends the paired band the settings in the prefs, the packets FirmwareUpdate restores. */
	public void Sync_Setting() {
		SharedPreferences Prefs = BandPrefs();
		byte[][] Packets = {FirmwareUpdate.getProfile2(Prefs), FirmwareUpdate.getProfile3(Prefs), FirmwareUpdate.getProfile4(Prefs),
				FirmwareUpdate.getProfile5(Prefs), FirmwareUpdate.getProfile10(Prefs), FirmwareUpdate.getProfile11(Prefs),
				FirmwareUpdate.getProfile12(Prefs, 0), FirmwareUpdate.getProfile12(Prefs, 1), FirmwareUpdate.getProfile12(Prefs, 2),
				FirmwareUpdate.getProfile13(Prefs), FirmwareUpdate.getProfile14(Prefs), FirmwareUpdate.getProfile8(Prefs),
				FirmwareUpdate.getProfile1(Prefs)};
		for (byte[] Packet : Packets)
			BandSettings.add(Packet);
		BandStart();
	}

	/**
	 * Tells the paired band the unit (packet 0x01): it counts and answers distances in it from then
	 * on. The profile's weight, kept in the unit in force, turns to the new one in whole units.
	 */
	public void MetricChange(boolean isMetric) {
		double Weight = BandPrefs().getInt("User_Account_Weight", 176);
		BandPrefs().edit().putBoolean("Setting_User_isMetric", isMetric)
				.putInt("User_Account_Weight", (int) Math.round(isMetric ? Weight / LbPerKg : Weight * LbPerKg)).commit();
		BandSettings.add(FirmwareUpdate.getProfile1(BandPrefs()));
		BandStart();
	}

	/** The model number in Pairing_Device_MODEL (its first number: NB-05 is 5), 0 when none. */
	public int getDeviceModel() {
		int Model = 0;
		boolean Digits = false;
		for (char c : BandPrefs().getString("Pairing_Device_MODEL", "---").toCharArray()) {
			if (Character.isDigit(c)) {
				Model = Model * 10 + (c - '0');
				Digits = true;
			} else if (Digits) {
				break;
			}
		}
		return Model;
	}

	/** The firmware line: models 1..6 are 1..6 on the CC2540 and 7..12 on the CC2541 ("_"), any other 0. */
	public int getDeviceModel_FW() {
		int Model = getDeviceModel();
		if (Model < 1 || Model > 6)
			return 0;
		return BandPrefs().getString("Pairing_Device_MODEL", "---").contains("_") ? Model + 6 : Model;
	}

	private SharedPreferences BandPrefs() {
		return getSharedPreferences(getString(R.string.app_prefs_name), Context.MODE_PRIVATE);
	}

	/** Runs what was asked for: at once when linked, else once the paired band is linked. */
	private void BandStart() {
		if (BandState == BAND_READY) {
			BandNext();
			return;
		}
		if (BandState != BAND_IDLE)
			return;
		BandAddress = BandPrefs().getString("Pairing_Device_Address", "----");
		if (BandAddress.equals("----")) {
			BandFail();
			return;
		}
		BandScan();
	}

	/** The band was not reached, refused or dropped the link: what was asked for ends. */
	private void BandFail() {
		BandHandler.removeCallbacksAndMessages(null);
		boolean Syncing = BandSyncWanted || BandSyncStep >= 0;
		BandState = BAND_IDLE;
		BandPairing = false;
		BandSyncWanted = false;
		BandSyncStep = -1;
		BandSending = false;
		BandSettings.clear();
		if (Syncing)
			sendBroadcast(new Intent(ACTION_SYNCED).putExtra("Sync_Success", false));
	}

	private void BandScan() {
		BluetoothManager Manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		BandAdapter = (Manager == null) ? null : Manager.getAdapter();
		if (BandAdapter == null || !BandAdapter.isEnabled()) {
			BandFail();
			return;
		}
		BandState = BAND_SCANNING;
		BandHandler.postDelayed(BandScanEnd, BAND_SCAN_PERIOD);
		BandAdapter.startLeScan(BandScanCallback);
	}

	private final Runnable BandScanEnd = new Runnable() {
		public void run() {
			BandAdapter.stopLeScan(BandScanCallback);
			if (BandState == BAND_SCANNING)
				BandFail();
		}
	};

	private final BluetoothAdapter.LeScanCallback BandScanCallback = new BluetoothAdapter.LeScanCallback() {
		public void onLeScan(final BluetoothDevice device, int rssi, final byte[] scanRecord) {
			if (scanRecord.length > 14 && (scanRecord[14]&255) == 0xfb && (scanRecord[13]&255) == 0) {
				BandHandler.post(new Runnable() {
					public void run() {
						BandFound(device.getAddress(), BandName(scanRecord));
					}
				});
			}
		}
	};

	/** The name in a scan record (complete or short local name), "---" when none. */
	private static String BandName(byte[] scanRecord) {
		for (int i = 0; i + 1 < scanRecord.length && scanRecord[i] != 0; i += (scanRecord[i] & 255) + 1) {
			int Type = scanRecord[i + 1] & 255;
			if (Type == 0x09 || Type == 0x08)
				return new String(scanRecord, i + 2, Math.min((scanRecord[i] & 255) - 1, scanRecord.length - i - 2), StandardCharsets.US_ASCII);
		}
		return "---";
	}

	private void BandFound(String address, String name) {
		if (BandState != BAND_SCANNING || (BandAddress != null && !BandAddress.equals(address)))
			return;
		BandHandler.removeCallbacks(BandScanEnd);
		BandAdapter.stopLeScan(BandScanCallback);
		BandAddress = address;
		BandModel = name;
		BandState = BAND_CONNECTING;
		if (!BandListening) {
			IntentFilter Filter = new IntentFilter();
			Filter.addAction(BluetoothLEService_WristBand_Update.ACTION_GATT_DISCONNECTED);
			Filter.addAction(BluetoothLEService_WristBand_Update.ACTION_GATT_SERVICES_DISCOVERED);
			Filter.addAction(BluetoothLEService_WristBand_Update.EXTRA_DATA);
			registerReceiver(BandReceiver, Filter);
			BandListening = true;
		}
		if (BandService != null)
			BandConnect();
		else if (!BandBound)
			BandBound = bindService(new Intent(this, BluetoothLEService_WristBand_Update.class), BandConnection, BIND_AUTO_CREATE);
	}

	private void BandConnect() {
		if (!BandService.initialize() || !BandService.connect(BandAddress))
			BandFail();
	}

	private final ServiceConnection BandConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder service) {
			BandService = ((BluetoothLEService_WristBand_Update.LocalBinder) service).getService();
			if (BandState == BAND_CONNECTING)
				BandConnect();
		}

		public void onServiceDisconnected(ComponentName name) {
			BandService = null;
		}
	};

	private final BroadcastReceiver BandReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String Action = intent.getAction();
			if (BluetoothLEService_WristBand_Update.ACTION_GATT_DISCONNECTED.equals(Action)) {
				if (BandService != null)
					BandService.close();
				BandFail();
			} else if (BluetoothLEService_WristBand_Update.ACTION_GATT_SERVICES_DISCOVERED.equals(Action)) {
				if (BandState == BAND_CONNECTING) {
					BandVersion = null;
					BandRequest(FirmwareUpdate.getRequest12());
				}
			} else if (BluetoothLEService_WristBand_Update.EXTRA_DATA.equals(Action)) {
				BandAnswer(intent.getStringExtra("DATA_RECEIVED"));
			}
		}
	};

	/** One notified packet; an answer is whole at its FF FF packet (framing: see the top of the section). */
	private void BandAnswer(String data) {
		BandReceived.add(data);
		if (!data.startsWith("FF FF"))
			return;
		String First = BandReceived.get(0);
		int Length = Integer.parseInt("" + First.charAt(9) + First.charAt(10) + First.charAt(6) + First.charAt(7), 16);
		if (BandState == BAND_CONNECTING)
			BandCertify(First, Length);
		else if (BandState == BAND_READY && BandSyncStep >= 0)
			BandSyncAnswer(BandPayload(Length));
	}

	/** The version and pairing status answers, read as FirmwareUpdate.PairingDevice reads them. */
	private void BandCertify(String First, int Length) {
		if (BandVersion == null) {
			BandVersion = "";
			for (int i = 0; i < Length; i++)
				BandVersion = BandVersion + (char) Integer.parseInt(First.substring(12 + i * 3, 14 + i * 3), 16);
			BandRequestLater(FirmwareUpdate.getRequest0(), 150);
			return;
		}
		if (Length == 1) {
			int Status = Integer.valueOf(First.substring(12, 14));
			if (Status == 0) {
				BandCertified();
				return;
			} else if (Status == 1) {
				BandRequestLater(FirmwareUpdate.getRequest15(), 150);
			} else if (Status == 2) {
				// Refused: end the session and drop the link
				BandRequest(FirmwareUpdate.getRequest16());
				BandHandler.postDelayed(new Runnable() {
					public void run() {
						if (BandService != null)
							BandService.disconnect();
					}
				}, 250);
				return;
			} else {
				BandInfo(FirmwareUpdate.getProfile16(BandAddress));
			}
		}
		BandRequestLater(FirmwareUpdate.getRequest0(), 150);
	}

	private void BandCertified() {
		SharedPreferences.Editor Edit = BandPrefs().edit().putString("Pairing_Device_Version", BandVersion);
		if (BandPairing)
			Edit.putString("Pairing_Device_Address", BandAddress).putString("Pairing_Device_MODEL", BandModel);
		Edit.commit();
		BandState = BAND_READY;
		BandRequestLater(FirmwareUpdate.getRequest10(8, 0, 50), 250);
		if (BandPairing) {
			BandPairing = false;
			sendBroadcast(new Intent(ACTION_PAIRED));
		}
		BandHandler.postDelayed(new Runnable() {
			public void run() {
				BandNext();
			}
		}, 500);
	}

	/** Sends the next settings packet (200 ms apart, as FirmwareUpdate restores them), then runs the sync. */
	private void BandNext() {
		if (BandState != BAND_READY || BandSending || BandSyncStep >= 0)
			return;
		if (!BandSettings.isEmpty()) {
			BandSending = true;
			BandInfo(BandSettings.remove(0));
			BandHandler.postDelayed(new Runnable() {
				public void run() {
					BandSending = false;
					BandNext();
				}
			}, 200);
		} else if (BandSyncWanted) {
			BandSyncWanted = false;
			BandSyncStep = 0;
			BandRequest(new byte[] {(byte) SYNC_REQUESTS[0]});
		}
	}

	/** A sync answer: the live totals to the prefs, the records to the database. */
	private void BandSyncAnswer(byte[] p) {
		int Request = SYNC_REQUESTS[BandSyncStep];
		if (Request == 0x26) {
			BandPrefs().edit().putInt("Device_Current_Data_Step", BandInt(p, 0, 4))
					.putInt("Device_Current_Data_Calories", BandInt(p, 4, 4) / 100)
					.putInt("Device_Current_Data_Distance", BandInt(p, 8, 4) / 10)
					.putInt("Device_Current_Data_Active", BandInt(p, 12, 2))
					.putInt("Device_Current_Data_Moving", BandInt(p, 14, 2)).commit();
		} else if (Request == 0x27) {
			for (int o = 0; o + 12 <= p.length; o += 12)
				SaveActivity(BandTime(p, o), BandInt(p, o + 5, 2), BandInt(p, o + 7, 2), BandInt(p, o + 9, 2), BandInt(p, o + 11, 1));
		} else if (Request == 0x28) {
			for (int o = 0; o + 8 <= p.length; o += 8)
				SaveSleep(BandTime(p, o), BandInt(p, o + 6, 2), BandInt(p, o + 5, 1));
		} else {
			for (int o = 0; o + 17 <= p.length; o += 17)
				SaveWorkout(BandTime(p, o), BandInt(p, o + 5, 2), BandInt(p, o + 7, 2), BandInt(p, o + 9, 4), BandInt(p, o + 13, 4));
		}
		BandSyncStep++;
		if (BandSyncStep < SYNC_REQUESTS.length) {
			BandRequest(new byte[] {(byte) SYNC_REQUESTS[BandSyncStep]});
			return;
		}
		BandSyncStep = -1;
		sendBroadcast(new Intent(ACTION_SYNCED).putExtra("Sync_Success", true));
		BandNext();
	}

	/** An answer's payload: the first packet's bytes from 4, then each next packet's bytes 2 to the one before its last (a sum). */
	private byte[] BandPayload(int Length) {
		byte[] Payload = new byte[Length];
		int n = 0;
		for (int j = 0; j < BandReceived.size(); j++) {
			String Packet = BandReceived.get(j);
			int End = (j == 0) ? Packet.length() + 1 : Packet.length() - 2;
			for (int i = (j == 0) ? 12 : 6; i + 2 < End && n < Length; i += 3)
				Payload[n++] = (byte) Integer.parseInt(Packet.substring(i, i + 2), 16);
		}
		return Payload;
	}

	/** The little-endian number of size bytes at offset. */
	private static int BandInt(byte[] p, int offset, int size) {
		int Value = 0;
		for (int i = size - 1; i >= 0; i--)
			Value = (Value << 8) | (p[offset + i] & 255);
		return Value;
	}

	/** The band's date at offset (year-2000, month, day, hour, minute) in epoch milliseconds. */
	private static long BandTime(byte[] p, int offset) {
		Calendar Time = Calendar.getInstance();
		Time.set(2000 + (p[offset] & 255), (p[offset + 1] & 255) - 1, p[offset + 2] & 255, p[offset + 3] & 255, p[offset + 4] & 255, 0);
		Time.set(Calendar.MILLISECOND, 0);
		return Time.getTimeInMillis();
	}

	private void BandRequest(byte[] data) {
		BluetoothGattCharacteristic Request = BandCharacteristic(SampleGattAttributes.WRISTBAND_STATUS_REQUEST);
		BluetoothGattCharacteristic Receive = BandCharacteristic(SampleGattAttributes.WRISTBAND_STATUS_RECEIVE);
		if (Request == null || Receive == null)
			return;
		BandReceived = new ArrayList<String>();
		BandService.setCharacteristicNotification(Receive, true);
		BandService.writeCharacteristic(Request, data);
	}

	private void BandRequestLater(final byte[] data, long delay) {
		BandHandler.postDelayed(new Runnable() {
			public void run() {
				BandRequest(data);
			}
		}, delay);
	}

	private void BandInfo(byte[] data) {
		BluetoothGattCharacteristic Info = BandCharacteristic(SampleGattAttributes.WRISTBAND_USER_INFO);
		if (Info != null)
			BandService.writeCharacteristic(Info, data);
	}

	private BluetoothGattCharacteristic BandCharacteristic(String uuid) {
		List<BluetoothGattService> Services = (BandService == null) ? null : BandService.getSupportGattServices();
		if (Services == null)
			return null;
		for (BluetoothGattService Service : Services) {
			if (!Service.getUuid().toString().equals(SampleGattAttributes.WRISTBAND_ADVERT_SERVICE))
				continue;
			for (BluetoothGattCharacteristic Characteristic : Service.getCharacteristics())
				if (Characteristic.getUuid().toString().equals(uuid))
					return Characteristic;
		}
		return null;
	}
}
