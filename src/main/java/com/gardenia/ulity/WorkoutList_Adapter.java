/*
 * Adapter that turns each workout history map into a row of date, duration and distance text, with
 * a ">" marker in the fourth field. The map values under "History_Date", "History_Duration" and
 * "History_Distance" must be Strings or the casts throw ClassCastException. The constructor's
 * context must be an Activity, since getView takes its inflater from one.
 */
package com.gardenia.ulity;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.gardenia.nb.smartband.R;

import java.util.ArrayList;
import java.util.HashMap;

public class WorkoutList_Adapter extends ArrayAdapter<HashMap<String, Object>> {

	private Context context;
	private ArrayList<HashMap<String, Object>> data;
	
	public WorkoutList_Adapter(Context context, int resource,
			ArrayList<HashMap<String, Object>> data){
		super(context, resource, data);
		this.context = context;
		this.data = data;
	}
	
	@Override
	public View getView(int position, View convertView,
			ViewGroup parent){
		
		View row;
		LayoutInflater inflater=((Activity)context).getLayoutInflater();
		
		// convertView is ignored, so each call inflates a new history_summary_list row.
		row = inflater.inflate(R.layout.history_summary_list,parent,false);
		
        TextView DataDate = (TextView) row.findViewById(R.id.workout_history_date);
        TextView DataDuration = (TextView) row.findViewById(R.id.workout_history_duration);
        TextView DataDistance = (TextView) row.findViewById(R.id.workout_history_distance);
        TextView DataDummy = (TextView) row.findViewById(R.id.workout_history_dummy);
                
        // A missing key yields null, which the cast lets through to setText.
        DataDate.setText((String) data.get(position).get("History_Date"));
        DataDuration.setText((String) data.get(position).get("History_Duration"));
        DataDistance.setText((String) data.get(position).get("History_Distance"));
                
        DataDummy.setText(">");
        
        return row;
        
	}
	
}
