package com.gardenia.ulity;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class MyHorizontalScroll extends HorizontalScrollView {

	public interface MyScrollViewListener {
		void onScrollChanged(int l, int t, int oldl, int oldt);
	}

	private MyScrollViewListener Listener;

	public MyHorizontalScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMyScrollViewListener(MyScrollViewListener listener) {
		Listener = listener;
	}
}
