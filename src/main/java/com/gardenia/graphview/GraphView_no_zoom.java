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

import com.gardenia.main.DataProcess;
import com.gardenia.nb.smartband.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * One day of one metric as bars along the hours of the day, one bar slot per
 * DataProcess.Zoom_Minutes[zoom] minutes (zoom 0..3: 24, 48, 96 or 288 slots). It is wider than
 * the screen and sits in a MyHorizontalScroll whose scroll x comes back through SetXOffset, which
 * keeps the y axis, its labels and the unit title in view.
 *
 * The data set is the day graph format written at the top of DataProcess: one map per slot with
 * Graph_Time (Integer, the slot's first minute, 0..1439) and Graph_Value (Float, in the unit
 * shown). Points are summed into this view's slots, so a list at a finer resolution than the zoom
 * is drawn at the zoom's.
 */
public class GraphView_no_zoom extends View {

	private int ScreenWidth = 0;
	private int Offset = 0;
	private int Zoom = 0;
	private boolean IntegerLabel = true;
	private String UnitTitle = "";

	private ArrayList<HashMap<String, Object>> DataSet = new ArrayList<HashMap<String, Object>>();

	private double[] ViewTouch = {0,0,0,0,0};//0:x 1:y 2:touched value 3:tag x 4:tag y

