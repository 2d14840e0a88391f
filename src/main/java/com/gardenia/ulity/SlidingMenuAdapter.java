/*
 * Adapter for the sliding menu that builds each row from a map holding an Integer under
 * "Menu_Icon" and a String under "Menu_Title". Row 0 uses the home layout and every other row the
 * plain item layout. The same "Menu_Icon" value picks both the icon from mPics and the row
 * background from mBack, so it must be 0 to 4, the range both arrays cover.
 */
package com.gardenia.ulity;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardenia.nb.smartband.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SlidingMenuAdapter extends ArrayAdapter<HashMap<String, Object>> {

	private Context context;
	private ArrayList<HashMap<String, Object>> data;

	/**
	 * Indexed by "Menu_Icon"; five entries, so 0 to 4.
	 */
	private final int[] mPics = new int[] {
			R.drawable.back_arrow,
			R.drawable.menu_history,
			R.drawable.menu_workout,
			R.drawable.menu_setting,
			R.drawable.null_image
	};

	/**
	 * Indexed by the same "Menu_Icon" value as mPics.
	 */
	private final int[] mBack = new int[] {
			R.drawable.nav1,
			R.drawable.nav2,
			R.drawable.nav3,
			R.drawable.nav4,
			R.drawable.nav5,
			R.drawable.nav6
	};
	
	public SlidingMenuAdapter(Context context, int resource,
			ArrayList<HashMap<String, Object>> data){
		super(context, resource, data);
		this.context = context;
		this.data = data;
	}
	
	@Override
	public View getView(int position, View convertView,
			ViewGroup parent){
		
		View row;
		// The context passed to the constructor must be an Activity, or this cast throws
		// ClassCastException.
		LayoutInflater inflater=((Activity)context).getLayoutInflater();
		
		switch (position){
		
		// convertView is ignored, so each call inflates a fresh row.
		case 0:
			row = inflater.inflate(R.layout.sliding_menu_item_home,parent,false);
			break;
		default:
			row = inflater.inflate(R.layout.sliding_menu_item,parent,false);
			break;
		
		}
		
        ImageView IconType = (ImageView) row.findViewById(R.id.menu_bar_icon);
        TextView MenuTitle = (TextView) row.findViewById(R.id.menu_bar_title);
        
        RelativeLayout BackLayout = (RelativeLayout) row.findViewById(R.id.menu_bar_back);
        
        // The stored value is unboxed from Integer; a missing key throws NullPointerException
        // here.
        IconType.setBackgroundResource(mPics[(Integer) data.get(position).get("Menu_Icon")]);
        MenuTitle.setText((String) data.get(position).get("Menu_Title"));
        
        BackLayout.setBackgroundResource(mBack[(Integer) data.get(position).get("Menu_Icon")]);
        
        return row;
        
	}
	
}
