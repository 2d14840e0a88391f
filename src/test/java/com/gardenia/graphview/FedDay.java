package com.gardenia.graphview;

import com.gardenia.main.DataProcess;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * The application for screen tests of the graphs and widgets: DataProcess answering one stored
 * day, night, week and month in its documented formats, so the screens feed the views themselves.
 */
public class FedDay extends DataProcess {
	public int simpleZoom = -1;

	static HashMap<String, Object> map(Object... kv) {
		HashMap<String, Object> m = new HashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static ArrayList<HashMap<String, Object>> list(String k1, String k2, Object... values) {
		ArrayList<HashMap<String, Object>> l = new ArrayList<>();
		for (int i = 0; i < values.length; i += 2) l.add(map(k1, values[i], k2, values[i + 1]));
		return l;
	}

	@Override public boolean isToday() { return false; }
	@Override public int getReportPage() { return 0; }

	/** Live totals: 10000 steps, 1000 kcal, 2.50 of the distance unit. */
	@Override public int getCurrentData(int index) { return new int[]{10000, 1000, 250, 30}[index]; }

	@Override public HashMap<String, Object> getDailySummary(boolean activity) {
		if (activity)
			return map("Summary_Step", 7500, "Summary_Calories", 250000, "Summary_Distance", 62500000, "Summary_Active_Minute", 45);
		return map("Sleep_Total_Time", 420, "Sleep_Deep_Time", 60, "Sleep_Light_Time", 345, "Sleep_Wake_Time", 15,
				"Sleep_Start_Time", 22, "Sleep_End_Time", 31);
	}

	/** Steps 100 at 08:00 and 400 at 08:30; distance 1.25 at 08:30. */
	@Override public ArrayList<HashMap<String, Object>> getDailyGraph(int type) {
		if (type == 2) return list("Graph_Time", "Graph_Value", 510, 1.25f);
		return list("Graph_Time", "Graph_Value", 480, 100f, 510, 400f);
	}

	/** Deep 23:00-24:00, light 00:00-05:45, wake 21:40-22:20 and 05:45-06:00 (minutes from the evening's midnight). */
	@Override public ArrayList<HashMap<String, Object>> getSleepGraph(int state) {
		if (state == 0) return list("Graph_Time", "Graph_Length", 1380, 60);
		if (state == 1) return list("Graph_Time", "Graph_Length", 1440, 345);
		return list("Graph_Time", "Graph_Length", 1300, 40, 1785, 15);
	}

	@Override public void LoadSimpleData(int zoom) { simpleZoom = zoom; }
	@Override public boolean Simple_Data_Empty() { return false; }
	@Override public HashMap<String, Object> getSimpleSummary() { return getDailySummary(true); }

	/** The day's steps at the last loaded zoom: 100 in 08:00's slot, 400 in 08:30's. */
	@Override public ArrayList<HashMap<String, Object>> getSimpleGraph(int type) {
		return getDailyGraph(type);
	}

	@Override public Calendar DailyDayChange(boolean forward) { return Calendar.getInstance(); }

	@Override public HashMap<String, Object> getReportSummary(int range) {
		String p = range == 0 ? "Weekly" : range == 1 ? "Monthly" : "Yearly";
		return map(p + "_Summary_Step", 30000, p + "_Summary_Distance", 250000000L, p + "_Summary_Calories", 10000000,
				p + "_Summary_Active", 300, p + "_Summary_Sleep", 2400, p + "_Summary_Deep_Sleep", 600);
	}

	/** Day 0 and day 3 of the range: 5000 and 7450 in every series. */
	@Override public ArrayList<HashMap<String, Object>> getReportGraph(int range, int series) {
		ArrayList<HashMap<String, Object>> l = new ArrayList<>();
		l.add(map("Report_Data_Bar", 0, "Report_Data_TimeZone", -1, "Report_Data_Bar_Value", 5000));
		l.add(map("Report_Data_Bar", 3, "Report_Data_TimeZone", -1, "Report_Data_Bar_Value", 7450));
		return l;
	}
}
