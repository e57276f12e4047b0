/*
 * Drives a grid of station tiles, one per station given to the constructor. Each GridSquare holds
 * the tile's current image URL and title, first taken from the station itself. updateEvent
 * replaces them when an event for that station arrives. getView loads the image through
 * ImageLoadingWrapper with a three-step URL fallback. It passes the event's tracking id only on
 * the first draw after an update, then marks the tile so later redraws pass null.
 */
package com.altelor.nextradio.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.altelor.core.objects.NextRadioEventInfo;
import com.altelor.core.objects.StationInfo;
import com.altelor.nextradio.R;
import com.altelor.utils.ImageLoadingWrapper;

import java.util.ArrayList;

public class StationsGridAdapter extends BaseAdapter {

	private final LayoutInflater mLayoutInflator;
	ArrayList<GridSquare> mData = new ArrayList<GridSquare>();

	/**
	 * Null when the constructor received null, in which case the grid is empty and getStations
	 * returns null.
	 */
	private ArrayList<StationInfo> mStations;

	public	StationsGridAdapter(Context context,ArrayList<StationInfo> stations){

		mLayoutInflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if(stations != null){
			mStations = stations;
			for (StationInfo	StationInfo:stations) {
				// Tiles start with the station's own image and title and no tracking id.
				mData.add(new GridSquare(StationInfo.imageURL,StationInfo.UITitle(), StationInfo,null));
			}
		}

	}

    public ArrayList<StationInfo> getStations() {
        return mStations;
    }

    @Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int i) {
		return mData.get(i);
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		// The recycled view is reused, so every field below, including the favourite badge's
		// visibility, must be set on each call.
		if(view == null){
			view = mLayoutInflator.inflate(R.layout.gridview_station, null);
		}

		ImageView image = (ImageView)view.findViewById(R.id.gridImage);
		String	imageURL = mData.get(i).imageURL;
		// The station's own logo is the second fallback, since the tile's imageURL may have been
		// replaced by an event image.
		String	localNGRLogo = mData.get(i).station.imageURL;
		view.findViewById(R.id.imageViewGridFave).setVisibility(mData.get(i).station.isFavorited?View.VISIBLE:View.GONE);

		try {
			// The tracking id is passed only while triggeredTracking is false; the URLs are tried
			// in the order added.
			new ImageLoadingWrapper(image, (mData.get(i).triggeredTracking?null:mData.get(i).trackingID), 0, 5, mData.get(i).title)
                    .addImageURL(imageURL)
                    .addImageURL(localNGRLogo)
                    .addImageURL("drawable://2130837583")
                    .display();

			// Reached only when display() does not throw, so a failed load leaves the tile
			// untracked.
			mData.get(i).triggeredTracking = true;
		}
		catch	(Exception	e){
			//fall back to the default image on bad image loads.
			image.setImageResource(R.drawable.default_450);
		}

		TextView name = (TextView) view.findViewById(R.id.txtName);
		name.setText(mData.get(i).title);

		TextView stationName = (TextView)view.findViewById(R.id.txtStationName);
		stationName.setText(mData.get(i).station.frequencyAndCallLetters());

		return view;
	}

	public class	GridSquare {
		public String imageURL;
		public String title;
		public StationInfo station;
		public String trackingID;
		public boolean triggeredTracking;

		public GridSquare(String thisImageURL, String thisTitle, StationInfo thisStation, String thisTrackingID) {
			imageURL = thisImageURL;
			title = thisTitle;
			station = thisStation;
			trackingID = thisTrackingID;
			triggeredTracking = false;
		}
	}

	public	void	updateEvent(NextRadioEventInfo data){
		int size = mData.size();
		for(int i = 0; i < size; i++){
			// Only the first tile whose station's publicStationID matches is updated; with no
			// match nothing changes.
			if( mData.get(i).station.publicStationID == data.stationInfo.publicStationID){
                mData.get(i).imageURL = data.imageURL;
                mData.get(i).title = data.getUILine1().toString();
                mData.get(i).trackingID = data.trackingID;
                // Cleared so the new event's tracking id is passed on the next draw.
                mData.get(i).triggeredTracking = false;
				notifyDataSetChanged();
				break;
			}
		}

	}
}
