package com.gardenia.graphview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/** A Canvas that keeps what a view's onDraw draws: filled rects with their colour, texts, bitmaps and arcs. */
public class RecordingCanvas extends Canvas {
	public final List<Rect> rects = new ArrayList<>();
	public final List<Integer> rectColors = new ArrayList<>();
	public final List<String> texts = new ArrayList<>();
	public final List<PointF> textAt = new ArrayList<>();
	public final List<PointF> bitmapAt = new ArrayList<>();
	public final List<float[]> arcs = new ArrayList<>();

	@Override public void drawRect(Rect r, Paint p) { rects.add(new Rect(r)); rectColors.add(p.getColor()); }
	@Override public void drawText(String t, float x, float y, Paint p) { texts.add(t); textAt.add(new PointF(x, y)); }
	@Override public void drawBitmap(Bitmap b, float x, float y, Paint p) { bitmapAt.add(new PointF(x, y)); }
	@Override public void drawArc(RectF o, float start, float sweep, boolean c, Paint p) { arcs.add(new float[]{start, sweep, p.getColor()}); }
	@Override public void drawLine(float x0, float y0, float x1, float y1, Paint p) { }

	/** The rects drawn in the given colour, in drawing order. */
	public List<Rect> rectsOf(int color) {
		List<Rect> out = new ArrayList<>();
		for (int i = 0; i < rects.size(); i++) if (rectColors.get(i) == color) out.add(rects.get(i));
		return out;
	}

	/** x of the first drawing of text t, or NaN. */
	public float xOf(String t) {
		int i = texts.indexOf(t);
		return i < 0 ? Float.NaN : textAt.get(i).x;
	}
}
