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
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * Report_Week's bar graph: GraphView_Month's API, maps and value scales for the seven days from
 * setStartDate. Each day takes one bar slot (more when a record's Report_Data_TimeZone asks for
 * them, as in the month), and the slots spread over the view, twice the screen wide, inside a
 * MyHorizontalScroll whose scroll x comes back through setXOffset to keep the y axis in view.
 */
public class GraphView_Week extends View {

	private static final String[] DayLetter = {"S", "M", "T", "W", "T", "F", "S"};

	private Calendar DataDate = Calendar.getInstance();

	private String Title = "";
	private int GraphType = 0;
	private int ScreenWidth = 0;
	private int Offset = 0;

	private ArrayList<HashMap<String, Object>> Weekly_Graph_Distance = null;
	private ArrayList<HashMap<String, Object>> Weekly_Graph_Step = null;
	private ArrayList<HashMap<String, Object>> Weekly_Graph_Calories = null;
	private ArrayList<HashMap<String, Object>> Weekly_Graph_Sleep = null;
	private ArrayList<HashMap<String, Object>> Weekly_Graph_Active = null;

	private double[] ViewTouch = {0,0,0,0,0};//0:x 1:y 2:touched value 3:tag x 4:tag y

	private String UnitTitle = "";

	public GraphView_Week(Context context, AttributeSet attrs) {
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

	/**
	 * Drops the stored touch, so the next draw shows no popup. It does not redraw by itself.
	 */
	public void InitTouch() {
		for(int i = 0; i < 5; i++)
			ViewTouch[i] = 0;
	}

	public void SetUnitTitle(String utitle) {
		UnitTitle = utitle;
	}

	/**
	 * Keep the list by reference and do not redraw; call UiUpdate. Each map needs Integer values
	 * under Report_Data_Bar (day 0..6 from the start date), Report_Data_TimeZone and
	 * Report_Data_Bar_Value.
	 */
	public void SetWeely_Distance_Data(ArrayList<HashMap<String, Object>> arr) {
		Weekly_Graph_Distance = arr;
	}

	public void SetWeely_Step_Data(ArrayList<HashMap<String, Object>> arr) {
		Weekly_Graph_Step = arr;
	}

	public void SetWeely_Calories_Data(ArrayList<HashMap<String, Object>> arr) {
		Weekly_Graph_Calories = arr;
	}

	public void SetWeely_Sleep_Data(ArrayList<HashMap<String, Object>> arr) {
		Weekly_Graph_Sleep = arr;
	}

	public void SetWeely_Active_Data(ArrayList<HashMap<String, Object>> arr) {
		Weekly_Graph_Active = arr;
	}

	/**
	 * graph picks the list drawn: 0 distance, 1 calories, 2 step, 3 sleep, 4 active.
	 */
	public void setGraphTitle(String title, int graph) {
		Title = title;
		GraphType = graph;
	}

	/**
	 * Set it before layout: the width is twice this.
	 */
	public void setScreenSize(int w) {
		ScreenWidth = w;
	}

	public void setXOffset(int offset) {
		Offset = offset;
		invalidate();
	}

	public void UiUpdate() {
		invalidate();
	}

	/**
	 * Only the instant is copied: the first of the seven days.
	 */
	public void setStartDate(Calendar Start) {
		DataDate.setTime(Start.getTime());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(ScreenWidth*2, getMeasuredHeight()-getPaddingTop()-getPaddingBottom());
	}

	private ArrayList<HashMap<String, Object>> GraphData(){
		switch(GraphType){
		case 0: return Weekly_Graph_Distance;
		case 1: return Weekly_Graph_Calories;
		case 2: return Weekly_Graph_Step;
		case 3: return Weekly_Graph_Sleep;
		case 4: return Weekly_Graph_Active;
		default: return null;
		}
	}

	/**
	 * GraphView_Month's scales: distance (1/100 of the unit) by 20 below 1000, else 100;
	 * calories at least 1000, by 200 below 10000, else 1000; steps by 200 below 10000, else 1000;
	 * sleep minutes snapped to 8, 12, 16, 20 or 24 hours; active minutes by 10.
	 */
	private int ScaleMax(int max){
		if(GraphType == 0)
			return (max < 1000) ? RoundUp(max, 20) : RoundUp(max, 100);
		if(GraphType == 1)
			return (max < 1000) ? 1000 : (max < 10000) ? RoundUp(max, 200) : RoundUp(max, 1000);
		if(GraphType == 2)
			return (max < 10000) ? RoundUp(max, 200) : RoundUp(max, 1000);
		if(GraphType == 3)
			return (max > 1200) ? 1440 : (max > 960) ? 1200 : (max > 720) ? 960 : (max > 480) ? 720 : 480;
		return RoundUp(max, 10);
	}

	private static int RoundUp(int max, int step){
		return max-max%step+((max%step == 0)?0:step);
	}

	/**
	 * A grid label: hundredths with two decimals for distance, hours for sleep, else the value.
	 */
	private String YLabel(int value){
		if(GraphType == 0)
			return String.format(Locale.US, "%.2f", value/100.0);
		if(GraphType == 3)
			return String.valueOf(value/60);
		return String.valueOf(value);
	}

	/**
	 * The popup: distance as in YLabel, sleep as hours and minutes (135 -> "2h15m"), else the
	 * value.
	 */
	private String PopupText(int value){
		if(GraphType == 3)
			return (value/60 > 0 ? (value/60)+"h" : "")+(value%60)+"m";
		if(GraphType == 0)
			return YLabel(value);
		return String.valueOf(value);
	}

	private Bitmap getTouchBitmap(){
		return Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.charttag), 150, 120, false);
	}

	private Bitmap flipImage(Bitmap src){
		Matrix matrix = new Matrix();
		matrix.preScale(-1.0f, 1.0f);
		return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		ArrayList<HashMap<String, Object>> Data = GraphData();

		// Slots per day, at least 1: a record with TimeZone t sits in slot t+1 of its day, as in
		// GraphView_Month. Report_Data_Bar must be 0..6.
		int[] BarNumber = {1, 1, 1, 1, 1, 1, 1};
		if(Data != null){
			for(HashMap<String, Object> OneSet : Data){
				int BarCounter = ((Integer)OneSet.get("Report_Data_TimeZone"))+2;
				int Bar = (Integer)OneSet.get("Report_Data_Bar");
				if(BarCounter > BarNumber[Bar])
					BarNumber[Bar] = BarCounter;
			}
		}
		int Total_Bar = 0;
		for(int n : BarNumber)
			Total_Bar += n;

		Paint paint = new Paint();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Style.FILL);

		// Slot n starts at X0+n*Barwidth; the slots and one more for the border fill the view.
		int X0 = (int)(ScreenWidth/10*1.25);
		int Barwidth = (ScreenWidth*2-X0)/(Total_Bar+1);
		int LineSpace = (getHeight()-getHeight()/5)/4;
		int Top = getHeight()/10;
		int Base = Top+4*LineSpace;
		int AxisX = ScreenWidth/10+Offset;
		int Border = X0+Total_Bar*Barwidth+Barwidth/2;

		//x axis: the weekday letter centred under each slot of a day and the day of month under its last
		Calendar Day = Calendar.getInstance();
		Day.setTime(DataDate.getTime());
		paint.setTextSize(getHeight()/24);
		int Slot = 0;
		for(int i = 0; i < 7; i++){
			int Weekday = Day.get(Calendar.DAY_OF_WEEK);
			paint.setColor(Weekday == Calendar.SUNDAY ? Color.rgb(242, 5, 76) : Color.rgb(55, 55, 55));
			for(int k = 0; k < BarNumber[i]; k++, Slot++){
				if(AxisX < X0+Slot*Barwidth+Barwidth/2)
					canvas.drawText(DayLetter[Weekday-1], X0+Slot*Barwidth+Barwidth/2-paint.measureText(DayLetter[Weekday-1])/2, getHeight()-getHeight()/10+(int)(getHeight()/24*1.1), paint);
			}
			paint.setColor(Color.rgb(55, 55, 55));
			String Date = String.valueOf(Day.get(Calendar.DAY_OF_MONTH));
			if(AxisX < X0+(Slot-1)*Barwidth+Barwidth/2)
				canvas.drawText(Date, X0+(Slot-1)*Barwidth+Barwidth/2-paint.measureText(Date)/2, getHeight()-getHeight()/10+(int)(getHeight()/24*2.2), paint);
			Day.add(Calendar.DAY_OF_YEAR, 1);
		}

		//grid, left axis (3 px, shifted by Offset) and right border
		paint.setStyle(Style.STROKE);
		paint.setColor(Color.rgb(138, 146, 181));
		for(int i = 0; i < 5; i++){
			canvas.drawLine(AxisX, Top+i*LineSpace, Border, Top+i*LineSpace, paint);
		}
		for(int i = 0; i < 3; i++){
			canvas.drawLine(AxisX+i, Top, AxisX+i, Base, paint);
			canvas.drawLine(Border-i, Top, Border-i, Base, paint);
		}

		int max_data = 0;
		if(Data != null && Data.size() > 0){
			for(HashMap<String, Object> OneSet : Data){
				if((Integer)OneSet.get("Report_Data_Bar_Value") >= max_data)
					max_data = (Integer)OneSet.get("Report_Data_Bar_Value");
			}
			max_data = ScaleMax(max_data);
		}

		if(max_data != 0){
			paint.setStyle(Style.FILL);
			paint.setColor(Color.rgb(192, 12, 48));
			for(HashMap<String, Object> OneSet : Data){
				int data = (Integer)OneSet.get("Report_Data_Bar_Value");
				int day = (Integer)OneSet.get("Report_Data_Bar");
				int barv = ((Integer)OneSet.get("Report_Data_TimeZone"))+1;
				for(int k = 0; k < day; k++)
					barv += BarNumber[k];

				// The bar takes the middle third of its slot; its height is its share of the scale.
				Rect bar = new Rect(X0+barv*Barwidth+Barwidth/3, Base-4*LineSpace*data/max_data, X0+barv*Barwidth+Barwidth*2/3, Base);
				if(AxisX < bar.centerX()){
					canvas.drawRect(bar, paint);

					// The later hit wins; the popup sits 120 px (its height) above the bar top,
					// never above 75.
					if(ViewTouch[0] >= bar.left && ViewTouch[0] <= bar.right && ViewTouch[1] >= bar.top && ViewTouch[1] <= bar.bottom){
						ViewTouch[2] = data;
						ViewTouch[3] = bar.centerX();
						ViewTouch[4] = bar.top-120;
						if(ViewTouch[4] <= 75)
							ViewTouch[4] = 75;
					}
				}
			}

			paint.setColor(Color.rgb(55, 55, 55));
			if(ViewTouch[2] != 0){
				String Text = PopupText((int)ViewTouch[2]);
				paint.setTextSize((GraphType == 3 && (int)ViewTouch[2]/60 > 0) ? 35 : 45);
				// Mirrored and moved left by its width when it would pass the right edge.
				if(ViewTouch[3]+250 <= getWidth()){
					canvas.drawBitmap(getTouchBitmap(), (float)ViewTouch[3], (float)ViewTouch[4], null);
					canvas.drawText(Text, (float)ViewTouch[3]+20, (float)ViewTouch[4]+65, paint);
				}
				else{
					canvas.drawBitmap(flipImage(getTouchBitmap()), (float)ViewTouch[3]-150, (float)ViewTouch[4], null);
					canvas.drawText(Text, (float)ViewTouch[3]-150+20, (float)ViewTouch[4]+65, paint);
				}
			}

			// Labels of the top four grid lines: the scale, 3/4, 1/2 and 1/4 of it.
			paint.setTextSize(getHeight()/28);
			for(int i = 0; i < 4; i++){
				canvas.drawText(YLabel(max_data*(4-i)/4), Offset+0, Top+i*LineSpace, paint);
			}
		}
		else{
			paint.setStyle(Style.FILL);
			paint.setColor(Color.rgb(55, 55, 55));
			paint.setTextSize(getHeight()/28);
			canvas.drawText("0", Offset+0, Top, paint);
		}

		//GraphTitle
		paint.setColor(Color.rgb(192, 12, 48));
		paint.setTextSize(getHeight()/14);
		if(GraphType >= 0 && GraphType <= 4)
			canvas.drawText(Title+" (x "+UnitTitle+")", AxisX, getHeight()/14, paint);
	}
}
