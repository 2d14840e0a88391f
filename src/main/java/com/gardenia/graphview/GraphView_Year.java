/*
 * Draws one year of weekly values as a wide bar chart, with entry i of the selected list drawn in
 * week slot i of 53 slots, for one of five metrics chosen by GraphType (0 distance, 1 calories, 2
 * steps, 3 sleep, 4 active). Callers pass the lists through the SetWeely_* setters, pick the
 * metric and title with setGraphTitle, give the screen width with setScreenSize before layout, and
 * set the year with setStartDate. onMeasure then makes the view twice the screen width. Each
 * onDraw draws the grid, week numbers and Calendar-derived month separators, scales bars to a
 * rounded-up maximum, and paints a left strip with Y labels shifted by Offset. onTouchEvent stores
 * the touch point and redraws, and onDraw hit-tests the bars against it to place a value tag.
 */
package com.gardenia.graphview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.gardenia.nb.smartband.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * Graph Bar View.
 *
 */
public class GraphView_Year extends View{
	/**
	 * Only the YEAR field is read. onDraw uses it to find where each month starts among the week
	 * slots.
	 */
	private Calendar DataDate = Calendar.getInstance();
	private String Title = "";
	private int GraphType = 0;
	
	/**
	 * Set through setScreenSize. ScreenWidth/10 is the left margin of the plot in every draw call,
	 * and onMeasure makes the view ScreenWidth*2 wide, so a value of 0 gives a view of width 0.
	 */
	private int ScreenWidth = 0;
	/**
	 * Horizontal shift applied only to the left-edge items: the axis cover strip, the Y labels,
	 * the left axis line, the title and "WK". The bars and week labels keep their own positions.
	 */
	private int Offset = 0;
	private String[] MonthName = {"Jan","Feb","Mar","Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec"};
	
	/**
	 * Each list holds one map per week. onDraw reads the Integer under "Report_Data_Bar_Value" as
	 * the bar height and also casts "Report_Data_Bar" to Integer, so both keys must hold Integer
	 * values.
	 */
	private ArrayList<HashMap<String, Object>> Year_Graph_Distance = null;
	private ArrayList<HashMap<String, Object>> Year_Graph_Step = null;
	private ArrayList<HashMap<String, Object>> Year_Graph_Calories = null;
	private ArrayList<HashMap<String, Object>> Year_Graph_Sleep = null;
	private ArrayList<HashMap<String, Object>> Year_Graph_Active = null;
	
	/**
	 * This state outlives a single draw. onDraw only ever writes the hit fields, so a tag stays
	 * visible across later redraws (for example after setXOffset) until a new touch or InitTouch
	 * clears it.
	 */
	private double ViewTouch[] = {0,0,0,0,0};//0:x 1:y 2:touched value 3:tag x 4:tag y
	
	private String UnitTitle = "";
	
	public GraphView_Year(Context context) {
		super(context);
	}
	
	public GraphView_Year(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Stores the raw point in view coordinates and clears the previous hit. The redraw then
		// repeats the hit test against the bars with the new point.
		ViewTouch[0] = event.getX();
		ViewTouch[1] = event.getY();
		ViewTouch[2] = 0;
		ViewTouch[3] = 0;
		ViewTouch[4] = 0;
		invalidate();
		
		// Returns whatever the base View handling returns, so how many events of one gesture reach
		// this method depends on that result.
		return super.onTouchEvent(event);
	}
	
	public void InitTouch()
	{
		// Clearing all five slots is the only way to drop a tag without a new touch, because
		// onDraw never resets them itself.
		for(int i=0; i<5; i++)
			ViewTouch[i] = 0;
	}
	
	public void SetUnitTitle(String utitle)
	{
		UnitTitle = utitle;
	}
	
	private Bitmap getTouchBitmap()  
	 {
	     // The image is decoded and scaled again on every call, which happens once for each draw
	     // that shows a tag.
	     Bitmap drawablesView = BitmapFactory.decodeResource(getResources() ,R.drawable.charttag);
	     // The fixed 200x160 size is tied to onDraw: tags are lifted 160 px above the bar top, and
	     // flipped tags are drawn 200 px to the left of the bar centre.
	     drawablesView = Bitmap.createScaledBitmap(drawablesView, 200, 160, false);
		 
	     return drawablesView;
	 }
	
	public Bitmap flipImage(Bitmap src, int type) {
        // 創建操作圖片用的矩陣物件
        Matrix matrix = new Matrix();

        // preScale with -1 on one axis mirrors the image. createBitmap then returns a new mirrored
        // copy of the same size. Any other type returns null.
        if (type == GraphView_Year.FLIP_VERTICAL) {
            // 執行圖片的垂直翻轉
            matrix.preScale(1.0f, -1.0f);
        } else if (type == GraphView_Year.FLIP_HORIZONTAL) {
            // 執行圖片的水平翻轉
            matrix.preScale(-1.0f, 1.0f);
        } else {
            // 圖片錯誤，返回空值
            return null;
        }

        // 創建並返回翻轉後的圖片物件
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }
	
