package com.gardenia.report;

import android.support.v4.app.Fragment;

public class Report_Week extends Fragment {

	public void DataReload(int type) {
	}
}
