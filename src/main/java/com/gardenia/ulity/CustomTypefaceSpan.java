package com.gardenia.ulity;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * A TypefaceSpan that draws and measures its text in the given Typeface (for example one loaded
 * from the assets), not in a family looked up by name. The family only goes to TypefaceSpan.
 */
public class CustomTypefaceSpan extends TypefaceSpan {

	private final Typeface NewType;

	public CustomTypefaceSpan(String family, Typeface type) {
		super(family);
		NewType = type;
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setTypeface(NewType);
	}

	@Override
	public void updateMeasureState(TextPaint paint) {
		paint.setTypeface(NewType);
	}
}