	public GraphView_no_zoom(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Stores only the position and clears the previous hit; the hit test runs in onDraw, as in
	 * GraphView_Month.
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

	/**
	 * Keeps the list by reference. A new data set drops the popup of the last touch.
	 */
	public void SetDataSet(ArrayList<HashMap<String, Object>> data) {
		DataSet = data;
		for(int i = 0; i < 5; i++)
			ViewTouch[i] = 0;
		invalidate();
	}

	public void SetUnitTitle(String utitle) {
		UnitTitle = utitle;
		invalidate();
	}

	/**
	 * true: whole-number labels and popup values (steps, minutes); false: two decimals (kcal, km,
	 * mi).
	 */
	public void SetInteger(boolean isInteger) {
		IntegerLabel = isInteger;
		invalidate();
	}

	/**
	 * zoom 0..3 picks the slot length, DataProcess.Zoom_Minutes[zoom]; the width changes with it.
	 */
	public void SetZoomsize(int zoom) {
		Zoom = zoom;
		requestLayout();
		invalidate();
	}

	public void SetScreenWidth(int w) {
		ScreenWidth = w;
		requestLayout();
		invalidate();
	}

	public void SetXOffset(int offset) {
		Offset = offset;
		invalidate();
	}

	/**
	 * The view's width in px: the axis strip, every slot of the day, and one slot of margin.
	 */
	public int GetMaxWidth() {
		return SlotX(SlotCount()+1);
	}

	/**
	 * The scroll x that puts the day's first bar just right of the y axis; 0 without data.
	 */
	public int ScrollLocation() {
		float[] Values = SlotValues();
		for(int n = 0; n < Values.length; n++){
			if(Values[n] > 0)
				return SlotX(n)-SlotX(0);
		}
		return 0;
	}

	/**
	 * The scroll x that shows the day's last bar one slot from the screen's right edge; 0 without
	 * data or when it is in view unscrolled.
	 */
	public int LastScrollLocation() {
		float[] Values = SlotValues();
		for(int n = Values.length-1; n >= 0; n--){
			if(Values[n] > 0)
				return Math.max(0, SlotX(n+2)-ScreenWidth);
		}
		return 0;
	}

	private int SlotCount(){
		return 1440/DataProcess.Zoom_Minutes[Zoom];
	}

	/**
	 * Slot n's left edge. The slot pitch is GraphView_Month's: 15 slots to the screen after the
	 * axis strip.
	 */
	private int SlotX(int n){
		return (int)(ScreenWidth/10*1.25)+n*((ScreenWidth-ScreenWidth/7)/15);
	}

	private float[] SlotValues(){
		float[] Values = new float[SlotCount()];
		for(HashMap<String, Object> OneSet : DataSet){
			Values[(Integer)OneSet.get("Graph_Time")/DataProcess.Zoom_Minutes[Zoom]] += (Float)OneSet.get("Graph_Value");
		}
		return Values;
	}

	/**
	 * Rounds the scale up to a multiple of four units of its second digit, so the quarter labels
	 * come out even: 1234 -> 1600, 987 -> 1000, 87 -> 88, 5 -> 8.
	 */
	private static int NiceScale(int max){
		int Round = 4;
		for(int v = max; v >= 100; v /= 10)
			Round *= 10;
		return max-max%Round+((max%Round == 0)?0:Round);
	}

	private String ValueText(double value){
		if(IntegerLabel)
			return String.valueOf(Math.round(value));
		return String.format(Locale.US, "%.2f", value);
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
	 * Width is GetMaxWidth, whatever the spec says; height is the measured height minus vertical
	 * padding.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(GetMaxWidth(), getMeasuredHeight()-getPaddingTop()-getPaddingBottom());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Paint paint = new Paint();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);

		int Barwidth = (ScreenWidth-ScreenWidth/7)/15;
		// The grid spans getHeight()/10 to getHeight()/10+4*LineSpace in four bands, as the month's.
		int LineSpace = (getHeight()-getHeight()/5)/4;
		int Top = getHeight()/10;
		int Base = Top+4*LineSpace;
		int Slots = SlotCount();
		int Minutes = DataProcess.Zoom_Minutes[Zoom];
		// Anything whose centre falls left of the shifted axis is not drawn, so nothing covers the
		// y labels as the graph scrolls under them.
		int AxisX = ScreenWidth/10+Offset;

		//x axis: a time label under every slot starting a labelled hour or half hour
		int[] LabelMinutes = {120, 60, 60, 30};
		paint.setColor(Color.rgb(55, 55, 55));
		paint.setTextSize(getHeight()/24);
		for(int n = 0; n < Slots; n++){
			int Minute = n*Minutes;
			if(Minute%LabelMinutes[Zoom] == 0 && AxisX < SlotX(n)+Barwidth/2){
				canvas.drawText(String.format(Locale.US, "%02d:%02d", Minute/60, Minute%60), SlotX(n), getHeight()-getHeight()/10+(int)(getHeight()/24*1.1), paint);
			}
		}

		//grid, left axis (3 px, shifted by Offset) and right border
		paint.setStyle(Style.STROKE);
		paint.setColor(Color.rgb(138, 146, 181));
		for(int i = 0; i < 5; i++){
			canvas.drawLine(AxisX, Top+i*LineSpace, SlotX(Slots+1), Top+i*LineSpace, paint);
		}
		for(int i = 0; i < 3; i++){
			canvas.drawLine(AxisX+i, Top, AxisX+i, Base, paint);
			canvas.drawLine(SlotX(Slots+1)-i, Top, SlotX(Slots+1)-i, Base, paint);
		}

		float[] Values = SlotValues();
		float max = 0;
		for(float v : Values){
			if(v > max)
				max = v;
		}
		// The scale, in the unit for whole-number labels and in hundredths for decimal ones.
		int Scale = 0;
		if(max > 0)
			Scale = NiceScale((int)Math.ceil(IntegerLabel ? max : max*100-0.001));
		double Unit = IntegerLabel ? 1 : 100;

		paint.setStyle(Style.FILL);
		paint.setColor(Color.rgb(192, 12, 48));

		if(Scale != 0){
			for(int n = 0; n < Slots; n++){
				if(Values[n] <= 0)
					continue;
				// A bar takes the left two thirds of its slot; its height is its share of the scale.
				Rect bar = new Rect(SlotX(n), Base-(int)(4*LineSpace*Values[n]*Unit/Scale), SlotX(n)+Barwidth*2/3, Base);
				if(AxisX < bar.centerX()){
					canvas.drawRect(bar, paint);

					// The later hit wins; the popup sits 120 px (its height) above the bar top, never
					// above 75.
					if(ViewTouch[0] >= bar.left && ViewTouch[0] <= bar.right && ViewTouch[1] >= bar.top && ViewTouch[1] <= bar.bottom){
						ViewTouch[2] = Values[n];
						ViewTouch[3] = bar.centerX();
						ViewTouch[4] = bar.top-120;
						if(ViewTouch[4] <= 75)
							ViewTouch[4] = 75;
					}
				}
			}

			paint.setColor(Color.rgb(55, 55, 55));
			paint.setTextSize(45);
			if(ViewTouch[2] != 0){
				// Mirrored and moved left by its width when it would pass the right edge.
				if(ViewTouch[3]+250 <= getWidth()){
					canvas.drawBitmap(getTouchBitmap(), (float)ViewTouch[3], (float)ViewTouch[4], null);
					canvas.drawText(ValueText(ViewTouch[2]), (float)ViewTouch[3]+20, (float)ViewTouch[4]+65, paint);
				}
				else{
					canvas.drawBitmap(flipImage(getTouchBitmap()), (float)ViewTouch[3]-150, (float)ViewTouch[4], null);
					canvas.drawText(ValueText(ViewTouch[2]), (float)ViewTouch[3]-150+20, (float)ViewTouch[4]+65, paint);
				}
			}

			// Labels of the top four grid lines: the scale, 3/4, 1/2 and 1/4 of it.
			paint.setTextSize(getHeight()/28);
			for(int i = 0; i < 4; i++){
				canvas.drawText(ValueText(Scale*(4-i)/4/Unit), Offset+0, Top+i*LineSpace, paint);
			}
		}
		else{
			paint.setColor(Color.rgb(55, 55, 55));
			paint.setTextSize(getHeight()/28);
			canvas.drawText("0", Offset+0, Top, paint);
		}

		//unit title
		paint.setColor(Color.rgb(192, 12, 48));
		paint.setTextSize(getHeight()/14);
		canvas.drawText(UnitTitle, AxisX, getHeight()/14, paint);
	}
}
