/*
 * Backs a grid that always shows three recent-station cells. Positions past the end of the station
 * list show a default image, an empty name and a transparent name frame. The frame's original
 * background is saved in a view tag before it is blanked, so a recycled cell that later shows a
 * station gets that background back. Station images load through ImageLoader, with a default
 * drawable used when the URL is empty.
 */
package com.altelor.nextradio.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.altelor.core.objects.StationInfo;
import com.altelor.nextradio.NextRadioApplication;
import com.altelor.nextradio.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class RecentStationsGridAdapter extends BaseAdapter {
	private final LayoutInflater mLayoutInflator;
	private ArrayList<StationInfo> mData = new ArrayList<>();
	
    public RecentStationsGridAdapter (Context context) {
        mLayoutInflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
	
    public void setData (ArrayList<StationInfo> data) {
    	mData = data;
    }
    
	@Override
	public int getCount() {
		// Always three cells, whatever the size of mData; getView handles positions beyond the
		// list.
		return 3;
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		if (convertView != null)
			view = convertView;
		else
			view = mLayoutInflator.inflate(R.layout.gridview_recent_station, null);
		
		if (position >= mData.size()) {
			((ImageView)view.findViewById(R.id.gridImage)).setImageResource(R.drawable.recent_stations_default);
			((TextView)view.findViewById(R.id.txtStationName)).setText("");	
			View nameFrame = view.findViewById(R.id.frameStationName);
			// Saves the background only once and only if there is one, before it is replaced, so
			// repeated blanking of a recycled view keeps the first saved state.
			if (nameFrame.getTag(R.id.frameStationName) == null && nameFrame.getBackground() != null)
				nameFrame.setTag(R.id.frameStationName, nameFrame.getBackground().getConstantState());
			((FrameLayout)view.findViewById(R.id.frameStationName)).setBackgroundColor(view.getResources().getColor(R.color.transparent));
		}
		else {
			ImageView imageView = ((ImageView)view.findViewById(R.id.gridImage));

			// imageURL must be non-null here, because isEmpty is called on it directly.
			if (!mData.get(position).imageURL.isEmpty()) {
				String url = mData.get(position).imageURL;
				ImageLoader.getInstance().displayImage(url, imageView, NextRadioApplication.imageOptions);
			}
			else {
				imageView.setImageResource(R.drawable.default_900);
			}


			((TextView)view.findViewById(R.id.txtStationName)).setText(mData.get(position).frequencyAndCallLetters());			
			View nameFrame = view.findViewById(R.id.frameStationName);
			Object savedBackground = nameFrame.getTag(R.id.frameStationName);
			// The tag is set only when this view was blanked earlier. newDrawable builds a fresh
			// drawable from the saved state; otherwise the inflated background is left alone.
			if (savedBackground instanceof Drawable.ConstantState)
				nameFrame.setBackgroundDrawable(((Drawable.ConstantState)savedBackground).newDrawable(view.getResources()));
		}	
		
		return view;
	}

}
