/*
 * Feeds a ListView mixing genre headers with station rows in two layouts, a genre style and a
 * frequency style. Callers append elements in display order with addGenreHeader, addGenreItem and
 * addFrequencyItem. Each station element holds a StationInfo reference that getView reads when the
 * row is drawn. getView inflates a fresh view per row, loads the logo through ImageLoader and
 * hides text views whose field is empty.
 */
package com.altelor.nextradio.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.altelor.core.objects.StationInfo;
import com.altelor.nextradio.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class StationsListAdapter extends BaseAdapter {

	public static final int VIEWTYPE_GENRE_HEADER = 1;
	public static final int VIEWTYPE_GENRE_LISTITEM = 2;
	public static final int VIEWTYPE_FREQUENCY_LISTITEM = 3;

	private ArrayList<StationListElement> mData = new ArrayList<StationListElement>();
	private final LayoutInflater mLayoutInflator;
	/**
	 * Starts at -1 so the first addGenreHeader makes it 0; clear does not reset it.
	 */
	private int mHeaderIndex = -1;

	public StationsListAdapter(Context context){

		mLayoutInflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	public	void	clear(){
		mData.clear();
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
	public int getItemViewType(int position) {
		return mData.get(position).viewType;
	}

	@Override
	public int getViewTypeCount() {
		// Must exceed the largest type code, 3, since Android requires types in [0, count).
		return 4;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		// The recycled view is discarded; an unrecognised station type falls through and returns
		// null.
		view = null;

		if(getItemViewType(position) == VIEWTYPE_GENRE_HEADER){
			view = mLayoutInflator.inflate(R.layout.station_genre_header, null);
			TextView txtName = (TextView) view.findViewById(R.id.txtStationGenreName);
			txtName.setText(mData.get(position).format);
		} else {
			// Headers have no StationInfo, so it is read only in this branch.
			StationInfo stationInfo = mData.get(position).stationInfo;

			if(getItemViewType(position) == VIEWTYPE_GENRE_LISTITEM){
				view = mLayoutInflator.inflate(R.layout.station_genre_listitem, null);

				// Non-empty logo URLs go to the image loader; null or empty ones load the fixed
				// drawable URI instead.
				if (stationInfo.imageURL != null && stationInfo.imageURL.length() > 0) {
					ImageLoader.getInstance().displayImage(stationInfo.imageURL,
							(ImageView)view.findViewById(R.id.imageStationLogo));
				} else {
					ImageLoader.getInstance().displayImage("drawable://2130837583",
							(ImageView)view.findViewById(R.id.imageStationLogo));
				}

				TextView txtGenreFrequencyCallLetters = (TextView) view.findViewById(R.id.txtStationGenreFrequencyCallLetters);
				txtGenreFrequencyCallLetters.setText(stationInfo.frequencyMHz() + " " + stationInfo.callLetters);

				// When the slogan is null or empty the slogan view keeps its layout text and the
				// hyphen separator is hidden.
				if (stationInfo.slogan != null && !stationInfo.slogan.equals("")) {
					TextView txtGenreSlogan = (TextView) view.findViewById(R.id.txtStationGenreSlogan);
					txtGenreSlogan.setText(stationInfo.slogan);
				} else {
					((TextView)view.findViewById(R.id.hyphenTextView)).setVisibility(View.GONE);
				}
				// An empty or null description hides its view so it takes no space.
				if (stationInfo.description != null && !stationInfo.description.equals("")) {
					TextView txtGenreDescription = (TextView) view.findViewById(R.id.txtStationGenreDescription);
					txtGenreDescription.setText(stationInfo.description);
				} else {
					TextView txtGenreDescription = (TextView) view.findViewById(R.id.txtStationGenreDescription);
					txtGenreDescription.setVisibility(View.GONE);
				}
			} else if (getItemViewType(position) == VIEWTYPE_FREQUENCY_LISTITEM){

				view = mLayoutInflator.inflate(R.layout.station_frequency_listitem, null);

				TextView txtFreq = (TextView) view.findViewById(R.id.txtStationFrequencyFrequencyMHz);
				txtFreq.setText(stationInfo.frequencyMHz());
				TextView txtCallLetters = (TextView) view.findViewById(R.id.txtStationFrequencyCallLetters);
				txtCallLetters.setText(stationInfo.callLetters);
				// Unlike the genre row, only null hides the slogan here; an empty slogan leaves a
				// visible, empty view.
				if(stationInfo.slogan != null) {
					TextView txtSlogan = (TextView) view.findViewById(R.id.txtStationFrequencySlogan);
					txtSlogan.setText(stationInfo.slogan);
				} else {
					TextView txtSlogan = (TextView) view.findViewById(R.id.txtStationFrequencySlogan);
					txtSlogan.setVisibility(View.GONE);
				}
				if (stationInfo.description != null && !stationInfo.description.equals("")) {
					TextView txtDescription = (TextView) view.findViewById(R.id.txtStationFrequencyDescription);
					txtDescription.setText(stationInfo.description);
				} else {
					TextView txtDescription = (TextView) view.findViewById(R.id.txtStationFrequencyDescription);
					txtDescription.setVisibility(View.GONE);
				}
			}
		}

		return view;
	}

	public boolean isEnabled(int position){

		// Both station row types can be selected; headers cannot.
		return ((getItemViewType(position)==VIEWTYPE_GENRE_LISTITEM)||(getItemViewType(position)==VIEWTYPE_FREQUENCY_LISTITEM));
	}

	public void addGenreHeader(final String header) {
		mHeaderIndex++;

		// Header elements leave stationInfo null, which getView never reads for this type.
		mData.add(new StationListElement() {
			{
				viewType = VIEWTYPE_GENRE_HEADER;
				format = header;
			}
		});
	}

	public	void	addGenreItem(final StationInfo pStationInfo){
		mData.add(new StationListElement() {{
			viewType = VIEWTYPE_GENRE_LISTITEM;
			stationInfo = pStationInfo;
		}});
	}

	public	void	addFrequencyItem(final StationInfo pStationInfo){

		mData.add(new StationListElement() {{
			viewType = VIEWTYPE_FREQUENCY_LISTITEM;
			stationInfo = pStationInfo;
		}});

	}

	/**
	 * Filled through instance-initializer blocks in the add methods; format is set only for
	 * headers, stationInfo only for station rows.
	 */
	public	class	StationListElement {
		int		viewType;
		public String  format;
		public StationInfo stationInfo;
	}

}
