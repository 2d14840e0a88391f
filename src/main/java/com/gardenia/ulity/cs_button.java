/*
 * A plain Button subclass whose two constructors, one for code and one for layout inflation, pass
 * straight to Button.
 */
package com.gardenia.ulity;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class cs_button extends Button {

	public cs_button(Context context) {
		super(context);
	}

	public cs_button(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
