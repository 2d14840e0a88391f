package com.gardenia.ulity;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * A HorizontalScrollView that tells its listener of every scroll, by finger, fling or scrollTo,
 * so a graph inside can keep its y axis in view.
 */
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

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if(Listener != null)
			Listener.onScrollChanged(l, t, oldl, oldt);
	}
}