	// 翻轉圖片的方向
    public static final int FLIP_VERTICAL = 1;
    public static final int FLIP_HORIZONTAL = 2;
	
	public void SetWeely_Distance_Data(ArrayList<HashMap<String, Object>> data)
	{
		// These setters only store the list reference. Nothing is redrawn until invalidate runs,
		// through setXOffset, UiUpdate or a touch.
		Year_Graph_Distance = data;
	}
	public void SetWeely_Step_Data(ArrayList<HashMap<String, Object>> data)
	{
		Year_Graph_Step = data;
	}
	public void SetWeely_Calories_Data(ArrayList<HashMap<String, Object>> data)
	{
		Year_Graph_Calories = data;
	}
	public void SetWeely_Sleep_Data(ArrayList<HashMap<String, Object>> data)
	{
		Year_Graph_Sleep = data;
	}
	public void SetWeely_Active_Data(ArrayList<HashMap<String, Object>> data)
	{
		Year_Graph_Active = data;
	}
	
	public void setGraphTitle(String title, int type)
	{
		Title = title;
		// The type selects both the data branch in onDraw and whether the title is drawn at all.
		// The title is drawn only for 0 to 4.
		GraphType = type;
	}
	
	public void setScreenSize(int width)
	{
		// Call this before layout, because onMeasure reads it to size the view.
		ScreenWidth = width;
	}
	
	public void setXOffset(int value)
	{
		// invalidate is needed here because the cover strip and labels are placed with Offset at
		// draw time.
		Offset = value;
		
		//Trigger the View onDraw
		invalidate();
	}
	
	/**
	 * Requests a redraw after new lists or a new title have been set.
	 */
	public void UiUpdate()
	{
		invalidate();
	}
	public void setStartDate(Calendar Start)
	{
		// Copies the instant rather than keeping a reference, so later changes to the caller's
		// Calendar do not affect the chart.
		DataDate.setTime(Start.getTime());
	}
	
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure must run first so that getMeasuredHeight returns the height chosen by
        // the parent.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Get View dimension
        int width = this.getMeasuredWidth();
        int height = this.getMeasuredHeight();

        // Get draw area
        int widthWithoutPadding = width - this.getPaddingLeft()
                - this.getPaddingRight();
        int heigthWithoutPadding = height - this.getPaddingTop()
                - this.getPaddingBottom();
        
