package com.gardenia.ulity;

import android.graphics.Typeface;
import android.text.style.TypefaceSpan;

public class CustomTypefaceSpan extends TypefaceSpan {

	public CustomTypefaceSpan(String family, Typeface type) {
		super(family);
	}
}
