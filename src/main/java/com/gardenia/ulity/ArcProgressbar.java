package com.gardenia.ulity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

/**
 * The goal arc: a 270 degree track open at the bottom, filled clockwise from its lower left end by
 * progress/max, full at or past max. Both setters may be called from any thread; the change is
 * made on the main thread.
 */
public class ArcProgressbar extends View {

	private static final float StartAngle = 135;
	private static final float FullSweep = 270;
	// The animated fill reaches its value in Frames steps, FrameDelay ms apart (half a second).
	private static final int Frames = 25;
	private static final int FrameDelay = 20;

	private int MaxProgress = 100;
	private int Progress = 0;
	private int Target = 0;
	private int Frame = 0;

	private final Handler UiHandler = new Handler(Looper.getMainLooper());
	private final Runnable FillStep = new Runnable() {
		public void run() {
			Frame++;
			Progress = (int)((long)Target*Frame/Frames);
			invalidate();
			if(Frame < Frames)
				UiHandler.postDelayed(this, FrameDelay);
		}
	};

	public ArcProgressbar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMaxProgress(int max) {
		MaxProgress = max;
		postInvalidate();
	}

	/**
	 * Fills the arc from empty up to progress, replacing any fill still running.
	 */
	public void setProgressNotInUiThread(final int progress) {
		UiHandler.post(new Runnable() {
			public void run() {
				UiHandler.removeCallbacks(FillStep);
				Target = progress;
				Frame = 0;
				Progress = 0;
				invalidate();
				UiHandler.postDelayed(FillStep, FrameDelay);
			}
		});
	}

	public void setProgressNotInUiThreadNoAnimation(final int progress) {
		UiHandler.post(new Runnable() {
			public void run() {
				UiHandler.removeCallbacks(FillStep);
				Target = progress;
				Progress = progress;
				invalidate();
			}
		});
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// A square centred in the view, inset by half the stroke so the arc stays inside.
		float Size = Math.min(getWidth()-getPaddingLeft()-getPaddingRight(), getHeight()-getPaddingTop()-getPaddingBottom());
		float Stroke = Size/10;
		float Left = getPaddingLeft()+(getWidth()-getPaddingLeft()-getPaddingRight()-Size)/2+Stroke/2;
		float Top = getPaddingTop()+(getHeight()-getPaddingTop()-getPaddingBottom()-Size)/2+Stroke/2;
		RectF Oval = new RectF(Left, Top, Left+Size-Stroke, Top+Size-Stroke);

		Paint paint = new Paint();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(Stroke);
		paint.setStrokeCap(Paint.Cap.ROUND);

		paint.setColor(Color.rgb(225, 225, 225));
		canvas.drawArc(Oval, StartAngle, FullSweep, false, paint);

		float Sweep = (Progress >= MaxProgress) ? FullSweep : FullSweep*Progress/MaxProgress;
		if(Sweep > 0){
			paint.setColor(Color.rgb(192, 12, 48));
			canvas.drawArc(Oval, StartAngle, Sweep, false, paint);
		}
	}
}
