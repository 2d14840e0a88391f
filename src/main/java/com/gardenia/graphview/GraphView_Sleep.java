package com.gardenia.graphview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.gardenia.nb.smartband.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One night's sleep along a time line of quarter hours from a whole start hour: deep sleep, light
 * sleep and wake as bars of falling height in main_sleepview's colours. Eight hours fill the
 * screen between margins of a tenth of it; a longer night makes the view wider than the screen,
 * inside main_sleepview's HorizontalScrollView.
 *
 * Each list is the sleep segment format written at the top of DataProcess: one map per run of one
 * state, with Graph_Time (Integer, its first minute counted from midnight of the day the sleep
 * started) and Graph_Length (Integer, minutes). The part of a run outside the time line is not
 * drawn.
 */
public class GraphView_Sleep extends View {

	private static final int[][] StateColor = {{45, 87, 160}, {28, 177, 238}, {252, 128, 37}};

	private int ScreenWidth = 0;
	private int StartHour = 0;
	private int Quarters = 32;
	private String Title = "";

	// 0 deep, 1 light, 2 wake, the order of DataProcess.getSleepGraph.
	@SuppressWarnings("unchecked")
	private ArrayList<HashMap<String, Object>>[] Sleep = new ArrayList[]{
			new ArrayList<HashMap<String, Object>>(), new ArrayList<HashMap<String, Object>>(), new ArrayList<HashMap<String, Object>>()};

	private double[] ViewTouch = {0,0,0,0,0};//0:x 1:y 2:touched minutes 3:tag x 4:tag y

	public GraphView_Sleep(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Stores only the position and clears the previous hit; the hit test runs in onDraw.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent e){
		ViewTouch[0] = e.getX();
		ViewTouch[1] = e.getY();
		ViewTouch[2] = 0;
		ViewTouch[3] = 0;
		ViewTouch[4] = 0;
		invalidate();

		return super.onTouchEvent(e);
	}

	public void setScreenSize(int w) {
		ScreenWidth = w;
	}

	/**
	 * The time line starts at startHour:00 (0..23) and lasts quarterHours quarters of an hour.
	 */
	public void setTimeLine(int startHour, int quarterHours) {
		StartHour = startHour;
		Quarters = quarterHours;
	}

	public void setTitleString(String title) {
		Title = title;
	}

	public void setDeepSleep(ArrayList<HashMap<String, Object>> data) {
		Sleep[0] = data;
	}

	public void setLightSleep(ArrayList<HashMap<String, Object>> data) {
		Sleep[1] = data;
	}

	public void setWakeTime(ArrayList<HashMap<String, Object>> data) {
		Sleep[2] = data;
	}

	/**
	 * Applies the setters above: measures again for the time line's width, drops the popup of the
	 * last touch and redraws.
	 */
	public void Redraw() {
		for(int i = 0; i < 5; i++)
			ViewTouch[i] = 0;
		requestLayout();
		invalidate();
	}

	private int QuarterWidth(){
		return (ScreenWidth-ScreenWidth/10*2)/32;
	}

	/**
	 * x of a minute counted from midnight of the day the sleep started.
	 */
	private int MinuteX(int minute){
		return ScreenWidth/10+(minute-StartHour*60)*QuarterWidth()/15;
	}

	private Bitmap getTouchBitmap(){
		return Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.charttag), 150, 120, false);
	}

	private Bitmap flipImage(Bitmap src){
		Matrix matrix = new Matrix();
		matrix.preScale(-1.0f, 1.0f);
		return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
	}

	/**
	 * Width: the time line and both margins, at least the screen; height: the measured height
	 * minus vertical padding.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(Math.max(ScreenWidth, ScreenWidth/10*2+Quarters*QuarterWidth()), getMeasuredHeight()-getPaddingTop()-getPaddingBottom());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Paint paint = new Paint();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);

		int Top = getHeight()/5;
		int Base = getHeight()-getHeight()/5;
		int Begin = StartHour*60;
		int End = Begin+Quarters*15;

		// Deep sleep bars are full height, light two thirds, wake one third.
		paint.setStyle(Style.FILL);
		for(int s = 0; s < 3; s++){
			paint.setColor(Color.rgb(StateColor[s][0], StateColor[s][1], StateColor[s][2]));
			for(HashMap<String, Object> OneSet : Sleep[s]){
				int From = Math.max(Begin, (Integer)OneSet.get("Graph_Time"));
				int To = Math.min(End, (Integer)OneSet.get("Graph_Time")+(Integer)OneSet.get("Graph_Length"));
				if(To <= From)
					continue;

				Rect bar = new Rect(MinuteX(From), Base-(Base-Top)*(3-s)/3, MinuteX(To), Base);
				canvas.drawRect(bar, paint);

				// The popup shows the whole run's length and sits 120 px (its height) above the bar
				// top, never above 0.
				if(ViewTouch[0] >= bar.left && ViewTouch[0] <= bar.right && ViewTouch[1] >= bar.top && ViewTouch[1] <= bar.bottom){
					ViewTouch[2] = (Integer)OneSet.get("Graph_Length");
					ViewTouch[3] = bar.centerX();
					ViewTouch[4] = Math.max(0, bar.top-120);
				}
			}
		}

		//time line: base line and a tick with the hour at every whole hour
		paint.setColor(Color.rgb(138, 146, 181));
		paint.setStyle(Style.STROKE);
		canvas.drawLine(MinuteX(Begin), Base, MinuteX(End), Base, paint);
		paint.setColor(Color.rgb(55, 55, 55));
		paint.setStyle(Style.FILL);
		paint.setTextSize(getHeight()/14);
		for(int q = 0; q <= Quarters; q += 4){
			int x = MinuteX(Begin+q*15);
			canvas.drawLine(x, Base, x, Base+getHeight()/40, paint);
			String Hour = String.valueOf((StartHour+q/4)%24);
			canvas.drawText(Hour, x-paint.measureText(Hour)/2, Base+getHeight()/40+getHeight()/14, paint);
		}

		if(ViewTouch[2] != 0){
			// Example: 135 -> "2h15m", 45 -> "45m", as GraphView_Month shows sleep.
			String SleepTime = ((int)ViewTouch[2]/60 > 0 ? ((int)ViewTouch[2]/60)+"h" : "")+((int)ViewTouch[2]%60)+"m";
			paint.setTextSize((int)ViewTouch[2]/60 > 0 ? 35 : 45);
			if(ViewTouch[3]+250 <= getWidth()){
				canvas.drawBitmap(getTouchBitmap(), (float)ViewTouch[3], (float)ViewTouch[4], null);
				canvas.drawText(SleepTime, (float)ViewTouch[3]+20, (float)ViewTouch[4]+65, paint);
			}
			else{
				canvas.drawBitmap(flipImage(getTouchBitmap()), (float)ViewTouch[3]-150, (float)ViewTouch[4], null);
				canvas.drawText(SleepTime, (float)ViewTouch[3]-150+10, (float)ViewTouch[4]+65, paint);
			}
		}

		//title
		paint.setColor(Color.rgb(192, 12, 48));
		paint.setTextSize(getHeight()/10);
		canvas.drawText(Title, ScreenWidth/10, getHeight()/10, paint);
	}
}
