/*
 * Draws a horizontally scrollable monthly bar chart for one of five data series. Each bar slot
 * gets a weekday letter beneath it, and the chart also shows day numbers every fifth day, a grid,
 * scaled y-axis labels, a title and a tag bitmap with the value of a touched bar. Callers pass in
 * the series lists, the graph type and title, the screen width and the month's start date, then
 * scroll it with setXOffset and redraw through UiUpdate. onDraw first counts the slots each day
 * needs from the selected list, then lays out letters and bars from left to right in steps of
 * Barwidth. A touch's coordinates go into ViewTouch and are hit-tested against the bars on the
 * next draw, which stores the matched value and tag position back there for the tag drawn later in
 * that same pass.
 */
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * Keeps no cached geometry: every draw recomputes slot counts, scale and positions from the
 * current fields, so any setter's change shows on the next invalidate.
 */
public class GraphView_Month extends View {
   
	/**
	 * Start of the month being shown. onDraw moves this calendar forward one day per drawn day and
	 * then restores it from a "yy-MM-dd" string, so after a draw it holds that date at midnight;
	 * the day count in onDraw matches the month length only when this is the first of a month.
	 */
	private Calendar DataDate = Calendar.getInstance();
	
	private String Title = "";
	/**
	 * Selects the series drawn: 0 distance, 1 calories, 2 step, 3 sleep, 4 active. Any other value
	 * still draws the x-axis letters, the grid and a lone "0" label, but no bars and no title.
	 */
	private int GraphType = 0;
	/**
	 * Width basis for layout: the left margin ScreenWidth/10*1.25, the slot width Barwidth, and
	 * the view's measured width of twice this value. It stays zero until setScreenSize is called.
	 */
	private int ScreenWidth = 0;
	/**
	 * Horizontal shift in pixels. The y-axis labels, the left axis line and the title are moved
	 * right by it, while bars and letters are not; any of those whose centre lies at or left of
	 * Offset+ScreenWidth/10 is skipped, so they are not drawn over the labels.
	 */
	private int Offset = 0;
		
	/**
	 * Each map in these lists is read through three Integer keys. "Report_Data_Bar" is used as a
	 * zero-based index into the month's days, "Report_Data_TimeZone" picks a slot within that day,
	 * and "Report_Data_Bar_Value" is the bar height in the series' own unit. The list for the
	 * selected GraphType must be set before a draw, because onDraw iterates it directly.
	 */
	private ArrayList<HashMap<String, Object>> Monthly_Graph_Distance = null;
	private ArrayList<HashMap<String, Object>> Monthly_Graph_Step = null;
	private ArrayList<HashMap<String, Object>> Monthly_Graph_Calories = null;
	private ArrayList<HashMap<String, Object>> Monthly_Graph_Sleep = null;
	private ArrayList<HashMap<String, Object>> Monthly_Graph_Active = null;
		
	/**
	 * Shared touch state. [0] and [1] hold the last touch x and y, [2] the value of the bar found
	 * under them (0 for none), [3] the bar's centre x and [4] the tag's top y. onTouchEvent fills
	 * the first two and clears the rest; onDraw fills the rest.
	 */
	private double[] ViewTouch = {0,0,0,0,0};
	    
	/**
	 * Appended to the title in onDraw as " (x UnitTitle)".
	 */
	private String UnitTitle = "";

	
	public GraphView_Month(Context context) {
		super(context);
		
	}

	public GraphView_Month(Context context, AttributeSet attrs) {
		super(context, attrs);
				
	}
			
	/**
	 * Stores only the coordinates and clears any earlier hit, then redraws. The hit test runs in
	 * onDraw against the bars as they are laid out there, and this returns whatever View's default
	 * handling returns.
	 */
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
	 * Clears the touch coordinates and the stored hit without redrawing.
	 */
	public void InitTouch(){
		for(int i = 0; i < 5; i++){
			ViewTouch[i] = 0;
		}		
	}
	
	public void SetUnitTitle(String utitle){
		UnitTitle = utitle;		
	}
	
