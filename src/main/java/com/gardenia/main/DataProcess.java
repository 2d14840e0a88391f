package com.gardenia.main;

import android.app.Application;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * The application object every screen casts its context to: the stored band data, the days and
 * ranges the screens show, and the link to the band.
 *
 * Day graph points (getDailyGraph, getSimpleGraph; GraphView_no_zoom and GraphView_sep_zoom read
 * them): one HashMap per time slot that holds data, in time order, with
 *   Graph_Time  Integer, the slot's first minute of the day (0..1439)
 *   Graph_Value Float, the slot's total in the unit shown: steps, kcal, km or mi, minutes.
 * Slots are Zoom_Minutes[zoom] long: zoom 0..3 = 60, 30, 15, 5 minutes.
 * Sleep graph segments (getSleepGraph; GraphView_Sleep reads them): one HashMap per run of one
 * state, with Graph_Time (Integer, first minute counted from midnight of the day the sleep
 * started, so past 1440 after midnight) and Graph_Length (Integer, minutes).
 */
public class DataProcess extends Application {

	public static final int[] Zoom_Minutes = {60, 30, 15, 5};

	// ===== Home day =====
	public Calendar GetDBTime() { return Calendar.getInstance(); }
	public void SetDBTime(Calendar day) { }
	public boolean isToday() { return true; }
	public HashMap<String, Object> getDailySummary(boolean activity) { return new HashMap<String, Object>(); }
	public ArrayList<HashMap<String, Object>> getDailyGraph(int type) { return new ArrayList<HashMap<String, Object>>(); }
	public ArrayList<HashMap<String, Object>> getSleepGraph(int state) { return new ArrayList<HashMap<String, Object>>(); }
	public int getCurrentData(int index) { return 0; }

	// ===== main_daily_sep's day =====
	public void SetDailyTime(Calendar day) { }
	public void LoadSimpleData(int zoom) { }
	public HashMap<String, Object> getSimpleSummary() { return new HashMap<String, Object>(); }
	public boolean Simple_Data_Empty() { return true; }
	public ArrayList<HashMap<String, Object>> getSimpleGraph(int type) { return new ArrayList<HashMap<String, Object>>(); }
	public Calendar DailyDayChange(boolean forward) { return Calendar.getInstance(); }

	// ===== Workouts =====
	public void HistoryListSet() { }
	public ArrayList<HashMap<String, Object>> getHistory() { return new ArrayList<HashMap<String, Object>>(); }
	public void deleteOneHistory(int i) { }
	public int CheckHistoryNumber(int i) { return i; }
	public HashMap<String, Object> getOneHistory(int i) { return new HashMap<String, Object>(); }

	// ===== Reports =====
	public void setReportPage(int page) { }
	public int getReportPage() { return 0; }
	public void LoadWeeklyData(Calendar firstDay) { }
	public void LoadMonthlyData(Calendar firstDay) { }
	public void LoadYearlyData(Calendar firstDay) { }
	public HashMap<String, Object> getReportSummary(int range) { return new HashMap<String, Object>(); }
	public ArrayList<HashMap<String, Object>> getReportGraph(int range, int series) { return new ArrayList<HashMap<String, Object>>(); }

	// ===== Band =====
	public void PairingBLE() { }
	public void DismissBGBLE() { }
	public void Sync() { }
	public void Sync_Setting() { }
	public void MetricChange(boolean isMetric) { }
	public int getDeviceModel() { return 0; }
	public int getDeviceModel_FW() { return 0; }
}