        // The width is forced to twice the screen width whatever the parent offers. The height is
        // the measured height minus the top and bottom padding.
        this.setMeasuredDimension(ScreenWidth*2, heigthWithoutPadding);
    }
	
	@Override
	protected void onDraw(Canvas canvas) {
		//Set anti-aliased
		Paint paint = new Paint();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.rgb(138, 146, 181));
		
		// The plot band spans the lower four fifths of the height, split into four gaps. With a
		// height of 500 this gives (500-100)/4 = 100, so grid lines sit at 80, 180, 280, 380 and
		// 480, counting from the top at h*4/25.
		int LineSpace = (this.getHeight()-(this.getHeight()/5)) / 4;
		
		// Five horizontal grid lines run from the left margin (shifted by Offset) to the right
		// edge of the view, from h*4/25 down to the baseline at h*4/25 + 4*LineSpace.
		for(int j=0; j<5; j++) {
			for(int i=0; i<3; i++) {
				canvas.drawLine(ScreenWidth/10+Offset, (this.getHeight()*4/25)+(j*LineSpace), this.getWidth(), (this.getHeight()*4/25)+(j*LineSpace), paint);
			}	
		}
		
		// Three adjacent one-pixel lines at x, x+1 and x+2 make a three-pixel left axis, which
		// moves with Offset.
		for(int i=0; i<3; i++) {
			canvas.drawLine((ScreenWidth/10)+i+Offset, this.getHeight()*4/25, (ScreenWidth/10)+i+Offset, (this.getHeight()*4/25)+(LineSpace*4), paint);
		}
		
		for(int i=0; i<3; i++) {
			canvas.drawLine((this.getWidth())+i, this.getHeight()*4/25, (this.getWidth())-1-i, (this.getHeight()*4/25)+(LineSpace*4), paint);
		}
		
		// The width after a margin of 1.25 times ScreenWidth/10 is split into 53 week slots, using
		// integer division. With ScreenWidth 1080 and a width of 2160: 108*1.25 = 135, and
		// (2160-135)/53 = 38.
		float barwidth = ((int)(this.getWidth()-(int)(ScreenWidth/10*1.25)) / 53);
		paint.setTextSize((int)(this.getHeight()/45));
		paint.setColor(Color.rgb(55, 55, 55));
		String txt = "1"; 
		// The width of "1" at this size is reused as an inset on each side of every bar, leaving a
		// gap between neighbouring bars.
		int Textwidth = (int)paint.measureText(txt, 0, txt.length());
		
		for(int i=0; i<53; i++) {
			// Week numbers 1 to 53 are centred in their slots near the bottom edge, at height -
			// height/55.
			canvas.drawText(String.valueOf(i+1), (ScreenWidth/10)+(i*barwidth)+barwidth/2-paint.measureText(String.valueOf(i+1))/2, this.getHeight()-(this.getHeight()/55), paint);
		}
		
		paint.setColor(Color.rgb(55, 55, 55));
		
		Calendar TempCal = Calendar.getInstance();
		// Week numbering follows the rules of the default-locale Calendar from getInstance, so
		// month boundaries can shift with locale.
		int[][] NumberOfWeekLine = new int[12][2];//0 : week of year 1: day of week
		for(int i=0; i<12; i++) {
			// set(year, month, 1) moves to the first day of each month in the chart's year. The
			// other fields keep the current time.
			TempCal.set(DataDate.get(Calendar.YEAR), i, 1);
			NumberOfWeekLine[i][0] = TempCal.get(Calendar.WEEK_OF_YEAR);
			NumberOfWeekLine[i][1] = TempCal.get(Calendar.DAY_OF_WEEK);
		}
		
		float []MiddleSpace = new float[13]; 
		for(int i=0; i<12; i++) {
			float widthmiddle = 0;
			// A month that starts mid-week places its separator partway into that week's slot. For
			// example, if the 1st is a Wednesday (DAY_OF_WEEK 4) and barwidth is 38, the shift is
			// (38-20)*3/7 ≈ 7.7.
			if(NumberOfWeekLine[i][1] != 1)//Not Sunday
				widthmiddle = ((barwidth-20)*(NumberOfWeekLine[i][1]-1)/7);
			
			// Sunday gives 0 and is moved 10 px left, which cancels the +10 added below.
			if(widthmiddle==0)
				widthmiddle = -10;//Move to Left Side
			
			// January gets no separator line. Slot 0 instead holds the left margin, and slot 12
			// holds a right bound 25 px inside the edge, so the twelve month names have thirteen
			// boundaries.
			if(i != 0) {
				canvas.drawLine((ScreenWidth/10)+((NumberOfWeekLine[i][0]-1)*barwidth)+10+widthmiddle, this.getHeight()*4/25, (ScreenWidth/10)+((NumberOfWeekLine[i][0]-1)*barwidth)+10+widthmiddle, (this.getHeight()*4/25)+(LineSpace*4), paint);
				// With March starting in week 9 on a Wednesday, ScreenWidth/10 = 108 and barwidth
				// = 38, the line lands at 108 + 8*38 + 10 + 7.7 ≈ 429.7.
				MiddleSpace[i] = (ScreenWidth/10)+((NumberOfWeekLine[i][0]-1)*barwidth)+10+widthmiddle;
			}
			else {
				MiddleSpace[0] = ScreenWidth/10;
				MiddleSpace[12] = this.getWidth()-25;
			}
		}
		
		paint.setTextSize((int)(this.getHeight()/18));
		paint.setColor(Color.rgb(55, 55, 55));
		for(int i=0; i<12; i++) {
			// Each month name is centred between its own boundary and the next one, just above the
			// top grid line at h*4/25 - h/24.
			canvas.drawText(MonthName[i], MiddleSpace[i]+((MiddleSpace[i+1]-MiddleSpace[i])/2)-paint.measureText(MonthName[i])/2, this.getHeight()*4/25-(this.getHeight()/24), paint);
		}
		
		// Only one branch below matches GraphType, so max_data is set by that branch alone. It
		// stays 0 if the type is not 0 to 4, if the list is empty, or if the values round to 0.
		// That case falls through to the bare "0" axis at the end.
		int max_data = 0;
		//Draw the data
		paint.setColor(Color.rgb(192, 12, 48));
		paint.setStyle(Paint.Style.FILL);
		// The list for the selected type must have been set first, since size() is called on it
		// directly.
		if(GraphType == 0 && Year_Graph_Distance.size()>0) {//Annual Distance
			for(int i=0; i<Year_Graph_Distance.size(); i++) {
				if((Integer)Year_Graph_Distance.get(i).get("Report_Data_Bar_Value") >= max_data)
					max_data = (Integer)Year_Graph_Distance.get(i).get("Report_Data_Bar_Value");
			}
			//Round the max data up to a multiple of 20 (below 1000) or 100
			if(max_data<1000)
				max_data = (max_data-(max_data%20))+((max_data%20)==0?0:20);
			else
				max_data = (max_data-(max_data%100))+((max_data%100)==0?0:100);
			
			// This guard prevents division by zero in the bar heights. For distance it is reached
			// only when every value is 0.
			if(max_data != 0) {
				for(int i=0; i<Year_Graph_Distance.size(); i++) {
					int data = (Integer)Year_Graph_Distance.get(i).get("Report_Data_Bar_Value");
					int DataBar = (Integer)Year_Graph_Distance.get(i).get("Report_Data_Bar");
					
					// The bar top is baseline - LineSpace*4*data/max_data, computed in integer
					// arithmetic. With LineSpace 100, data 650 and max 1300: 400*650/1300 = 200,
					// so the top is at 480-200 = 280.
					Rect Databar =  new Rect((int)((ScreenWidth/10) + (i*barwidth) + Textwidth/2),(int)((this.getHeight()*4/25)+(LineSpace*4) - (LineSpace*4*data/max_data)),
							                 (int)((ScreenWidth/10) + (i*barwidth) + barwidth - Textwidth/2),  (int)((this.getHeight()*4/25)+(LineSpace*4)));
					canvas.drawRect(Databar, paint);
					
					//Find the touched tag point
					if(ViewTouch[0] >= ((ScreenWidth/10) + (i*barwidth) + Textwidth/2) && ViewTouch[0] <= (int)((ScreenWidth/10) + (i*barwidth) + barwidth - Textwidth/2)) {
						// A hit needs the touch y between the bar top and the baseline, so a bar
						// with value 0 can never produce a tag.
						if(ViewTouch[1] >= (int)((this.getHeight()*4/25)+(LineSpace*4) - (LineSpace*4*data/max_data)) && ViewTouch[1] <= (int)((this.getHeight()*4/25)+(LineSpace*4))) {
							ViewTouch[2] = data;
							// The tag's anchor x is the bar centre.
							ViewTouch[3] = (ScreenWidth/10) + (i*barwidth) + barwidth/2;
							// The tag is lifted by the 160 px bitmap height so that it sits above
							// the bar.
							ViewTouch[4] = ((this.getHeight()*4/25)+(LineSpace*4) - (LineSpace*4*data/max_data))-160;
							
							// A tall bar would push the tag above 75, so it is held at 75.
							if(ViewTouch[4]<=75)//Keep the tag below the top margin
								ViewTouch[4] = 75;
						}
					}
				}
				
				//Draw tag if touched
				paint.setColor(Color.rgb(55, 55, 55));
				paint.setTextSize((int)(this.getHeight()/18));
				if(ViewTouch[2] != 0) {//Use the icon and info to tag the data value
					// 250 px of room is required to the right: the 200 px bitmap plus spare space
					// for the text. Otherwise the mirrored bitmap is drawn ending at the bar
					// centre.
					if((ViewTouch[3]+250)<=this.getWidth()) {
						canvas.drawBitmap(getTouchBitmap(), (float)ViewTouch[3], (float)ViewTouch[4], null);
						// Distance values are shown divided by 100 with two decimals, for example
						// 650 becomes "6.50". This call uses the default locale, while the Y
						// labels below force Locale.US.
						canvas.drawText(String.format("%.2f", (float)ViewTouch[2]/100), (float)ViewTouch[3]+20, (float)ViewTouch[4]+75, paint);
					}
					else {
						canvas.drawBitmap(flipImage(getTouchBitmap(), FLIP_HORIZONTAL), (float)ViewTouch[3]-200, (float)ViewTouch[4], null);
						canvas.drawText(String.format("%.2f", (float)ViewTouch[2]/100), ((float)ViewTouch[3]-200)+20, (float)ViewTouch[4]+75, paint);
					}
				}
				
				//Cover Y axis area
				paint.setColor(Color.rgb(225, 225, 225));//Only Cover Y axis and bottom X axis label
				// The strip is painted after the bars and the tag, so anything scrolled under the
				// left margin is hidden behind the axis area.
				Rect cover = new Rect(Offset+0, 0, (ScreenWidth/10)+Offset, this.getHeight());
				canvas.drawRect(cover, paint);
				
				//Draw Y axis label
				paint.setColor(Color.rgb(55, 55, 55));
				// Labels for the top four grid lines only; the baseline gets no label. A maximum
				// of 1300 gives "13.00", "9.75", "6.50" and "3.25".
				String[] Yaxis = {String.format(Locale.US, "%.2f", (double)max_data/100),
				   				  String.format(Locale.US, "%.2f", (double)max_data*3/400),
				   			      String.format(Locale.US, "%.2f", (double)max_data/200),
				   			      String.format(Locale.US, "%.2f", (double)max_data/400)};
				paint.setTextSize((int)(this.getHeight()/36));
				for(int i=0; i<4; i++) {
					// Each label's baseline sits on its grid line, so the text rises above the
					// line.
					canvas.drawText(Yaxis[i], Offset+0, (this.getHeight()*4/25) +(i*LineSpace), paint);
				}
			}
		}
		
		// Calories are first raised to at least 1000, then rounded up in steps of 200 below 10000
		// and 1000 above. For example, 4321 becomes 4400 and 12345 becomes 13000. A non-empty list
		// therefore never leaves max_data at 0.
		if(GraphType == 1 && Year_Graph_Calories.size()>0) {//Annual Calories
			for(int i=0; i<Year_Graph_Calories.size(); i++) {
				if((Integer)Year_Graph_Calories.get(i).get("Report_Data_Bar_Value") >= max_data)
					max_data = (Integer)Year_Graph_Calories.get(i).get("Report_Data_Bar_Value");
			}
			//Ignore the small value, must be at least 1000
			if(max_data<1000)
				max_data = 1000;
		
			//Round the max data up to a multiple of 200 (below 10000) or 1000
			if(max_data<10000)
				max_data = (max_data-(max_data%200))+((max_data%200)==0?0:200);
			else
				max_data = (max_data-(max_data%1000))+((max_data%1000)==0?0:1000);
			
			if(max_data != 0) {
				for(int i=0; i<Year_Graph_Calories.size(); i++) {
					int data = (Integer)Year_Graph_Calories.get(i).get("Report_Data_Bar_Value");
					int DataBar = (Integer)Year_Graph_Calories.get(i).get("Report_Data_Bar");
					
					Rect Databar =  new Rect((int)((ScreenWidth/10) + (i*barwidth) + Textwidth/2),(int)((this.getHeight()*4/25)+(LineSpace*4) - (LineSpace*4*data/max_data)),
			                 				 (int)((ScreenWidth/10) + (i*barwidth) + barwidth - Textwidth/2),  (int)((this.getHeight()*4/25)+(LineSpace*4)));
					canvas.drawRect(Databar, paint);
					
					//Find the touched tag point
					if(ViewTouch[0] >= ((ScreenWidth/10) + (i*barwidth) + Textwidth/2) && ViewTouch[0] <= (int)((ScreenWidth/10) + (i*barwidth) + barwidth - Textwidth/2)) {
						if(ViewTouch[1] >= (int)((this.getHeight()*4/25)+(LineSpace*4) - (LineSpace*4*data/max_data)) && ViewTouch[1] <= (int)((this.getHeight()*4/25)+(LineSpace*4))) {
							ViewTouch[2] = data;
							ViewTouch[3] = (ScreenWidth/10) + (i*barwidth) + barwidth/2;
							ViewTouch[4] = ((this.getHeight()*4/25)+(LineSpace*4) - (LineSpace*4*data/max_data))-160;
							
							if(ViewTouch[4]<=75)//Keep the tag below the top margin
								ViewTouch[4] = 75;
						}
					}
				}
				
				//Draw tag if touched
				paint.setColor(Color.rgb(55, 55, 55));
				paint.setTextSize((int)(this.getHeight()/18));
				if(ViewTouch[2] != 0) {//Use the icon and info to tag the data value
					if((ViewTouch[3]+250)<=this.getWidth()) {
						canvas.drawBitmap(getTouchBitmap(), (float)ViewTouch[3], (float)ViewTouch[4], null);
						// Calories, steps and active values appear in the tag as plain integers,
						// with no scaling.
						canvas.drawText(String.valueOf((int)(ViewTouch[2])), (float)ViewTouch[3]+20, (float)ViewTouch[4]+75, paint);
					}
					else {
						canvas.drawBitmap(flipImage(getTouchBitmap(), FLIP_HORIZONTAL), (float)ViewTouch[3]-200, (float)ViewTouch[4], null);
						canvas.drawText(String.valueOf((int)(ViewTouch[2])), ((float)ViewTouch[3]-200)+20, (float)ViewTouch[4]+75, paint);
					}
				}
				
				//Cover Y axis area
				paint.setColor(Color.rgb(225, 225, 225));//Only Cover Y axis and bottom X axis label
				Rect cover = new Rect(Offset+0, 0, (ScreenWidth/10)+Offset, this.getHeight());
				canvas.drawRect(cover, paint);
				
				//Draw Y axis label
				paint.setColor(Color.rgb(55, 55, 55));
				// Integer quarters of the maximum: 4400 gives 4400, 3300, 2200 and 1100.
				String[] Yaxis = {String.valueOf(max_data),
						 String.valueOf(max_data*3/4),
						 String.valueOf(max_data/2),
						 String.valueOf(max_data/4)};
				paint.setTextSize((int)(this.getHeight()/36));
				for(int i=0; i<4; i++) {
					canvas.drawText(Yaxis[i], Offset+0, (this.getHeight()*4/25) +(i*LineSpace), paint);
				}
			}
		}
		
		// Steps use the same 200/1000 rounding as calories but without the 1000 floor. For
		// example, 9999 becomes 10000, and an all-zero list leaves max_data at 0.
		if(GraphType == 2 && Year_Graph_Step.size()>0) {//Annual Step
			for(int i=0; i<Year_Graph_Step.size(); i++) {
				if((Integer)Year_Graph_Step.get(i).get("Report_Data_Bar_Value") >= max_data)
					max_data = (Integer)Year_Graph_Step.get(i).get("Report_Data_Bar_Value");
			}
		
			//Round the max data up to a multiple of 200 (below 10000) or 1000
			if(max_data<10000)
				max_data = (max_data-(max_data%200))+((max_data%200)==0?0:200);
			else
				max_data = (max_data-(max_data%1000))+((max_data%1000)==0?0:1000);
			
			if(max_data != 0) {
				for(int i=0; i<Year_Graph_Step.size(); i++) {
					int data = (Integer)Year_Graph_Step.get(i).get("Report_Data_Bar_Value");
					int DataBar = (Integer)Year_Graph_Step.get(i).get("Report_Data_Bar");
					
					Rect Databar =  new Rect((int)((ScreenWidth/10) + (i*barwidth) + Textwidth/2),(int)((this.getHeight()*4/25)+(LineSpace*4) - (LineSpace*4*data/max_data)),
									         (int)((ScreenWidth/10) + (i*barwidth) + barwidth - Textwidth/2),  (int)((this.getHeight()*4/25)+(LineSpace*4)));
					canvas.drawRect(Databar, paint);
					
					//Find the touched tag point
					if(ViewTouch[0] >= ((ScreenWidth/10) + (i*barwidth) + Textwidth/2) && ViewTouch[0] <= (int)((ScreenWidth/10) + (i*barwidth) + barwidth - Textwidth/2)) {
						if(ViewTouch[1] >= (int)((this.getHeight()*4/25)+(LineSpace*4) - (LineSpace*4*data/max_data)) && ViewTouch[1] <= (int)((this.getHeight()*4/25)+(LineSpace*4))) {
							ViewTouch[2] = data;
							ViewTouch[3] = (ScreenWidth/10) + (i*barwidth) + barwidth/2;
							ViewTouch[4] = ((this.getHeight()*4/25)+(LineSpace*4) - (LineSpace*4*data/max_data))-160;
							
							if(ViewTouch[4]<=75)//Keep the tag below the top margin
								ViewTouch[4] = 75;
						}
					}
				}
				
				//Draw tag if touched
				paint.setColor(Color.rgb(55, 55, 55));
				paint.setTextSize((int)(this.getHeight()/18));
				if(ViewTouch[2] != 0) {//Use the icon and info to tag the data value
					if((ViewTouch[3]+250)<=this.getWidth()) {
						canvas.drawBitmap(getTouchBitmap(), (float)ViewTouch[3], (float)ViewTouch[4], null);
						canvas.drawText(String.valueOf((int)(ViewTouch[2])), (float)ViewTouch[3]+20, (float)ViewTouch[4]+75, paint);
					}
					else {
						canvas.drawBitmap(flipImage(getTouchBitmap(), FLIP_HORIZONTAL), (float)ViewTouch[3]-200, (float)ViewTouch[4], null);
						canvas.drawText(String.valueOf((int)(ViewTouch[2])), ((float)ViewTouch[3]-200)+20, (float)ViewTouch[4]+75, paint);
					}
				}
				
				//Cover Y axis area
				paint.setColor(Color.rgb(225, 225, 225));//Only Cover Y axis and bottom X axis label
				Rect cover = new Rect(Offset+0, 0, (ScreenWidth/10)+Offset, this.getHeight());
				canvas.drawRect(cover, paint);
				
				//Draw Y axis label
				paint.setColor(Color.rgb(55, 55, 55));
				String[] Yaxis = {String.valueOf(max_data),
						 String.valueOf(max_data*3/4),
						 String.valueOf(max_data/2),
						 String.valueOf(max_data/4)};
				paint.setTextSize((int)(this.getHeight()/36));
				for(int i=0; i<4; i++) {
					canvas.drawText(Yaxis[i], Offset+0, (this.getHeight()*4/25) +(i*LineSpace), paint);
				}
			}
		}
		
		// Values are minutes, mapped to one of five fixed maxima. For example, 1000 falls in the
		// range above 960 and becomes 1200. Any value of 480 or less, including 0, gives 480, so
		// this branch always draws when the list is non-empty.
		if(GraphType == 3 && Year_Graph_Sleep.size()>0) {//Annual Sleep
			for(int i=0; i<Year_Graph_Sleep.size(); i++) {
				if((Integer)Year_Graph_Sleep.get(i).get("Report_Data_Bar_Value") >= max_data)
					max_data = (Integer)Year_Graph_Sleep.get(i).get("Report_Data_Bar_Value");
			}
			//Round the max up to a step of 240 min, from 480 to 1440 min
			if(max_data>1200)
				max_data = 1440;
			else if(max_data>960)
				max_data = 1200;
			else if(max_data>720)
				max_data = 960;
			else if(max_data>480)
				max_data = 720;
			else
				max_data = 480;
			
			// Always true at this point, because the mapping above never yields 0.
			if(max_data != 0) {
				for(int i=0; i<Year_Graph_Sleep.size(); i++) {
					int data = (Integer)Year_Graph_Sleep.get(i).get("Report_Data_Bar_Value");
					int DataBar = (Integer)Year_Graph_Sleep.get(i).get("Report_Data_Bar");
					
					Rect Databar =  new Rect((int)((ScreenWidth/10) + (i*barwidth) + Textwidth/2),(int)((this.getHeight()*4/25)+(LineSpace*4) - (LineSpace*4*data/max_data)),
							                 (int)((ScreenWidth/10) + (i*barwidth) + barwidth - Textwidth/2),  (int)((this.getHeight()*4/25)+(LineSpace*4)));
					canvas.drawRect(Databar, paint);
					
					//Find the touched tag point
					if(ViewTouch[0] >= ((ScreenWidth/10) + (i*barwidth) + Textwidth/2) && ViewTouch[0] <= (int)((ScreenWidth/10) + (i*barwidth) + barwidth - Textwidth/2)) {
						if(ViewTouch[1] >= (int)((this.getHeight()*4/25)+(LineSpace*4) - (LineSpace*4*data/max_data)) && ViewTouch[1] <= (int)((this.getHeight()*4/25)+(LineSpace*4))) {
							ViewTouch[2] = data;
							ViewTouch[3] = (ScreenWidth/10) + (i*barwidth) + barwidth/2;
							ViewTouch[4] = ((this.getHeight()*4/25)+(LineSpace*4) - (LineSpace*4*data/max_data))-160;
							
							if(ViewTouch[4]<=75)//Keep the tag below the top margin
								ViewTouch[4] = 75;
						}
					}
				}
				
				//Draw tag if touched
				paint.setColor(Color.rgb(55, 55, 55));
				paint.setTextSize((int)(this.getHeight()/18));
				Log.d("Dev_Debug", "Check size set: "+paint.getTextSize());
				if(ViewTouch[2] != 0) {//Use the icon and info to tag the data value
					if((ViewTouch[3]+250)<=this.getWidth()) {
						canvas.drawBitmap(getTouchBitmap(), (float)ViewTouch[3], (float)ViewTouch[4], null);
						// The tag shows hours and minutes, with the hours dropped when there are
						// none. For example, 415 becomes "6h55m" and 45 becomes "45m".
						String SleepTime = (int)ViewTouch[2]/60>0?((int)ViewTouch[2]/60)+"h":""; 
						SleepTime += ((int)ViewTouch[2]%60)+("m");
						
						// Both arms set the same size, which is smaller than the h/18 used by the
						// other tags.
						if((int)ViewTouch[2]/60>0)
							paint.setTextSize((int)(this.getHeight()/24));
						else
							paint.setTextSize((int)(this.getHeight()/24));
						
						Log.d("Dev_Debug", "Check size: "+paint.getTextSize());
						canvas.drawText(SleepTime, (float)ViewTouch[3]+20, (float)ViewTouch[4]+75, paint);
					}
					else {
						canvas.drawBitmap(flipImage(getTouchBitmap(), FLIP_HORIZONTAL), (float)ViewTouch[3]-200, (float)ViewTouch[4], null);
						String SleepTime = (int)ViewTouch[2]/60>0?((int)ViewTouch[2]/60)+"h":""; 
						SleepTime += ((int)ViewTouch[2]%60)+("m");
						
						if((int)ViewTouch[2]/60>0)
							paint.setTextSize((int)(this.getHeight()/24));
						else
							paint.setTextSize((int)(this.getHeight()/24));
						
						Log.d("Dev_Debug", "Check size: "+paint.getTextSize());
						canvas.drawText(SleepTime, ((float)ViewTouch[3]-200)+Textwidth/2, (float)ViewTouch[4]+75, paint);
					}
				}
				
				//Cover Y axis area
				paint.setColor(Color.rgb(225, 225, 225));//Only Cover Y axis and bottom X axis label
				Rect cover = new Rect(Offset+0, 0, (ScreenWidth/10)+Offset, this.getHeight());
				canvas.drawRect(cover, paint);
				
				//Draw Y axis label
				paint.setColor(Color.rgb(55, 55, 55));
				// The Y labels are in whole hours. A maximum of 1200 minutes gives 20, 15, 10 and
				// 5, and every fixed maximum divides evenly into these quarters.
				String[] Yaxis = {String.valueOf(max_data/60),
						 String.valueOf(max_data/60*3/4),
						 String.valueOf(max_data/60/2),
						 String.valueOf(max_data/60/4)};
				paint.setTextSize((int)(this.getHeight()/36));
				for(int i=0; i<4; i++) {
					canvas.drawText(Yaxis[i], Offset+0, (this.getHeight()*4/25) +(i*LineSpace), paint);
				}
			}
			
		}
		
		// Active values are rounded up to a multiple of 10, for example 37 becomes 40. The integer
		// quarter labels can then truncate: 50 gives 50, 37, 25 and 12.
		if(GraphType == 4 && Year_Graph_Active.size()>0) {//Annual Active
			for(int i=0; i<Year_Graph_Active.size(); i++) {
				if((Integer)Year_Graph_Active.get(i).get("Report_Data_Bar_Value") >= max_data)
					max_data = (Integer)Year_Graph_Active.get(i).get("Report_Data_Bar_Value");
			}
		
			//Round the max data up to a multiple of 10
			max_data = (max_data-(max_data%10))+((max_data%10)==0?0:10);
			
			if(max_data != 0) {
				for(int i=0; i<Year_Graph_Active.size(); i++) {
					int data = (Integer)Year_Graph_Active.get(i).get("Report_Data_Bar_Value");
					int DataBar = (Integer)Year_Graph_Active.get(i).get("Report_Data_Bar");
					
					Rect Databar =  new Rect((int)((ScreenWidth/10) + (i*barwidth) + Textwidth/2),(int)((this.getHeight()*4/25)+(LineSpace*4) - (LineSpace*4*data/max_data)),
							                 (int)((ScreenWidth/10) + (i*barwidth) + barwidth - Textwidth/2),  (int)((this.getHeight()*4/25)+(LineSpace*4)));
					canvas.drawRect(Databar, paint);
					
					//Find the touched tag point
					if(ViewTouch[0] >= ((ScreenWidth/10) + (i*barwidth) + Textwidth/2) && ViewTouch[0] <= (int)((ScreenWidth/10) + (i*barwidth) + barwidth - Textwidth/2)) {
						if(ViewTouch[1] >= (int)((this.getHeight()*4/25)+(LineSpace*4) - (LineSpace*4*data/max_data)) && ViewTouch[1] <= (int)((this.getHeight()*4/25)+(LineSpace*4))) {
							ViewTouch[2] = data;
							ViewTouch[3] = (ScreenWidth/10) + (i*barwidth) + barwidth/2;
							ViewTouch[4] = ((this.getHeight()*4/25)+(LineSpace*4) - (LineSpace*4*data/max_data))-160;
							
							if(ViewTouch[4]<=75)//Keep the tag below the top margin
								ViewTouch[4] = 75;
						}
					}
				}
				
				//Draw tag if touched
				paint.setColor(Color.rgb(55, 55, 55));
				paint.setTextSize((int)(this.getHeight()/18));
				if(ViewTouch[2] != 0) {//Use the icon and info to tag the data value
					if((ViewTouch[3]+250)<=this.getWidth()) {
						canvas.drawBitmap(getTouchBitmap(), (float)ViewTouch[3], (float)ViewTouch[4], null);
						canvas.drawText(String.valueOf((int)(ViewTouch[2])), (float)ViewTouch[3]+20, (float)ViewTouch[4]+75, paint);
					}
					else {
						canvas.drawBitmap(flipImage(getTouchBitmap(), FLIP_HORIZONTAL), (float)ViewTouch[3]-200, (float)ViewTouch[4], null);
						canvas.drawText(String.valueOf((int)(ViewTouch[2])), ((float)ViewTouch[3]-200)+20, (float)ViewTouch[4]+75, paint);
					}
				}
				
				//Cover Y axis area
				paint.setColor(Color.rgb(225, 225, 225));//Only Cover Y axis and bottom X axis label
				Rect cover = new Rect(Offset+0, 0, (ScreenWidth/10)+Offset, this.getHeight());
				canvas.drawRect(cover, paint);
				
				//Draw Y axis label
				paint.setColor(Color.rgb(55, 55, 55));
				String[] Yaxis = {String.valueOf(max_data),
						 String.valueOf(max_data*3/4),
						 String.valueOf(max_data/2),
						 String.valueOf(max_data/4)};
				paint.setTextSize((int)(this.getHeight()/36));
				for(int i=0; i<4; i++) {
					canvas.drawText(Yaxis[i], Offset+0, (this.getHeight()*4/25) +(i*LineSpace), paint);
				}
			}
		}
		
		// Covers the empty case: an unknown type, an empty list, or values that round to 0. The
		// strip is still painted, and a single "0" is drawn on the top grid line.
		if(max_data==0) {
			//Cover Y axis area
			paint.setColor(Color.rgb(225, 225, 225));//Only Cover Y axis and bottom X axis label
			Rect cover = new Rect(Offset+0, 0, (ScreenWidth/10)+Offset, this.getHeight());
			canvas.drawRect(cover, paint);
			paint.setColor(Color.rgb(55, 55, 55));
			paint.setTextSize((int)(this.getHeight()/36));
			canvas.drawText("0", Offset+0, (this.getHeight()*4/25), paint);
		}
		
		//Title
		paint.setColor(Color.rgb(192, 12, 48));
		paint.setTextSize((int)(this.getHeight()/20));
		// Every known type uses the same format, Title followed by " (x UnitTitle)", drawn at the
		// left margin shifted by Offset.
		if(GraphType == 0)
			canvas.drawText(Title+" (x "+UnitTitle+")", (ScreenWidth/10)+Offset, this.getHeight()/20, paint);
		else if(GraphType == 1)
			canvas.drawText(Title+" (x "+UnitTitle+")", (ScreenWidth/10)+Offset, this.getHeight()/20, paint);
		else if(GraphType == 2)
			canvas.drawText(Title+" (x "+UnitTitle+")", (ScreenWidth/10)+Offset, this.getHeight()/20, paint);
		else if(GraphType == 3)
			canvas.drawText(Title+" (x "+UnitTitle+")", (ScreenWidth/10)+Offset, this.getHeight()/20, paint);
		else if(GraphType == 4)
			canvas.drawText(Title+" (x "+UnitTitle+")", (ScreenWidth/10)+Offset, this.getHeight()/20, paint);
		
		//Force the X axis label
		paint.setColor(Color.rgb(55, 55, 55));
		paint.setTextSize((int)(this.getHeight()/17));
		// The X axis caption "WK" is drawn in the left strip, 20 px above the bottom edge, and
		// moves with Offset.
		canvas.drawText("WK", Offset+0, (this.getHeight()-20), paint);
	}
	
}
