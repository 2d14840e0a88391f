package com.gardenia.ulity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class ArcProgressbar extends View {

	public ArcProgressbar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMaxProgress(int max) {
	}

	public void setProgressNotInUiThread(int progress) {
	}

	public void setProgressNotInUiThreadNoAnimation(int progress) {
	}
}