	/**
	 * Decodes and scales the tag drawable to 150 by 120 pixels on every call. The 150 width is
	 * what the mirrored placement in onDraw subtracts, so that tag ends at the bar's centre.
	 */
	private Bitmap getTouchBitmap(){
		return Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.charttag), 150, 120, false);		
	}
	
	/**
	 * Returns a mirrored copy of src through a matrix that scales one axis by -1, applied with
	 * filtering to the whole source. Any type other than the two FLIP constants returns null.
	 */
	public Bitmap flipImage(Bitmap src, int type){
        // create new matrix for transformation
        Matrix matrix = new Matrix();
        
        if (type == FLIP_VERTICAL) {
            // flip image vertical
            matrix.preScale(1.0f, -1.0f);
        } else if (type == FLIP_HORIZONTAL) {
            // flip image horizontal
            matrix.preScale(-1.0f, 1.0f);
        }else
            return null;
        
        // return transformed image
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }
	 

	/**
	 * These setters keep the caller's list object itself and do not redraw; call UiUpdate after
	 * changing data.
	 */
	public void SetWeely_Distance_Data(ArrayList<HashMap<String, Object>> arr ){
		Monthly_Graph_Distance = arr;
	}
	
	public void SetWeely_Step_Data(ArrayList<HashMap<String, Object>> arr ){
		Monthly_Graph_Step = arr;
	}
	
	public void SetWeely_Calories_Data(ArrayList<HashMap<String, Object>> arr ){
		Monthly_Graph_Calories = arr;
	}
	
	public void SetWeely_Sleep_Data(ArrayList<HashMap<String, Object>> arr ){
		Monthly_Graph_Sleep = arr;
	}
	
	public void SetWeely_Active_Data(ArrayList<HashMap<String, Object>> arr ){
		Monthly_Graph_Active = arr;
	}
	
	/**
	 * graph picks the series as described on GraphType; no redraw happens here.
	 */
	public void setGraphTitle(String title, int graph){
		Title = title;
		GraphType = graph;
	};
	
	/**
	 * onMeasure reads this value, so it must be set before the view is measured for the view to
	 * get a width of twice it.
	 */
	public void setScreenSize(int w){
		ScreenWidth = w;
	};
	
	/**
	 * Redraws at once, unlike the data setters.
	 */
	public void setXOffset(int offset){
		Offset = offset;
		invalidate();
	};
	
	public void UiUpdate(){
		invalidate();		
	};
	
	/**
	 * Copies only Start's time value into DataDate, so later changes to the Start object do not
	 * reach the view.
	 */
	public void setStartDate(Calendar Start){
		DataDate.setTime(Start.getTime());
	}
			
	/**
	 * Ignores the width offered by the parent and uses twice ScreenWidth, so with ScreenWidth 1080
	 * the view is 2160 pixels wide. The height is the measured height minus top and bottom
	 * padding.
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		  super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		  int width = getMeasuredWidth();
		  int height = getMeasuredHeight();
		  
		  int widthWithoutPadding = width - getPaddingLeft() - getPaddingRight();
		  int heigthWithoutPadding = height - getPaddingTop() - getPaddingBottom();
		  
		  width = ScreenWidth*2;
		  setMeasuredDimension(width, heigthWithoutPadding);		  
		  
	}
	
	/**
	 * Returns the length of month (zero-based) by moving to the first of the following month and
	 * setting day 0, which the lenient calendar resolves to the last day of month. For example,
	 * month 1 in a leap year goes to the first of March and day 0 gives 29; month 11 rolls into
	 * January of the next year and gives 31.
	 */
	private static int getMaxDaysInMonth(int month, int year){
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.MONTH, month+1);
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH)-1);
        return cal.get(Calendar.DAY_OF_MONTH);
    }
		
	/**
	 * Runs in one pass: slot counts, then x-axis letters and day numbers, then the grid, then
	 * bars, tag and y labels for the selected series, and finally the title. Bars use barsize and
	 * the grid uses Total_Bar_counter, and the letter pass sets both, so that pass must come
	 * first.
	 */
	protected void onDraw(Canvas canvas) {		
		
		  // One entry per day of DataDate's month, each starting at one slot. Example: records for
		  // day index 3 with TimeZone 0 and 1 set BarNumber[3] to 3, while a TimeZone of -1 gives
		  // 1 and changes nothing.
		  int [] BarNumber = new int[getMaxDaysInMonth(DataDate.get(Calendar.MONTH), DataDate.get(Calendar.YEAR))];
		  for(int k = 0; k < BarNumber.length; k++)
			  BarNumber[k] = 1;		   
		  
		  if(GraphType == 0){ //distance							
							
				for(HashMap<String, Object> OneSet : Monthly_Graph_Distance){			  
				
					// A record with TimeZone t sits at slot t+1 of its day (see barv below), so
					// its day needs t+2 slots and the largest such count wins. A Bar index outside
					// the month throws an out-of-bounds exception.
					int BarCounter = ((Integer)OneSet.get("Report_Data_TimeZone"))+2;
					int Bar = (Integer)OneSet.get("Report_Data_Bar");
					
					if(BarCounter >= 0){
						if(BarCounter > BarNumber[Bar])
							BarNumber[Bar] = BarCounter;						
					}
				}				
			}
			else if(GraphType == 1){ //calories				
									
				// Same slot count as the distance branch, over the calories list; the step, sleep
				// and active branches below do the same over their own lists.
				for(HashMap<String, Object> OneSet : Monthly_Graph_Calories){									
					int BarCounter = ((Integer)OneSet.get("Report_Data_TimeZone"))+2;
					int Bar = (Integer)OneSet.get("Report_Data_Bar");					
					if(BarCounter >= 0){
						if(BarCounter > BarNumber[Bar])
							BarNumber[Bar] = BarCounter;						
					}
				}				
			}
			else if(GraphType == 2){ //step				
				
				for(HashMap<String, Object> OneSet : Monthly_Graph_Step){									
					int BarCounter = ((Integer)OneSet.get("Report_Data_TimeZone"))+2;
					int Bar = (Integer)OneSet.get("Report_Data_Bar");					
					if(BarCounter >= 0){
						if(BarCounter > BarNumber[Bar])
							BarNumber[Bar] = BarCounter;						
					}
				}				
			}
			else if(GraphType == 3){ //sleep				
				
				for(HashMap<String, Object> OneSet : Monthly_Graph_Sleep){									
					int BarCounter = ((Integer)OneSet.get("Report_Data_TimeZone"))+2;
					int Bar = (Integer)OneSet.get("Report_Data_Bar");					
					if(BarCounter >= 0){
						if(BarCounter > BarNumber[Bar])
							BarNumber[Bar] = BarCounter;						
					}
				}				
			}
			else if(GraphType == 4){ //active
									
				for(HashMap<String, Object> OneSet : Monthly_Graph_Active){									
					int BarCounter = ((Integer)OneSet.get("Report_Data_TimeZone"))+2;
					int Bar = (Integer)OneSet.get("Report_Data_Bar");					
					if(BarCounter >= 0){
						if(BarCounter > BarNumber[Bar])
							BarNumber[Bar] = BarCounter;						
					}
				}				
			}
		  		  
		  Paint paint = new Paint();
		  paint.setFlags(paint.ANTI_ALIAS_FLAG);
		  paint.setStyle(Style.FILL);
		  
		  // Slot width: with ScreenWidth 1080 this is (1080-154)/15 = 61 pixels.
		  int Barwidth = (ScreenWidth-ScreenWidth/7)/15;
		  // Grid row height: four rows filling 80% of the height. With height 800 this is
		  // (800-160)/4 = 160, so the grid runs from y 80 to 720.
		  int LineSpace = (getHeight()-getHeight()/5)/4;		  
		   
		  // Calendar numbers Sunday 1 through Saturday 7; the loop steps this value alongside
		  // DataDate so each day gets its weekday letter.
		  int StartofWeek = DataDate.get(Calendar.DAY_OF_WEEK);
		    		  		  
		  SimpleDateFormat sdf2 = new SimpleDateFormat("yy-MM-dd");
		  // Saves the start date as text so it can be restored after the loop moves DataDate
		  // forward.
		  String Date = sdf2.format(DataDate.getTime()); 	// date 형식을 설정한다.
		  
		  Calendar TempCal = Calendar.getInstance();
		  TempCal.setTime(DataDate.getTime());
		  
		  TempCal.add(TempCal.MONTH, 1);
		  TempCal.add(TempCal.DAY_OF_YEAR, -1);
		  // Adds one month and takes away one day, so starting from the first of April this gives
		  // April 30, or 30 days. From any other start date it lands on the day before the same
		  // date next month instead.
		  int NumberOfDay = TempCal.get(Calendar.DAY_OF_MONTH);		  
		  
		  // Total_Bar_counter counts the slots laid out so far and is the x position, in slot
		  // units, for letters and later the grid's right edge. barsize is half the width of "S":
		  // only the Sunday branch sets it, and bars use it doubled as their width, so it is set
		  // whenever the walk covers seven or more days.
		  int Total_Bar_counter = 0; 
		  int barsize = 0;
		   
		  for(int i = 0; i < NumberOfDay; i++){
			  //x axis	
			  paint.setTextSize(getHeight()/24);
			  
			  // Each weekday branch draws its letter once per slot of the current day (BarNumber
			  // indexed by the walking DataDate's day), at x = ScreenWidth/10*1.25 + slot*Barwidth
			  // (135 + slot*61 with ScreenWidth 1080) on baseline h-h/10+(int)(h/24*1.1), which is
			  // 756 for height 800. Sunday is red and the others grey.
			  if(StartofWeek == Calendar.SUNDAY){
				  paint.setColor(Color.rgb(242, 5, 76));				  
				  int Textwidth = (int) paint.measureText("S", 0, "S".length());
				  Textwidth = Textwidth/2;
				  barsize = Textwidth;
				  
				  for(int k = 0; k < (BarNumber[DataDate.get(Calendar.DAY_OF_MONTH)-1]); k++){
					  // Draws only when the letter's centre (left edge plus half width) lies right
					  // of Offset+ScreenWidth/10; the slot is counted either way.
					  if(Offset+ScreenWidth/10 < (int)(ScreenWidth/10*1.25)+Total_Bar_counter*Barwidth+Textwidth)
						  canvas.drawText("S", (int)(ScreenWidth/10*1.25)+Total_Bar_counter*Barwidth, getHeight()-getHeight()/10+(int)(getHeight()/24*1.1), paint);
					  Total_Bar_counter++;
				  }
				  
				  StartofWeek++;				  
			  }
			  else if(StartofWeek == Calendar.MONDAY){
				  paint.setColor(Color.rgb(55, 55, 55));
				  int Textwidth = (int) paint.measureText("M", 0, "M".length());
				  Textwidth = Textwidth/2;
				  
				  paint.setColor(Color.rgb(55, 55, 55));
				  
				  for(int k = 0; k < (BarNumber[DataDate.get(Calendar.DAY_OF_MONTH)-1]); k++){
					  if(Offset+ScreenWidth/10 < (int)(ScreenWidth/10*1.25)+Total_Bar_counter*Barwidth+Textwidth)
						  canvas.drawText("M", (int)(ScreenWidth/10*1.25)+Total_Bar_counter*Barwidth, getHeight()-getHeight()/10+(int)(getHeight()/24*1.1), paint);
					  Total_Bar_counter++;
				  }
				  
				  StartofWeek++;
			  }
			  else if(StartofWeek == Calendar.TUESDAY){
				  paint.setColor(Color.rgb(55, 55, 55));				  
				  int Textwidth = (int) paint.measureText("T", 0, "T".length());
				  Textwidth = Textwidth/2;
				  
				  paint.setColor(Color.rgb(55, 55, 55));
				  
				  for(int k = 0; k < (BarNumber[DataDate.get(Calendar.DAY_OF_MONTH)-1]); k++){
					  if(Offset+ScreenWidth/10 < (int)(ScreenWidth/10*1.25)+Total_Bar_counter*Barwidth+Textwidth)
						  canvas.drawText("T", (int)(ScreenWidth/10*1.25)+Total_Bar_counter*Barwidth, getHeight()-getHeight()/10+(int)(getHeight()/24*1.1), paint);
					  Total_Bar_counter++;
				  }
				  
				  StartofWeek++;
			  }
			  else if(StartofWeek == Calendar.WEDNESDAY){
				  paint.setColor(Color.rgb(55, 55, 55));				  
				  int Textwidth = (int) paint.measureText("W", 0, "W".length());
				  Textwidth = Textwidth/2;
				  
				  paint.setColor(Color.rgb(55, 55, 55));				  
				  
				  for(int k = 0; k < (BarNumber[DataDate.get(Calendar.DAY_OF_MONTH)-1]); k++){
					  if(Offset+ScreenWidth/10 < (int)(ScreenWidth/10*1.25)+Total_Bar_counter*Barwidth+Textwidth)
						  canvas.drawText("W", (int)(ScreenWidth/10*1.25)+Total_Bar_counter*Barwidth, getHeight()-getHeight()/10+(int)(getHeight()/24*1.1), paint);
					  Total_Bar_counter++;
				  }
			  
				  StartofWeek++;
			  }
			  else if(StartofWeek == Calendar.THURSDAY){
				  paint.setColor(Color.rgb(55, 55, 55));				  
				  int Textwidth = (int) paint.measureText("T", 0, "T".length());
				  Textwidth = Textwidth/2;
				  
				  paint.setColor(Color.rgb(55, 55, 55));
				  
				  for(int k = 0; k < (BarNumber[DataDate.get(Calendar.DAY_OF_MONTH)-1]); k++){
					  if(Offset+ScreenWidth/10 < (int)(ScreenWidth/10*1.25)+Total_Bar_counter*Barwidth+Textwidth)
						  canvas.drawText("T", (int)(ScreenWidth/10*1.25)+Total_Bar_counter*Barwidth, getHeight()-getHeight()/10+(int)(getHeight()/24*1.1), paint);
					  Total_Bar_counter++;
				  }

				  StartofWeek++;
			  }
			  else if(StartofWeek == Calendar.FRIDAY){
				  paint.setColor(Color.rgb(55, 55, 55));				  
				  int Textwidth = (int) paint.measureText("F", 0, "F".length());
				  Textwidth = Textwidth/2;
				  
				  paint.setColor(Color.rgb(55, 55, 55));
				  
				  for(int k = 0; k < (BarNumber[DataDate.get(Calendar.DAY_OF_MONTH)-1]); k++){
					  if(Offset+ScreenWidth/10 < (int)(ScreenWidth/10*1.25)+Total_Bar_counter*Barwidth+Textwidth)
						  canvas.drawText("F", (int)(ScreenWidth/10*1.25)+Total_Bar_counter*Barwidth, getHeight()-getHeight()/10+(int)(getHeight()/24*1.1), paint);
					  Total_Bar_counter++;
				  }
				  
				  StartofWeek++;
			  }
			  else if(StartofWeek == Calendar.SATURDAY){
				  paint.setColor(Color.rgb(55, 55, 55));				  
				  int Textwidth = (int) paint.measureText("S", 0, "S".length());
				  Textwidth = Textwidth/2;
				  
				  paint.setColor(Color.rgb(55, 55, 55));
				  
				  for(int k = 0; k < (BarNumber[DataDate.get(Calendar.DAY_OF_MONTH)-1]); k++){
					  if(Offset+ScreenWidth/10 < (int)(ScreenWidth/10*1.25)+Total_Bar_counter*Barwidth+Textwidth)
						  canvas.drawText("S", (int)(ScreenWidth/10*1.25)+Total_Bar_counter*Barwidth, getHeight()-getHeight()/10+(int)(getHeight()/24*1.1), paint);
					  Total_Bar_counter++;
				  }
				  
				  // After a Saturday's slots, a vertical week separator is drawn 10 pixels left of
				  // the next slot's start, spanning the grid height in the grey set above;
				  // StartofWeek then wraps back to Sunday.
				  if(Offset+ScreenWidth/10 < (int)(ScreenWidth/10*1.25)+Total_Bar_counter*Barwidth+Textwidth) 
					  canvas.drawLine(Total_Bar_counter*Barwidth+(int)(ScreenWidth/10*1.25)-10, getHeight()/10, Total_Bar_counter*Barwidth+(int)(ScreenWidth/10*1.25)-10, getHeight()/10+LineSpace*4, paint);
				  
				  StartofWeek = 1;
			  }			  
			  
			  paint.setColor(Color.rgb(55, 55, 55));
			  // Day numbers appear for day 1 and every fifth day (5, 10, ... 30), under the day's
			  // last slot. Two-digit numbers move 8 pixels left and sit on a second row at
			  // h-h/10+(int)(h/24*2.2), which is 792 for height 800.
			  if(i==0 || (i+1)%5 == 0){
				  int Textwidth = (int) paint.measureText(String.valueOf(i+1), 0, String.valueOf(i+1).length());
				  Textwidth = Textwidth/2;
				  
				  if(Offset+ScreenWidth/10 < (Total_Bar_counter-1)*Barwidth+ (int)(ScreenWidth/10*1.25)-((i+1 < 10)?0:8)+Textwidth)
					  canvas.drawText(String.valueOf(i+1), (Total_Bar_counter-1)*Barwidth+ (int)(ScreenWidth/10*1.25)-((i+1 < 10)?0:8), getHeight()-getHeight()/10+(int)(getHeight()/24*2.2), paint);
			  }
			  			  			  
			  // Advances the shared DataDate, which is why it is restored below.
			  DataDate.add(Calendar.DAY_OF_YEAR, 1);
		  }
		  
		  // Restores the start date from the saved text, with the time of day at midnight. If
		  // parsing throws, the exception is swallowed and DataDate stays at the day after the
		  // walked month.
		  try {
			// 문자열로 된 날짜를 Date객체로 변경한다.
			DataDate.setTime(sdf2.parse(Date));
		  } catch (Exception e) {}		  		  
		  		  
		  //line x axis
		  paint.setStyle(Style.STROKE);
		  paint.setColor(Color.rgb(138, 146, 181));
		  
		  // Five horizontal grid lines at y = h/10 + i*LineSpace, running from the left axis to
		  // (Total_Bar_counter+2)*Barwidth; the inner loop draws each one three times at the same
		  // coordinates.
		  for(int i = 0; i < 5; i++){		  
			  for(int k = 0; k < 3; k++){
				  canvas.drawLine(ScreenWidth/10+Offset, getHeight()/10+i*LineSpace, (Total_Bar_counter+2)*Barwidth, getHeight()/10+i*LineSpace, paint);				  
			  }
		  }
		  
		  for(int i = 0; i < 3; i++){
			  // Three adjacent hairlines form the left axis at ScreenWidth/10+Offset, so the axis
			  // moves with the offset.
			  canvas.drawLine(ScreenWidth/10+i+Offset, getHeight()/10, ScreenWidth/10+i+Offset, getHeight()/10+LineSpace*4, paint);
		  }
		  
		  for(int i = 0; i < 3; i++){
			  // Right border at the grid's end; all three passes use the same x.
			  canvas.drawLine((Total_Bar_counter+2)*Barwidth, getHeight()/10, (Total_Bar_counter+2)*Barwidth, getHeight()/10+LineSpace*4, paint);
		  }
		  
		  // max_data becomes the y-axis top after rounding. It stays 0 when the selected list is
		  // empty or, for distance, step and active, when every value is 0; in that case bars and
		  // labels are skipped and the lone "0" label is drawn at the end.
		  int data,day;
		  int max_data = 0;
		  int barv = 0;
		  int NumberOfTimeZone, Previous_Bar;
		  
		  // Bar fill colour; the same red is used again for the title.
		  paint.setColor(Color.rgb(192, 12, 48));
		  paint.setStyle(Style.FILL);
		  
		  /**
		   * distance
		   */
		  if(GraphType == 0){
			  if(Monthly_Graph_Distance.size() > 0){
				  
				  for(int i = 0; i < Monthly_Graph_Distance.size(); i++){
					  if((Integer)Monthly_Graph_Distance.get(i).get("Report_Data_Bar_Value") >= max_data)
						  max_data = (Integer)Monthly_Graph_Distance.get(i).get("Report_Data_Bar_Value");
				  }						 
				  
				  // Rounds the maximum up to a multiple of 20 below 1000 and a multiple of 100
				  // from there on: 937 becomes 940, 1234 becomes 1300, and 1200 stays as it is.
				  if(max_data < 1000)
					  max_data = max_data-max_data%20 + ((max_data%20 == 0)?0:20);
				  else
					  max_data = max_data-max_data%100 + ((max_data%100 == 0)?0:100);
				  
				  
				  if(max_data != 0){
				  
					  for(int i = 0; i < Monthly_Graph_Distance.size(); i++){
						  data = (Integer)Monthly_Graph_Distance.get(i).get("Report_Data_Bar_Value");
						  day = (Integer)Monthly_Graph_Distance.get(i).get("Report_Data_Bar");
						  
						  // The slot index is the slots of all earlier days plus TimeZone+1.
						  // Example: with BarNumber starting [1, 1, 3], a record with Bar 2 and
						  // TimeZone 0 gives Previous_Bar 2 and barv 3, the middle slot of the
						  // third day.
						  NumberOfTimeZone = ((Integer)Monthly_Graph_Distance.get(i).get("Report_Data_TimeZone"))+1;						  
						  Previous_Bar = 0;
						  
						  for(int k = 0; k < day; k++){
							  Previous_Bar += BarNumber[k];
						  }
						  barv = Previous_Bar+NumberOfTimeZone;								  
						  
						  // The bar is barsize*2 wide (the width of "S") from its slot's left
						  // edge. Its top is the grid bottom minus the grid height scaled by
						  // data/max_data in integer math: with LineSpace 160, data 470 and max
						  // 940, 640*470/940 = 320, so the top is 720-320 = 400.
						  Rect bar = new Rect((int)(ScreenWidth/10*1.25)+barv*Barwidth, getHeight()/10+4*LineSpace-4*LineSpace*data/max_data, (int)(ScreenWidth/10*1.25)+barsize*2+barv*Barwidth, getHeight()/10+4*LineSpace);
						  
						  // Bars whose centre lies at or left of Offset+ScreenWidth/10 are neither
						  // drawn nor hit-tested.
						  if(Offset+ScreenWidth/10 < (int)(ScreenWidth/10*1.25)+barsize+barv*Barwidth){
							  canvas.drawRect(bar, paint);
						  
							  // A touch inside the bar rectangle records the value, the bar's
							  // centre as tag x, and 120 pixels above the bar top as tag y, never
							  // less than 75. A later bar that also contains the touch overwrites
							  // an earlier one.
							  if(ViewTouch[0]>=ScreenWidth/10*1.25+barv*Barwidth && ViewTouch[0]<= (int)(ScreenWidth/10*1.25)+barsize*2+barv*Barwidth && ViewTouch[1] >=getHeight()/10+4*LineSpace-4*LineSpace*data/max_data && ViewTouch[1] <= getHeight()/10+4*LineSpace){
								  ViewTouch[2] = data;
								  ViewTouch[3] = (int)(ScreenWidth/10*1.25)+barsize+barv*Barwidth;
								  ViewTouch[4] = getHeight()/10+4*LineSpace-4*LineSpace*data/max_data-120;
								  if(ViewTouch[4] <= 75)
									  ViewTouch[4] = 75;
							  }
						  }
					  }
					  
					  paint.setColor(Color.rgb(55, 55, 55));
					  
					  // The tag sits right of the bar centre when 250 pixels fit before the view's
					  // right edge; otherwise a mirrored tag is drawn ending at the centre.
					  // Distance values show divided by 100 with two decimals, so 470 reads
					  // "4.70".
					  if(ViewTouch[2] != 0){
						  
						  if(ViewTouch[3]+250 <= this.getWidth()){
							  canvas.drawBitmap(getTouchBitmap(), (float)ViewTouch[3], (float)ViewTouch[4], null);
							  canvas.drawText(String.format(Locale.US, "%.2f", ViewTouch[2]/100), (float)ViewTouch[3]+20, (float)ViewTouch[4]+65, paint);
						  }
						  else{
							  Bitmap bm = flipImage(getTouchBitmap(), FLIP_HORIZONTAL);
							  canvas.drawBitmap(bm, (float)ViewTouch[3]-150, (float)ViewTouch[4], null);
							  canvas.drawText(String.format(Locale.US, "%.2f", ViewTouch[2]/100), (float)ViewTouch[3]-150+20, (float)ViewTouch[4]+65, paint);
						  }
					  }
					  
					  paint.setColor(Color.rgb(55, 55, 55));
					  
					  String[] Yaxis = new String[4];			  				  			  
					  
					  // Labels for the top four grid lines, from max_data down to a quarter of it,
					  // leaving the bottom line unlabelled. With max 940 they read 9.40, 7.05,
					  // 4.70 and 2.35, in the same hundredths scale as the tag.
					  Yaxis[0] = String.format(Locale.US, "%.2f", max_data/100.0);
					  Yaxis[1] = String.format(Locale.US, "%.2f", max_data*3/400.0);
					  Yaxis[2] = String.format(Locale.US, "%.2f", max_data/200.0);
					  Yaxis[3] = String.format(Locale.US, "%.2f", max_data/400.0);
					  
					  paint.setTextSize(getHeight()/28);
					  
					  for(int i = 0; i < 4; i++){			  
						  // Labels sit at x = Offset, left of the axis, with each baseline on its
						  // grid line.
						  canvas.drawText(Yaxis[i], Offset+0, getHeight()/10+i*LineSpace, paint);
					  }
					  
				  }			  
			  }
		  }
		  
		  /**
		   * calories
		   */
		  if(GraphType == 1){
			  if(Monthly_Graph_Calories.size() > 0){
				  
				  for(int i = 0; i < Monthly_Graph_Calories.size(); i++){
					  if((Integer)Monthly_Graph_Calories.get(i).get("Report_Data_Bar_Value") >= max_data)
						  max_data = (Integer)Monthly_Graph_Calories.get(i).get("Report_Data_Bar_Value");
				  }						  
				  
				  // The calories scale is at least 1000. Below 10000 it rounds up to a multiple of
				  // 200, and above that to a multiple of 1000: 4321 becomes 4400 and 12345 becomes
				  // 13000. A non-empty list therefore always passes the zero check below.
				  if(max_data < 1000)
					  max_data = 1000;					 
				  else if(max_data < 10000)
					  max_data = max_data-max_data%200 + ((max_data%200 == 0)?0:200);
				  else
					  max_data = max_data-max_data%1000 + ((max_data%1000 == 0)?0:1000);
				  
				  
				  if(max_data != 0){
				  
					  for(int i = 0; i < Monthly_Graph_Calories.size(); i++){
						  data = (Integer)Monthly_Graph_Calories.get(i).get("Report_Data_Bar_Value");
						  day = (Integer)Monthly_Graph_Calories.get(i).get("Report_Data_Bar");
						  
						  NumberOfTimeZone = ((Integer)Monthly_Graph_Calories.get(i).get("Report_Data_TimeZone"))+1;						  
						  Previous_Bar = 0;
						  
						  for(int k = 0; k < day; k++){
							  Previous_Bar += BarNumber[k];
						  }
						  barv = Previous_Bar+NumberOfTimeZone;								  
						  
						  Rect bar = new Rect((int)(ScreenWidth/10*1.25)+barv*Barwidth, getHeight()/10+4*LineSpace-4*LineSpace*data/max_data, (int)(ScreenWidth/10*1.25)+barsize*2+barv*Barwidth, getHeight()/10+4*LineSpace);
						  
						  if(Offset+ScreenWidth/10 < (int)(ScreenWidth/10*1.25)+barsize+barv*Barwidth){
							  // Same hit test as for distance, run before the bar is drawn; the
							  // order does not change the result.
							  if(ViewTouch[0]>=ScreenWidth/10*1.25+barv*Barwidth && ViewTouch[0]<= (int)(ScreenWidth/10*1.25)+barsize*2+barv*Barwidth && ViewTouch[1] >=getHeight()/10+4*LineSpace-4*LineSpace*data/max_data && ViewTouch[1] <= getHeight()/10+4*LineSpace){
								  ViewTouch[2] = data;
								  ViewTouch[3] = (int)(ScreenWidth/10*1.25)+barsize+barv*Barwidth;
								  ViewTouch[4] = getHeight()/10+4*LineSpace-4*LineSpace*data/max_data-120;
								  if(ViewTouch[4] <= 75)
									  ViewTouch[4] = 75;
							  }
							  canvas.drawRect(bar, paint);
						  }
					  }
					  
					  paint.setColor(Color.rgb(55, 55, 55));
					  
					  if(ViewTouch[2] != 0){
						  
						  if(ViewTouch[3]+250 <= this.getWidth()){
							  canvas.drawBitmap(getTouchBitmap(), (float)ViewTouch[3], (float)ViewTouch[4], null);
							  // Calories show as a whole number with no scaling.
							  canvas.drawText(String.valueOf((int)(ViewTouch[2])), (float)ViewTouch[3]+20, (float)ViewTouch[4]+65, paint);
						  }
						  else{
							  Bitmap bm = flipImage(getTouchBitmap(), FLIP_HORIZONTAL);
							  canvas.drawBitmap(bm, (float)ViewTouch[3]-150, (float)ViewTouch[4], null);
							  canvas.drawText(String.valueOf((int)(ViewTouch[2])), (float)ViewTouch[3]-150+20, (float)ViewTouch[4]+65, paint);
						  }
					  }
					  
					  paint.setColor(Color.rgb(55, 55, 55));
					  
					  String[] Yaxis = new String[4];			  				  			  
					  
					  // With max 4400 the labels read 4400, 3300, 2200 and 1100; with the minimum
					  // of 1000 they read 1000, 750, 500 and 250.
					  Yaxis[0] = String.valueOf(max_data);
					  Yaxis[1] = String.valueOf(max_data*3/4);
					  Yaxis[2] = String.valueOf(max_data/2);
					  Yaxis[3] = String.valueOf(max_data/4);				  
					  
					  paint.setTextSize(getHeight()/28);
					  
					  for(int i = 0; i < 4; i++){			  
						  canvas.drawText(Yaxis[i], Offset+0, getHeight()/10+i*LineSpace, paint);
					  }
					  
				  }			  
			  }
		  }
		  
		  /**
		   * step
		   */
		  if(GraphType == 2){
			  if(Monthly_Graph_Step.size() > 0){
				  
				  for(int i = 0; i < Monthly_Graph_Step.size(); i++){
					  if((Integer)Monthly_Graph_Step.get(i).get("Report_Data_Bar_Value") >= max_data)
						  max_data = (Integer)Monthly_Graph_Step.get(i).get("Report_Data_Bar_Value");
				  }						  
				  
				  // Steps round up to multiples of 200 below 10000 and multiples of 1000 from
				  // there on: 8750 becomes 8800, 12001 becomes 13000, and 0 stays 0.
				  if(max_data < 10000)
					  max_data = max_data-max_data%200 + ((max_data%200 == 0)?0:200);					  
				  else
					  max_data = max_data-max_data%1000 + ((max_data%1000 == 0)?0:1000);
				  
				  
				  if(max_data != 0){
				  
					  for(int i = 0; i < Monthly_Graph_Step.size(); i++){
						  data = (Integer)Monthly_Graph_Step.get(i).get("Report_Data_Bar_Value");
						  day = (Integer)Monthly_Graph_Step.get(i).get("Report_Data_Bar");
						  
						  NumberOfTimeZone = ((Integer)Monthly_Graph_Step.get(i).get("Report_Data_TimeZone"))+1;						  
						  Previous_Bar = 0;
						  
						  for(int k = 0; k < day; k++){
							  Previous_Bar += BarNumber[k];
						  }
						  barv = Previous_Bar+NumberOfTimeZone;								  
						  
						  Rect bar = new Rect((int)(ScreenWidth/10*1.25)+barv*Barwidth, getHeight()/10+4*LineSpace-4*LineSpace*data/max_data, (int)(ScreenWidth/10*1.25)+barsize*2+barv*Barwidth, getHeight()/10+4*LineSpace);
						  
						  if(Offset+ScreenWidth/10 < (int)(ScreenWidth/10*1.25)+barsize+barv*Barwidth){
							  canvas.drawRect(bar, paint);
						  
						  
							  if(ViewTouch[0]>=ScreenWidth/10*1.25+barv*Barwidth && ViewTouch[0]<= (int)(ScreenWidth/10*1.25)+barsize*2+barv*Barwidth && ViewTouch[1] >=getHeight()/10+4*LineSpace-4*LineSpace*data/max_data && ViewTouch[1] <= getHeight()/10+4*LineSpace){
								  ViewTouch[2] = data;
								  ViewTouch[3] = (int)(ScreenWidth/10*1.25)+barsize+barv*Barwidth;
								  ViewTouch[4] = getHeight()/10+4*LineSpace-4*LineSpace*data/max_data-120;
								  if(ViewTouch[4] <= 75)
									  ViewTouch[4] = 75;
							  }
						  }
					  }
					  
					  paint.setColor(Color.rgb(55, 55, 55));
					  
					  if(ViewTouch[2] != 0){
						  
						  if(ViewTouch[3]+250 <= this.getWidth()){
							  canvas.drawBitmap(getTouchBitmap(), (float)ViewTouch[3], (float)ViewTouch[4], null);
							  canvas.drawText(String.valueOf((int)(ViewTouch[2])), (float)ViewTouch[3]+20, (float)ViewTouch[4]+65, paint);
						  }
						  else{
							  Bitmap bm = flipImage(getTouchBitmap(), FLIP_HORIZONTAL);
							  canvas.drawBitmap(bm, (float)ViewTouch[3]-150, (float)ViewTouch[4], null);
							  canvas.drawText(String.valueOf((int)(ViewTouch[2])), (float)ViewTouch[3]-150+20, (float)ViewTouch[4]+65, paint);
						  }
						  
					  }
					  
					  paint.setColor(Color.rgb(55, 55, 55));
					  
					  String[] Yaxis = new String[4];			  				  			  
					  
					  Yaxis[0] = String.valueOf(max_data);
					  Yaxis[1] = String.valueOf(max_data*3/4);
					  Yaxis[2] = String.valueOf(max_data/2);
					  Yaxis[3] = String.valueOf(max_data/4);				  
					  
					  paint.setTextSize(getHeight()/28);
					  
					  for(int i = 0; i < 4; i++){			  
						  canvas.drawText(Yaxis[i], Offset+0, getHeight()/10+i*LineSpace, paint);
					  }
					  
				  }			  
			  }
		  }
		  
		  /**
		   * sleep
		   */
		  if(GraphType == 3){		  
			  if(Monthly_Graph_Sleep.size() > 0){
				  
				  for(int i = 0; i < Monthly_Graph_Sleep.size(); i++){
					  if((Integer)Monthly_Graph_Sleep.get(i).get("Report_Data_Bar_Value") >= max_data)
						  max_data = (Integer)Monthly_Graph_Sleep.get(i).get("Report_Data_Bar_Value");
				  }						 				  
				  
				  // Sleep values are in minutes, as the tag's h/m format shows. The scale snaps up
				  // to 480, 720, 960, 1200 or 1440 minutes: 500 becomes 720, 1200 stays as it is,
				  // and anything above 1200 becomes 1440.
				  if(max_data > 1200)
					  max_data = 1440;					  
				  else if(max_data > 960)
					  max_data = 1200;					 
				  else if(max_data > 720)
					  max_data = 960;					  
				  else if(max_data > 480)
					  max_data = 720;					  
				  else
					  max_data = 480;
				  
				  
				  if(max_data != 0){
				  
					  for(int i = 0; i < Monthly_Graph_Sleep.size(); i++){
						  data = (Integer)Monthly_Graph_Sleep.get(i).get("Report_Data_Bar_Value");
						  day = (Integer)Monthly_Graph_Sleep.get(i).get("Report_Data_Bar");
						  
						  NumberOfTimeZone = ((Integer)Monthly_Graph_Sleep.get(i).get("Report_Data_TimeZone"))+1;						  
						  Previous_Bar = 0;
						  
						  for(int k = 0; k < day; k++){
							  Previous_Bar += BarNumber[k];
						  }
						  barv = Previous_Bar+NumberOfTimeZone;								  
						  
						  Rect bar = new Rect((int)(ScreenWidth/10*1.25)+barv*Barwidth, getHeight()/10+4*LineSpace-4*LineSpace*data/max_data, (int)(ScreenWidth/10*1.25)+barsize*2+barv*Barwidth, getHeight()/10+4*LineSpace);
						  
						  if(Offset+ScreenWidth/10 < (int)(ScreenWidth/10*1.25)+barsize+barv*Barwidth){
							  canvas.drawRect(bar, paint);
						  
						  
							  if(ViewTouch[0]>=ScreenWidth/10*1.25+barv*Barwidth && ViewTouch[0]<= (int)(ScreenWidth/10*1.25)+barsize*2+barv*Barwidth && ViewTouch[1] >=getHeight()/10+4*LineSpace-4*LineSpace*data/max_data && ViewTouch[1] <= getHeight()/10+4*LineSpace){
								  ViewTouch[2] = data;
								  ViewTouch[3] = (int)(ScreenWidth/10*1.25)+barsize+barv*Barwidth;
								  ViewTouch[4] = getHeight()/10+4*LineSpace-4*LineSpace*data/max_data-120;
								  if(ViewTouch[4] <= 75)
									  ViewTouch[4] = 75;
							  }
						  }
					  }
					  
					  paint.setColor(Color.rgb(55, 55, 55));
					  
					  if(ViewTouch[2] != 0){
						  
						  if(ViewTouch[3]+250 <= this.getWidth()){
							  canvas.drawBitmap(getTouchBitmap(), (float)ViewTouch[3], (float)ViewTouch[4], null);
							  // Formats minutes as hours and minutes and leaves out the hours when
							  // there is less than one hour: 135 gives "2h15m" at size 35, and 45
							  // gives "45m" at size 45. That text size lasts until the labels
							  // reset it below.
							  String SleepTime = ((int)(ViewTouch[2])/60 > 0 ? ((int)(ViewTouch[2])/60)+ "h":"") + ((int)(ViewTouch[2])%60)+"m";
							  if((int)(ViewTouch[2])/60 > 0)
								  paint.setTextSize(35);
							  else
								  paint.setTextSize(45);
							  canvas.drawText(SleepTime, (float)ViewTouch[3]+20, (float)ViewTouch[4]+65, paint);
						  }
						  else{
							  Bitmap bm = flipImage(getTouchBitmap(), FLIP_HORIZONTAL);
							  canvas.drawBitmap(bm, (float)ViewTouch[3]-150, (float)ViewTouch[4], null);
							  String SleepTime = ((int)(ViewTouch[2])/60 > 0 ? ((int)(ViewTouch[2])/60)+ "h":"") + ((int)(ViewTouch[2])%60)+"m";
							  if((int)(ViewTouch[2])/60 > 0)
								  paint.setTextSize(35);
							  else
								  paint.setTextSize(45);
							  // In the mirrored tag the text starts 10 pixels in rather than 20.
							  canvas.drawText(SleepTime, (float)ViewTouch[3]-150+10, (float)ViewTouch[4]+65, paint);
						  }
						  
					  }
					  
					  paint.setColor(Color.rgb(55, 55, 55));
					  
					  String[] Yaxis = new String[4];			  				  			  
					  
					  // Labels are in whole hours: a max of 720 gives 12, 9, 6 and 3, and 1440
					  // gives 24, 18, 12 and 6.
					  Yaxis[0] = String.valueOf((max_data)/60);
					  Yaxis[1] = String.valueOf(max_data/60*3/4);
					  Yaxis[2] = String.valueOf((max_data)/60/2);
					  Yaxis[3] = String.valueOf((max_data)/60/4);				  
					  
					  paint.setTextSize(getHeight()/28);
					  
					  for(int i = 0; i < 4; i++){			  
						  canvas.drawText(Yaxis[i], Offset+0, getHeight()/10+i*LineSpace, paint);
					  }
					  
				  }			  				  
			  }		  
		  }
		  
		  /**
		   * active
		   */
		  if(GraphType == 4){		  
			  if(Monthly_Graph_Active.size() > 0){
				  
				  for(int i = 0; i < Monthly_Graph_Active.size(); i++){
					  if((Integer)Monthly_Graph_Active.get(i).get("Report_Data_Bar_Value") >= max_data)
						  max_data = (Integer)Monthly_Graph_Active.get(i).get("Report_Data_Bar_Value");
				  }						 
				  
				  // Active values round up to a multiple of 10: 37 becomes 40, with labels 40, 30,
				  // 20 and 10.
				  max_data = max_data-max_data%10 + ((max_data%10 == 0)?0:10);				  
				  
				  
				  if(max_data != 0){
				  
					  for(int i = 0; i < Monthly_Graph_Active.size(); i++){
						  data = (Integer)Monthly_Graph_Active.get(i).get("Report_Data_Bar_Value");
						  day = (Integer)Monthly_Graph_Active.get(i).get("Report_Data_Bar");
						  
						  NumberOfTimeZone = ((Integer)Monthly_Graph_Active.get(i).get("Report_Data_TimeZone"))+1;						  
						  Previous_Bar = 0;
						  
						  for(int k = 0; k < day; k++){
							  Previous_Bar += BarNumber[k];
						  }
						  barv = Previous_Bar+NumberOfTimeZone;								  
						  
						  Rect bar = new Rect((int)(ScreenWidth/10*1.25)+barv*Barwidth, getHeight()/10+4*LineSpace-4*LineSpace*data/max_data, (int)(ScreenWidth/10*1.25)+barsize*2+barv*Barwidth, getHeight()/10+4*LineSpace);						  						  
						  
						  if(Offset+ScreenWidth/10 < (int)(ScreenWidth/10*1.25)+barsize+barv*Barwidth){
							  canvas.drawRect(bar, paint);
						  
						  
							  if(ViewTouch[0]>=ScreenWidth/10*1.25+barv*Barwidth && ViewTouch[0]<= (int)(ScreenWidth/10*1.25)+barsize*2+barv*Barwidth && ViewTouch[1] >=getHeight()/10+4*LineSpace-4*LineSpace*data/max_data && ViewTouch[1] <= getHeight()/10+4*LineSpace){
								  ViewTouch[2] = data;
								  ViewTouch[3] = (int)(ScreenWidth/10*1.25)+barsize+barv*Barwidth;
								  ViewTouch[4] = getHeight()/10+4*LineSpace-4*LineSpace*data/max_data-120;
								  if(ViewTouch[4] <= 75)
									  ViewTouch[4] = 75;
							  }
						  }
					  }
					  
					  paint.setColor(Color.rgb(55, 55, 55));
					  
					  if(ViewTouch[2] != 0){
						  
						  if(ViewTouch[3]+250 <= this.getWidth()){
							  canvas.drawBitmap(getTouchBitmap(), (float)ViewTouch[3], (float)ViewTouch[4], null);
							  canvas.drawText(String.valueOf((int)(ViewTouch[2])), (float)ViewTouch[3]+20, (float)ViewTouch[4]+65, paint);
						  }
						  else{
							  Bitmap bm = flipImage(getTouchBitmap(), FLIP_HORIZONTAL);
							  canvas.drawBitmap(bm, (float)ViewTouch[3]-150, (float)ViewTouch[4], null);
							  canvas.drawText(String.valueOf((int)(ViewTouch[2])), (float)ViewTouch[3]-150+20, (float)ViewTouch[4]+65, paint);
						  }
						  
					  }
					  
					  paint.setColor(Color.rgb(55, 55, 55));
					  
					  String[] Yaxis = new String[4];			  				  			  
					  
					  Yaxis[0] = String.valueOf(max_data);
					  Yaxis[1] = String.valueOf(max_data*3/4);
					  Yaxis[2] = String.valueOf(max_data/2);
					  Yaxis[3] = String.valueOf(max_data/4);				  
					  
					  paint.setTextSize(getHeight()/28);
					  
					  for(int i = 0; i < 4; i++){			  
						  canvas.drawText(Yaxis[i], Offset+0, getHeight()/10+i*LineSpace, paint);
					  }
				  }			  
			  }
		  }
		  
		  
		  // Reached with max_data 0: either the selected list was empty or all zero, or GraphType
		  // is outside 0..4. Only a "0" is drawn, at the top grid line.
		  if(max_data == 0){
			  paint.setColor(Color.rgb(55, 55, 55));
			  paint.setTextSize(getHeight()/28);
			  canvas.drawText("0", Offset+0, getHeight()/10, paint);
		  }
		  		  
		  //GraphTitle
		  paint.setColor(Color.rgb(192, 12, 48));
		  paint.setTextSize(getHeight()/14);
		  // Red title at size h/14, placed at the left axis x. All five branches draw the same
		  // text, and any other GraphType draws no title.
		  if(GraphType == 0){
			  canvas.drawText(Title +" (x " + UnitTitle+")", ScreenWidth/10+Offset, getHeight()/14, paint);
		  }
		  else if(GraphType == 1){
			  canvas.drawText(Title +" (x " + UnitTitle+")", ScreenWidth/10+Offset, getHeight()/14, paint);
		  }
		  else if(GraphType == 2){
			  canvas.drawText(Title +" (x " + UnitTitle+")", ScreenWidth/10+Offset, getHeight()/14, paint);
		  }
		  else if(GraphType == 3){
			  canvas.drawText(Title +" (x " + UnitTitle+")", ScreenWidth/10+Offset, getHeight()/14, paint);
		  }
		  else if(GraphType == 4){
			  canvas.drawText(Title +" (x " + UnitTitle+")", ScreenWidth/10+Offset, getHeight()/14, paint);
		  }
		   
	}
	
    /**
     * Flip codes accepted by flipImage; onDraw uses FLIP_HORIZONTAL to mirror tags that would run
     * past the right edge.
     */
    public static final int FLIP_VERTICAL = 1;
    public static final int FLIP_HORIZONTAL = 2;

}
